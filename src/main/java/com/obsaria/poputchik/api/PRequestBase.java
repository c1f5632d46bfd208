/*
 * Base for API requests run by RoboSpice. A subclass supplies the HTTP method and path; this class
 * builds the URL, sends the request with Apache HttpClient and turns any outcome into a PResponse
 * of the result type. loadDataFromNetwork wraps executeHTTPRequestOnMe in a relogin loop that
 * answers a 401 by logging in again through PSessionInfo and resending. Locale, timezone, version
 * and token go in the query string for GET and DELETE, and in the JSON body through the
 * @JsonGetter methods for POST, PUT and PATCH.
 */
package com.obsaria.poputchik.api;

import android.text.TextUtils;

import com.obsaria.poputchik.PJackson;
import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.PPreferences;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.api.auth.LoginRequest;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.api.social.SocialLoginRequest;
import com.obsaria.poputchik.ui.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.obsaria.poputchik.utils.Utils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectReader;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public abstract class PRequestBase<T extends PResponse> extends SpiceRequest<T> {
	private static final String UTF8 = "utf-8";
   	private static final String TZ_ARG = "timezone";
	private static final String LOCALE_ARG = "locale";
    private static final String TOKEN_ARG = "token";
    private static final String VERSION_ARG = "version";

	/**
	 * Prepended to getUrl() for relative requests, so it must be set through setServerUrl first;
	 * otherwise string concatenation starts the URL with the text null.
	 */
	public static String sServerUrl;

    /**
     * Guards mHttpUriRequest so that cancel() never sees it half-built. The request itself runs
     * outside this lock, which lets cancel() abort it while it is in flight.
     */
    private final Object mRequestLock = new Object();
    private HttpUriRequest mHttpUriRequest;

	private final static String TYPE_JSON = "application/json";

	public static void setServerUrl(String serverUrl) {
		sServerUrl = serverUrl;
	}
	
	public PRequestBase(Class<T> clazz) {
		super(clazz);
	}

	/**
	 * An empty language code becomes null, so the query step leaves the locale parameter out.
	 */
	@JsonGetter (LOCALE_ARG)
	public String getLocale() {
		String e = Locale.getDefault().getLanguage();
		if(TextUtils.isEmpty(e)) {
			e = null;
		}
		return e;
	}

	@JsonGetter (TZ_ARG)
	public String getTZ() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}

    /**
     * Absolute URLs get null here, so they receive no version parameter.
     */
    @JsonGetter (VERSION_ARG)
    public String getVersion() {
        return isAbsoluteUrl() ? null : "2.95";
    }

    /**
     * Null when usesToken() is false; the same flag also keeps the relogin loop in
     * loadDataFromNetwork from running for this request.
     */
    @JsonGetter (TOKEN_ARG)
    public String getToken() {
        return usesToken() ? PSessionInfo.getInstance().getToken() : null;
    }

    public abstract HttpMethodName getHttpMethod();

	public abstract String getUrl();
	
	public boolean isAbsoluteUrl() {
		return false;
	}

    public boolean usesToken() {
        return true;
    }


	@Override
	public T loadDataFromNetwork() {
		// Loops until the result is not an error or i reaches the retry count, and a count of 0
		// still sends the request once. Example with a count of 3: a 401 leads to one relogin and
		// i = 1, a second 401 gives i = 2, and a third 401 ends the loop with i = 3, returning
		// that 401.
		T t;
		int i=0;
		do {
			t = executeHTTPRequestOnMe();
			if (t.isUnauthorized() && usesToken()) {
				PSessionInfo sessionInfo = PSessionInfo.getInstance();
				if (!sessionInfo.waitUpdating()) { // if session is not in updating state
					int loginType = PSessionInfo.getInstance().getLoginType();
					PLogger.log("Got an 401, trying relogin, attempt " + (i + 1) + " of " + getRetryPolicy().getRetryCount() + " login type = " + loginType);
					PResponse loginResponse;
					sessionInfo.setUpdating(true); // set session state as updating
					if (loginType != 1) { // if Social login
						SocialLoginRequest socialLoginRequest = prepareSocialLoginRequest(loginType);
						if (socialLoginRequest != null) {
							loginResponse = socialLoginRequest.executeHTTPRequestOnMe();
						} else {
							// Built when no social request could be prepared; its general error
							// code makes isError() true, so the casts below are skipped.
							PObjectResponse response = new PObjectResponse();
							response.setErrorType(PResponse.ERROR_TYPE_GENERAL);
							response.setCode(PResponse.ERROR_CODE_GENERAL);
							loginResponse = response;
						}
					} else {
						LoginRequest loginRequest = new LoginRequest(sessionInfo.getLogin(), sessionInfo.getPassword());
						loginResponse = loginRequest.executeHTTPRequestOnMe();
					}
					// On success the new token and user are saved, so the next iteration sends the
					// request with the fresh token. On failure t stays this request's 401, so
					// PRequestListener offers the login dialog and then runs this request again.
					if (!loginResponse.isError()) {
						// The casts rely on both login requests returning a LoginResponse whenever
						// isError() is false.
						sessionInfo.setToken(((LoginResponse)loginResponse).getToken());
						sessionInfo.setCurrentUser(((LoginResponse)loginResponse).getUser());
						sessionInfo.save(PPreferences.getInstance());
					}
					sessionInfo.setUpdating(false);
				}
				// Counted whether or not this thread ran the relogin, so a request that found
				// waitUpdating() true is resent but still uses up an attempt.
				i++;
			} else {
				// only unauthorized responses are retried
				i = getRetryPolicy().getRetryCount();
			}
		} while (t.isError() && i < getRetryPolicy().getRetryCount());
		return t;
	}

    /**
     * Written by the profile callback and read by the waiting thread, both while holding that
     * call's syncLock; reset to false at the start of each preparation.
     */
    boolean flag;
    /**
     * Asks the sharing helper for loginType's network to fetch the user's profile, builds a
     * SocialLoginRequest from it, and blocks the calling thread until the callback answers. For
     * example, loginType 20 uses getSharingHelper(2) and the name facebook. Returns null when
     * there is no main activity, when loginType is not 2, 20 or 30, or when the fetch reports an
     * error.
     */
    private SocialLoginRequest prepareSocialLoginRequest(final int loginType) {
        final Object syncLock = new Object();
        final SocialLoginRequest[] returnedRequest = new SocialLoginRequest[1];

        final SharingEnabledActivity activity = PSessionInfo.getInstance().getMainActivity();
        if (activity != null) {
            flag  = false;
            final int sharingType;
            final String shareTypeString;
            switch (loginType) {
                case 2:
                    sharingType = 1;
                    shareTypeString = "vk";
				    break;
                case 20:
                    sharingType = 2;
                    shareTypeString = "facebook";
				    break;
                case 30:
                    sharingType = 4;
                    shareTypeString = "google";
				    break;
                default:
                    return null;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getSharingHelper(sharingType).getMyProfile(new SharingHelper.ShareListener() {
                        @Override
                        public void onSuccess(Object result) {
                            SharingHelper.UserInfo userInfo = (SharingHelper.UserInfo) result;
                            returnedRequest[0] = new SocialLoginRequest(shareTypeString, userInfo.mToken, userInfo.mFirstName, userInfo.mLastName, userInfo.mName,
                                    userInfo.mGender, userInfo.mBirthday, userInfo.mPhotoUrl, null);
                            PLogger.log("Received " + shareTypeString + " profile,logging in...");
                            unlock();
                        }

                        @Override
                        public void onError(String message, boolean cancelled) {
                            unlock();
                        }

                        private void unlock() {
                            synchronized (syncLock) { // synchronize on local var
                                flag = true;
                                syncLock.notifyAll(); // wake waiting thread
                            }
                        }
                    });

                }
            });
            // The wait has no timeout and ends only when onSuccess or onError calls unlock();
            // after an interrupt the exception is printed and the wait resumes.
            synchronized (syncLock) { // synchronize on local var
                while (!flag) { // guard against spurious wakeups
                    try {
                        syncLock.wait(); //wait for getProfile push
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return returnedRequest[0];
    }

	/**
	 * Performs one HTTP round trip. Network, HTTP and parse failures come back as a result
	 * carrying error codes and the HTTP status rather than as exceptions, so callers branch on
	 * isError() and isUnauthorized().
	 */
	protected T executeHTTPRequestOnMe() {

        T rslt;
		//non-api URL starts loading without URL stitching
		String url = (isAbsoluteUrl() ? "" : sServerUrl) + getUrl();

		//add params to url for GET and DELETE requests
		if(getHttpMethod() == HttpMethodName.GET || getHttpMethod() == HttpMethodName.DELETE) {

            // Parameters are added in the order version, token, locale, timezone, joined with ?
            // while the URL has no ? yet and with & after that. Example: /routes becomes
            // /routes?version=…&token=…&locale=en&timezone=Europe%2FMoscow. Only the timezone
            // value is URL-encoded.
            if (getVersion() != null)
                url += (url.contains("?") ? "&" : "?") + VERSION_ARG + "=" + getVersion();

            if (getToken() != null)
                url += (url.contains("?") ? "&" : "?") + TOKEN_ARG + "=" + getToken();

			if (getLocale() != null)
				url += (url.contains("?") ? "&" : "?") + LOCALE_ARG + "=" + getLocale();

			if (getTZ() != null)
				url += (url.contains("?") ? "&" : "?") + TZ_ARG + "=" + URLEncoder.encode(getTZ());
		}

		// A new client is created for each call and shut down in finally, so its connections end
		// with the call. The connect and read timeouts are both 20 seconds.
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
        mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);


        String responseString = null;
		try {
			URI uri = new URI(url);
			HttpEntity entity = null;
			ByteArrayEntity e = null;
 			String eString = null;
			switch (getHttpMethod()) {
			case POST:
			case PUT:
			case PATCH:
                // The request object itself becomes the JSON body, so its @JsonGetter values are
                // sent there instead of in the query string.
                eString = PJackson.getInstance().objectToJson(this);
				e = new ByteArrayEntity(eString.getBytes());
				e.setContentType(TYPE_JSON);
				entity = e;
				break;
			default:
				break;
			}
            int code;
            HttpResponse response;
            synchronized (mRequestLock) {
                switch (getHttpMethod()) {
                    case POST:
                        mHttpUriRequest = new HttpPost(uri);
                        break;
                    case PUT:
                        mHttpUriRequest = new HttpPut(uri);
                        break;
                    case PATCH:
                        mHttpUriRequest = new HttpPatch(uri);
                        break;
                    case GET:
                        mHttpUriRequest = new HttpGet(uri);
                        break;
                    case DELETE:
                        mHttpUriRequest = new HttpDelete(uri);
                        break;
                    default:
                        break;
                }
                if (mHttpUriRequest instanceof HttpEntityEnclosingRequestBase)
                    ((HttpEntityEnclosingRequestBase)mHttpUriRequest).setEntity(entity);


                // query string and body may carry the token or credentials, so they are not logged
                PLogger.log(mHttpUriRequest.getMethod() + " : " + uri.getHost() + uri.getPath());
            }
            // Executed outside mRequestLock so that cancel() can abort it from another thread; the
            // abort then surfaces in the catch below.
            response = mHttpClient.execute(mHttpUriRequest);
            code = response.getStatusLine().getStatusCode();
            // A 204 has no body to parse, so a fresh instance of the result type serves as the
            // result; the result type therefore needs an accessible no-argument constructor.
            if (code == 204) { // no content
                rslt = getResultType().newInstance();
                rslt.setTimestamp(System.currentTimeMillis());

            } else {
                boolean success = code >= 200 && code < 300;
                ObjectReader reader = PJackson.getInstance().getObjectReader(success ? getResultType() : PObjectResponse.class);
                if (success) {
                    responseString = IOUtils.toString(response.getEntity().getContent(), UTF8);
                    rslt = reader.readValue(responseString);
                } else {
                    // The error body is read as a PObjectResponse and its fields are copied into a
                    // fresh result, then the type and code are overwritten. Example: a 403 whose
                    // body has error_code 13 ends with code -3, the body's message and HTTP status
                    // 403. A non-JSON body makes readValue throw and lands in the catch.
                    responseString = IOUtils.toString(response.getEntity().getContent(), UTF8);
                    rslt = getResultType().newInstance();
                    PResponse r = reader.readValue(responseString);
                    rslt.assign(r);
                    rslt.setErrorType(PResponse.ERROR_TYPE_HTTP);
                    rslt.setCode(PResponse.ERROR_CODE_HTTP);
                }
            }
            rslt.setHttpStatusCode(code);

        } catch (Exception e) {
			PLogger.log(e);
			try {
				rslt = getResultType().newInstance();
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
            rslt.setMessage(e.getMessage());
			// Any failure replaces the result: a JsonProcessingException gives code -1, and
			// anything else gives -2. The HTTP status becomes -1 even when a status line was
			// received.
			if (e instanceof JsonProcessingException) {
				rslt.setErrorType(PResponse.ERROR_TYPE_PARSING);
				rslt.setCode(PResponse.ERROR_CODE_PARSING);
			} else {
				rslt.setErrorType(PResponse.ERROR_TYPE_GENERAL);
				rslt.setCode(PResponse.ERROR_CODE_GENERAL);
			}
            rslt.setHttpStatusCode(-1);
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
        // The raw text stays null for a 204 and for failures that happen before the body is read.
        // Attaching this request lets PRequestListener resend it after an interactive login.
        rslt.setRawResponse(responseString);
        rslt.setRequest(this);
        rslt.setTimestamp(System.currentTimeMillis());
        return rslt;
	}

	public enum HttpMethodName {
		GET, POST, DELETE, PUT, PATCH
	}

	public static class HttpPatch extends HttpEntityEnclosingRequestBase {

	    public HttpPatch(URI uri) {
	        super();
	        setURI(uri);
	    }

	    @Override
	    public String getMethod() { return "PATCH"; }
	}
	
	/**
	 * Takes alternating name and value arguments. Names must be Strings and are not encoded, while
	 * values are URL-encoded as UTF-8. A pair with a null value is dropped, and a trailing name
	 * without a value is ignored. Example: ("id", 5, "q", null, "s", "a b") gives ?id=5&s=a+b.
	 * When no pairs remain, the result is an empty string.
	 */
	protected String makeUrlParamString(Object... nvps) {
		List<String> nvl = new ArrayList<String>();
		String name = null;
		for (Object  nvp: nvps) {
			if(name == null) {
				name = (String) nvp;
			} else {
				try {
                    if (nvp != null)
					    nvl.add(name + "=" + URLEncoder.encode(nvp.toString(), UTF8));
				} catch (Exception e) {

				}
				name = null;
			}
		}
        return !nvl.isEmpty() ? "?" + Utils.join("&",nvl) : "";
    }

    /**
     * Besides RoboSpice's own cancellation, aborts the HTTP request in flight, if any, so a
     * blocked execute call ends with an exception.
     */
    @Override
    public void cancel() {
        super.cancel();
        synchronized (mRequestLock) {
            if (mHttpUriRequest != null && !mHttpUriRequest.isAborted())
                mHttpUriRequest.abort();
        }
    }
}
