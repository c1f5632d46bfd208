/*
 * Sends one HTTP GET or POST to the server under the "/v15/" path and returns the reply body as
 * text, recording why a call failed in errorCode for the caller to read through getErrorCode.
 * getContent checks its arguments and connectivity via isNetwork, builds the URI, configures a
 * fresh client with connect and read timeouts, runs the request, and hands a 200 reply's entity to
 * ResponseHandling, which reads it line by line. Network, status and read failures return the
 * empty string rather than throwing, so callers must ask getErrorCode to tell failure from
 * success.
 */
package com.obsaria.poputchik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

// The main means of contact with the server.
public class HttpSimpleClient {

	Debug debug = new Debug(this) {
		@Override
		protected boolean isDBG() {
			return true;
		}
	};

	// ! Connection time out in milliseconds.
	private final int TIMEOUT_CONN_MILLISEC = 60000;
	// ! Read time out in milliseconds.
	private final int TIMEOUT_READ_MILLISEC = 60000;
	/**
	 * Used only to ask isNetwork about connectivity before each request.
	 */
	private final Context context;

	// ! Initializes a class instance.  @param {Context} context - need for
	// check availability of the connection.
	public HttpSimpleClient(Context context) {
		this.context = context;
	}

	// ! check availability of the connection to network.
	public static boolean isNetwork(Context context) {
		// A null context is rejected up front rather than failing inside getSystemService.
		if (context == null) {
			throw new NullPointerException();
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// isConnected.
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// ! Error code of the last request: 0 - none, 1 - no network,
	// 2 - request timeout, 3 - any other error.
	private int errorCode = 0;

	// ! Calls the API by the specified parameters. @return server
	// answer or empty string if there is an error.
	public String getContent(String apiAdress, String path, int port,
			List<NameValuePair> nameValuePairs, boolean get) {

		debug.log(String
				.format("apiAdress:[%s], path:[%s], port:[%d], nameValuePairs:[%s], get:[%b]",
						apiAdress, path, port, String.valueOf(nameValuePairs), get));

		// Both checks throw before any network work; an empty path is allowed and yields just
		// "/v15/".
		if (TextUtils.isEmpty(apiAdress) || nameValuePairs == null) {
			throw new IllegalArgumentException();
		}
		// With no connected network the call fails fast with code 1 and never opens a connection.
		if (!isNetwork(context)) {
			errorCode = 1;
			return EMPTY_STRING;
		}

		// A new client per call; its connection manager is shut down in the finally block, so
		// connections are not reused between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_CONN_MILLISEC);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				TIMEOUT_READ_MILLISEC);
		URI address = null;
		try {
			address = new URI("http", null, apiAdress, port, "/v15/" + path,
					null, null);

			if (get) {
				debug.log("GET:" + address.toASCIIString());
			} else {
				debug.log("POST:" + address.toASCIIString());
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Utils.asssert(false);
		}
		try {
			HttpUriRequest request;
			if (get) {
				// GET sends no body, so nameValuePairs is not sent here even though it had to be
				// non-null.
				request = new HttpGet(address);
			} else {
				HttpPost requestPost = new HttpPost(address);
				// POST sends the pairs form-encoded in UTF-8, e.g. pairs a=1 and b="x y" become
				// the body a=1&b=x+y.
				UrlEncodedFormEntity urlEncFormEnt = new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8);
				requestPost.setEntity(urlEncFormEnt);
				request = requestPost;
			}

			HttpResponse response = httpClient.execute(request);
			int s = response.getStatusLine().getStatusCode();
			if (s != HttpStatus.SC_OK) {
				debug.log("!HttpStatus.SC_OK");
			}
			// Only 200 can return a body; 408 maps to code 2 and every other status to 3, and
			// those cases reach the empty-string return after the finally block.
			switch (s) {
			case HttpStatus.SC_OK:
				debug.log("HttpStatus.SC_OK");
				String answer = ResponseHandling(response.getEntity());
				// A 200 with an empty body is treated as failure with code 3, so callers never get
				// an empty string as a success.
				if (answer != null && answer.length() > 0) {
					debug.log("ANSWER IS GOOD STRING");
					errorCode = 0;
					return answer;
				} else {
					debug.log("ANSWER IS EMPTY STRING");
					errorCode = 3;
					return EMPTY_STRING;
				}
			case HttpStatus.SC_REQUEST_TIMEOUT:
				debug.log("REQUEST_TIMEOUT");
				errorCode = 2;
				break;
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				debug.log("SERVICE_UNAVAILABLE");
				errorCode = 3;
				break;
			default:
				errorCode = 3;
				debug.log("ERROR HttpStatus = " + s);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 3;
		} finally {
			if (httpClient != null) {
				// Runs whether the body was read or an exception escaped the try.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return EMPTY_STRING;
	}

	// ! HTTP Response Handling here.
	private String ResponseHandling(HttpEntity entity)
			throws IllegalStateException, IOException {
		// A missing entity sets code 3 here; getContent then sees the empty answer and sets 3
		// again.
		if (entity == null) {
			errorCode = 3;
			return EMPTY_STRING;
		}
		InputStream inputStream = null;
		String answer;
		try {
			inputStream = entity.getContent();

			// Decodes as UTF-8 and appends '\n' after every line, so "a\r\nb" comes back as
			// "a\nb\n": line endings are normalized and a trailing newline is added.
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"), 4096);
			StringBuilder content = new StringBuilder(EMPTY_STRING);
			String inputLine;
			while ((inputLine = bufferReader.readLine()) != null) {
				content.append(inputLine);
				content.append('\n');
			}
			answer = content.toString();
		} finally {
			// The stream is closed even if reading throws; the exception still reaches
			// getContent's catch.
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return answer;
	}

	private final String EMPTY_STRING = "";

	// ! Error code of the last request.
	public int getErrorCode() {
		// Holds the outcome of the last getContent call that got past the argument check; read it
		// right after a call returns the empty string.
		return errorCode;
	}

}
