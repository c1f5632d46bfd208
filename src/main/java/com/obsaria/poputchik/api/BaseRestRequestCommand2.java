/*
 * First step of a REST super command. It builds an Apache HttpClient request from the command's
 * RestOptions2, runs it, and writes the status under "request_error" and the body under "TEXT" for
 * the parse step. POST, PUT and PATCH send the options' content as JSON; GET and DELETE send the
 * annotated fields as a query string. doCancel may arrive from another thread, and mRequestLock
 * orders it against request creation so a cancel either stops the request before it exists or
 * aborts it in flight. Each exit writes both storage entries, and a false return marks failure.
 */
package com.obsaria.poputchik.api;

import com.obsaria.poputchik.JacksonShared;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.HttpPatch;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.HttpSimpleClient;
import com.obsaria.poputchik.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class BaseRestRequestCommand2 extends Command {
    /**
     * Both limits are applied to the fresh client in doRun: 10 s to connect, 5 s between reads.
     */
    private static final int TIMEOUT_CONN_MILLISEC = 10000;
    private static final int TIMEOUT_READ_MILLISEC = 5000;

    /**
     * Assigned under mRequestLock and read by doCancel to abort the running request.
     */
    private volatile HttpUriRequest mHttpUriRequest;
    private final Object mRequestLock = new Object();
    /**
     * Changed only under mRequestLock and never reset, so a canceled instance refuses to send.
     */
    private boolean isCanceled;

    Debug debug = new Debug(BaseRestRequestCommand2.class.getSimpleName()) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    @Override
    public boolean doRun() {
        BaseRestSuperCommand2 command = (BaseRestSuperCommand2) getSuperCommand();
        RestOptions2 options = command.getRestOptions();
        // Without a network no request is tried; the parse step then sees status 408 and a null
        // body.
        boolean isNetwork = HttpSimpleClient.isNetwork(command.getContext());
        if (!isNetwork) {
            putOperationInfo(command, HttpStatus.SC_REQUEST_TIMEOUT, null);
            return false;
        }
        // A new client is made per run, and its connection manager is shut down in the finally
        // block.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_CONN_MILLISEC);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_READ_MILLISEC);
        try {
            URI uri;
            if(options.api != null) {
                uri = new URI(
                        options.protocol == RestOptions2.Protocol.HTTP ? "http" : (options.protocol == RestOptions2.Protocol.HTTPS ? "https" : "wrong protocol"),
                        null,
                        options.api,
                        options.port,
                        options.path,
                        null,
                        null
                );
            } else {
                uri = new URI(options.path);
            }

            ByteArrayEntity content = null;
            String json = null;
            // Only body-carrying methods serialize content; a serialization error reports 400
            // before any request object is created.
            switch (options.method) {
                case POST:
                case PUT:
                case PATCH: {
                    try {
                        json = JacksonShared.getObjectWriter(true).writeValueAsString(options.content);
                        content = new ByteArrayEntity(json.getBytes());
                        content.setContentType("application/json");
                    } catch (Exception e) {
                        e.printStackTrace();
                        putOperationInfo(command, HttpStatus.SC_BAD_REQUEST, null);
                        return false;
                    }
                    break;
                }
            }
            // Checking the flag and assigning the request under one lock means doCancel either
            // sets the flag first, so this throws, or finds the request and aborts it.
            synchronized (mRequestLock) {
                if (isCanceled) {
                    // Handled by the catch below like any other failure.
                    throw new Exception("Request canceled before execution");
                }
                switch (options.method) {
                    case POST: {
                        mHttpUriRequest = new HttpPost(uri);
                        break;
                    }
                    case PUT: {
                        mHttpUriRequest = new HttpPut(uri);
                        break;
                    }
                    case PATCH: {
                        mHttpUriRequest = new HttpPatch(uri);
                        break;
                    }
                    case GET: {
                        // The params [("from","A"),("to","B")] become "from=A&to=B", giving
                        // ".../path?from=A&to=B"; with no params the URL ends in a bare "?".
                        String paramString = URLEncodedUtils.format(options.params, "utf-8");
                        String urlWithParams = String.format("%s?%s", uri.toASCIIString(), paramString);
                        mHttpUriRequest = new HttpGet(urlWithParams);
                        break;
                    }
                    case DELETE: {
                        String paramString = URLEncodedUtils.format(options.params, "utf-8");
                        String urlWithParams = String.format("%s?%s", uri.toASCIIString(), paramString);
                        mHttpUriRequest = new HttpDelete(urlWithParams);
                        break;
                    }
                    default: {
                        debug.log("BAD HTTP METHOD : " + options.method);
                        putOperationInfo(command, HttpStatus.SC_BAD_REQUEST, null);
                        return false;
                    }
                }
                // The JSON entity built above is attached only to requests that can carry one.
                if (mHttpUriRequest instanceof HttpEntityEnclosingRequestBase) {
                    ((HttpEntityEnclosingRequestBase) mHttpUriRequest).setEntity(content);
                }
                debug.log(mHttpUriRequest.getMethod()+" : "+mHttpUriRequest.getURI()+(json!=null?("\n"+json.toString()):""));
            }
            // Runs outside the lock so doCancel can take it and abort while this call waits on the
            // network.
            HttpResponse response = httpClient.execute(mHttpUriRequest);
            int httpStatus = response.getStatusLine().getStatusCode();
            // The body is kept for every status, so the parse step can read ErrorInfo from error
            // answers.
            String answer = handleResponse(response.getEntity());
            putOperationInfo(command, httpStatus, answer);
        } catch (Exception e) {
            e.printStackTrace();
            synchronized (mRequestLock) {
                int code = HttpStatus.SC_SERVICE_UNAVAILABLE;
                // A request aborted through doCancel is recorded as -1234 rather than 503.
                if (mHttpUriRequest != null && mHttpUriRequest.isAborted()) {
                    code = -1234;
                    debug.log(mHttpUriRequest.getMethod() + " : " + mHttpUriRequest.getURI() + " : Request aborted!");
                }
                putOperationInfo(command, code, null);
                return false;
            }
        } finally {
            // Runs on every exit, including the early returns inside the try.
            httpClient.getConnectionManager().shutdown();
        }
        return true;
    }

    /**
     * Both keys are written each time, so a null answer replaces an earlier body.
     */
    private static void putOperationInfo(SuperCommand cmd, int httpStatus, String answer) {
        Utils.notNullObject(cmd);

        cmd.getStorage().put("request_error", httpStatus);
        cmd.getStorage().put("TEXT", answer);
    }

    /**
     * Reads the body as UTF-8 line by line and appends '\n' to each line, so "a\r\nb" becomes
     * "a\nb\n". A null entity yields "". The stream is closed even if reading fails.
     */
    private String handleResponse(HttpEntity entity) throws IllegalStateException, IOException {
        InputStream inputStream = null;
        String content = "";
        try {
            if (entity != null) {
                inputStream = entity.getContent();
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8), 4096);
                StringBuilder buff = new StringBuilder("");
                String inputLine = "";
                while ((inputLine = bufferReader.readLine()) != null) {
                    buff.append(inputLine).append('\n');
                }
                content = buff.toString();
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return content;
    }

    @Override
    public void doCancel() {
        synchronized (mRequestLock) {
            if (!isCanceled) {
                isCanceled = true;
                if (mHttpUriRequest != null && !mHttpUriRequest.isAborted()) {
                    mHttpUriRequest.abort();
                }
            }
        }
    }

}
