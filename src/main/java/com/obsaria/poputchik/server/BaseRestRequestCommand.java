/*
 * Runs one HTTP request described by the enclosing BaseRestSuperCommand's RestOptions and records
 * the result in that super command's storage. doRun checks the network, builds a client with
 * 60-second timeouts, encodes the params into a query string for GET and DELETE or a UTF-8 form
 * body for POST and PATCH, and executes the request. A 200 response has its body read by
 * handleResponse. Every outcome goes through putOperationInfo as a status code plus optional text.
 * doRun returns true only for a 200 with a non-empty body.
 */
package com.obsaria.poputchik.server;

import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.HttpSimpleClient;
import com.obsaria.poputchik.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class BaseRestRequestCommand extends Command {

	static final Set<Integer>HTTP_STATUS_ALL = Utils.setOf(100, 102, 101, 200, 201, 202, 203, 204, 205, 206, 207, 300, 301, 302, 303, 304, 305, 307, 400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417, 419, 420, 422, 423, 424, 500, 501, 502, 503, 504, 505, 507);
	/**
	 * Only 200 is listed here, matching doRun, which reads a body only when the status is exactly
	 * 200.
	 */
	static final Set<Integer>HTTP_STATUS_WITH_CONTENT = Utils.setOf(200);

	/**
	 * Both values are in milliseconds, so 60000 is 60 seconds; they are applied as the connect
	 * timeout and the socket read timeout.
	 */
	private final int TIMEOUT_CONN_MILLISEC = 60000;
	private final int TIMEOUT_READ_MILLISEC = 60000;
	
	/**
	 * isDBG is forced to true, so every request URL and its params are logged.
	 */
	Debug debug = new Debug(BaseRestRequestCommand.class.getSimpleName()) {
		protected boolean isDBG() {
			return true;
		}
	};

	@Override
	protected void doCancel() {
	}

	@Override
	public boolean doRun() {

		// The cast sits outside the try, so running this command under any other super command
		// type throws ClassCastException instead of recording 503.
		BaseRestSuperCommand command = (BaseRestSuperCommand) getSuperCommand(); 
		RestOptions options = command.getRestOptions();
		
		boolean isNetwork = HttpSimpleClient.isNetwork(command.getContext());
		// A missing network is reported as 408 with no text, before any client is created.
		if(!isNetwork) {
			putOperationInfo(command, 408, null);
			return false;
		}
		
		DefaultHttpClient				httpClient;

		httpClient = new DefaultHttpClient(); 
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_CONN_MILLISEC);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_READ_MILLISEC);
		try {

			HttpUriRequest request = null;
			URI uri;
			// The query part is left null here; GET and DELETE append their own query string to
			// this URI below.
			uri = new URI(options.protocol == RestOptions.Protocol.HTTP ? "http" : options.protocol == RestOptions.Protocol.HTTPS ? "https" : "wrong protocol", null, options.api, options.port, options.path, null, null);

			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>(); 

			// Each value is turned into text with toString; a null value throws inside the try and
			// ends as a 503.
			for(String key : options.params.keySet()) {
				nameValuePairs.add(new BasicNameValuePair(key, options.params.get(key).toString()));
			}

			if(options.method == RestOptions.Method.GET) {
				// For params {a=1, b="x y"} this gives "a=1&b=x+y", and the URL becomes
				// "...path?a=1&b=x+y"; with no params the URL ends in a bare "?".
				String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
				String urlWithParams = String.format("%s?%s", uri.toASCIIString(), paramString);  
				request = new HttpGet(urlWithParams);
				debug.log("GET:"+urlWithParams);
			} else if(options.method == RestOptions.Method.DELETE) {
				String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
				String urlWithParams = String.format("%s?%s", uri.toASCIIString(), paramString);  
				request = new HttpDelete(urlWithParams);
				debug.log("DELETE:"+urlWithParams);
			} else if(options.method == RestOptions.Method.POST) {
				HttpPost post = new HttpPost(uri);
				UrlEncodedFormEntity urlEncFormEnt = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				post.setEntity(urlEncFormEnt);
				request = post;
				debug.log("POST:"+uri.toASCIIString()+nameValuePairs.toString());
			} else if(options.method == RestOptions.Method.PATCH) {
				HttpPatch patch = new HttpPatch(uri);
				UrlEncodedFormEntity urlEncFormEnt = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				patch.setEntity(urlEncFormEnt);
				request = patch;
				debug.log("PATCH:"+uri.toASCIIString()+nameValuePairs.toString());
			}
			HttpResponse response = null;
			int httpStatus = 0;
			response = httpClient.execute(request);
			httpStatus = response.getStatusLine().getStatusCode();
			if(httpStatus == 200) {
				String answer = handleResponse(response.getEntity());
				if(answer != null && answer.length() > 0) {
					putOperationInfo(command, httpStatus, answer);
					return true;
				}
				// an empty body on 200 is treated as a server error
				httpStatus = 503;
				putOperationInfo(command, httpStatus, null);
				return false;
			}

			if(httpStatus != 200) {
				putOperationInfo(command, httpStatus, null);
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			putOperationInfo(command, 503, null);
		} finally {
			// The finally block runs on every exit, including the returns inside the try, so the
			// connection manager is always shut down.
			httpClient.getConnectionManager().shutdown();
		}

		return false;
	}
	
	/**
	 * Both keys are written on every call, so a failure stores null under "TEXT" and replaces any
	 * earlier answer.
	 */
	private static void putOperationInfo(SuperCommand cmd, int httpStatus, String answer) {
		Utils.notNullObject(cmd);
		cmd.getStorage().put("request_error", httpStatus);
		cmd.getStorage().put("TEXT", answer);
	}

	/**
	 * Lines are read as UTF-8 and each is followed by '\n', so a body of "a\r\nb" becomes
	 * "a\nb\n". A null entity yields "", which doRun turns into 503.
	 */
	private String handleResponse(HttpEntity entity) throws IllegalStateException, IOException {

		String result;

		if(entity != null) {
			InputStream inputStream = null;
			try {
				inputStream = entity.getContent();

				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8), 4096);
				StringBuilder content = new StringBuilder("");
				String inputLine;
				while ((inputLine = bufferReader.readLine()) != null) {
					content.append(inputLine);
					content.append('\n');
				}
				result = content.toString();


			} finally {
				if(inputStream != null) {
					inputStream.close();
				}
			}
		} else {
			result = "";
		}

		return result;
	}
}
