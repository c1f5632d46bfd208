/*
 * Performs the HTTP step of a server command, and the super command must be a ServerSuperCommand
 * for the cast. Storage entries with numeric keys become path segments after the constructor's
 * path; other text or numeric entries become POST parameters. Host and port come from
 * HostPortManager. It writes "request_error" and, on success, the body under "TEXT" for a
 * following parse step such as BaseParseCommand.
 */
package com.obsaria.poputchik.server;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.HttpSimpleClient;
import com.obsaria.poputchik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseRequestCommand extends Command {

    private final String mPath;
    protected Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    public BaseRequestCommand(String apiLastPart) {
        // The base path must be non-empty because every request path starts with it.
        Utils.asssert(!TextUtils.isEmpty(apiLastPart));
        mPath = apiLastPart;
    }

    @Override
    public boolean isAnotherThread() {
        return true;
    }

    @Override
    protected void doCancel() {
    }

    @Override
    public boolean doRun() {

        final ServerSuperCommand ssc = (ServerSuperCommand)getSuperCommand();
        final HttpSimpleClient httpClient = new HttpSimpleClient(ssc.getContext());
        List<NameValuePair> postParams = getPostParams();
        List<String> getParams = getGetParams();

        // Example: mPath "route" with storage {"1":"42","2":"edit"} gives the path parts
        // ["42","edit"] and the path "route/42/edit".
        String path = Utils.join("/", new String[]{mPath, Utils.join("/", getParams)});

        Utils.Touple2<String, Integer> hostPort = HostPortManager.INSTANCE.getHostAndPort(ssc.getContext());
        // The last argument is true only when at least one path part was collected.
        final String serverAnswer = httpClient.getContent(hostPort.first, path, hostPort.second, postParams, getParams.size() > 0);

        final int errorCode = httpClient.getErrorCode();

        final HashMap<String, Object> s = getSuperCommand().getStorage();
        // The error code is written before the success check, so later steps can read it even when
        // this step fails.
        s.put("request_error", errorCode);
        boolean result = false;

        // An empty answer with error code 0 returns false while leaving "request_error" at 0.
        if (errorCode == 0 && !TextUtils.isEmpty(serverAnswer)) {
            s.put("TEXT", serverAnswer);
            result = true;
        }

        return result;
    }

    /* storage entries with numeric keys are GET path parts,
    * all other CharSequence or Number values are POST params
    *  */
    protected List<NameValuePair> getPostParams() {

        SuperCommand sc = getSuperCommand();

        List<NameValuePair> list = new ArrayList<NameValuePair>();

        for(Map.Entry<String, ? extends Object> entry  : sc.getStorage().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!key.matches("\\d+")) {
                // Numbers are sent as text, so 5 becomes "5". Values of other types are skipped.
                if (value instanceof CharSequence || value instanceof Number) {
                    list.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
                }
            }
        }

        return list;
    }

    @SuppressLint("UseSparseArrays")
	private List<String> getGetParams() {
        SuperCommand sc = getSuperCommand();
        HashMap<Integer, String> hash = new HashMap<Integer, String>();
        List<String> result = new ArrayList<String>();

        for(Map.Entry<String, ? extends Object> entry  : sc.getStorage().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.matches("\\d+")) {
                // Only String values count as path parts here, whereas POST accepts any
                // CharSequence or Number.
                if (value instanceof String) {
                    hash.put(Integer.parseInt(key), (String)value);
                }
            }
        }

        // Indices are read from 1 up to the number of entries, so numbering must be consecutive
        // from 1. With keys "1" and "3", the loop stops at 2 and adds the first value, then null.
        for(int i = 1; i <= hash.size(); i++) {
            result.add(hash.get(i));
        }

        return result;
    }
}
