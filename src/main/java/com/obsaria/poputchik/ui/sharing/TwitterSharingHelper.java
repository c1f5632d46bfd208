/*
 * Shares to Twitter through twitter4j and signs in with OAuth on first use. makeRequest records
 * the request type and runs it on a background task when an access token and secret are already
 * saved in shared preferences. Otherwise login fetches a request token and opens TWAuthActivity,
 * whose WebView catches the callback and returns the oauth_verifier. onActivityResult exchanges
 * the verifier for an access token, saves it and calls makeRequest again with the stored type.
 * These steps share mTwitter, mRequestToken and mRequestType, so the same helper must receive
 * onActivityResult.
 */
package com.obsaria.poputchik.ui.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsaria.poputchik.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSharingHelper extends SharingHelper {

	/**
	 * Name of the private preferences file that holds the access token and secret; loadAuthParams
	 * and saveAuthParams both use it with the two keys below.
	 */
	private static final String TW_AUTH_PARAMS = "TW_AUTH_PARAMS";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";


	public static class TWAuthActivity extends Activity {
		static final String EXTRA_URL = "url";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_twitter_auth);
			final Intent intent = getIntent();
			String url = (String) intent.getExtras().get(EXTRA_URL);

			WebView webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean res = false;

					// Any URL containing the TW_callback string counts as the callback. Its
					// oauth_verifier query value is added to the intent that started this
					// activity, and that intent is handed back as the result.
					if (url.contains(getResources().getString(R.string.TW_callback))) {
						Uri uri = Uri.parse(url);
						String oauthVerifier = uri.getQueryParameter(OAUTH_VERIFIER);
						intent.putExtra(OAUTH_VERIFIER, oauthVerifier);
						setResult(Activity.RESULT_OK, intent);
						finish();
						res = true;
					}

					// Returning true keeps the WebView from loading the callback URL; every other
					// URL returns false and loads as usual.
					return res;
				}
		    });
			webView.loadUrl(url);
		}
	}

	/**
	 * Request code that login passes to startActivityForResult; onActivityResult ignores results
	 * with any other code.
	 */
	public static final int REQUEST_CODE = 65440;
	public static final int TWEET_LENGTH = 140;
	public static final int URL_LENGTH = 22;
	static final String OAUTH_VERIFIER = "oauth_verifier";

	private static Pattern URL_PATTERN = Pattern.compile (
	        "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");

	private final String mConsumerKey;
	private final String mConsumerSecret;
	private String mCallbackUrl;
	private Twitter mTwitter;
	/**
	 * Set by login and kept until onActivityResult exchanges it, together with the verifier, for
	 * an access token.
	 */
	private RequestToken mRequestToken;
	private RequestType mRequestType;
	private String mAccessToken;
	private String mAccessSecret;

	public TwitterSharingHelper(Activity activity, String screenName, String consumerKey, String consumerSecret, String callbackUrl) {
		super(activity, screenName);
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
		mCallbackUrl = callbackUrl;
	}


	// Each link and an attached image count as URL_LENGTH characters.
	public static int getActualTweetLength(String text, boolean hasImage) {
		// Adds URL_LENGTH for an image, then replaces each link's own length with URL_LENGTH. For
		// example, a 60-character text with one 40-character link and an image gives 60 + 22 = 82,
		// then 82 - 40 + 22 = 64.
		int len = text.length();

		if (hasImage) {
			len += URL_LENGTH;
		}

		Matcher m = URL_PATTERN.matcher(text);

		while (m.find()) {
			String urlStr = m.group();
			len = len - urlStr.length() + URL_LENGTH;

		}

		return len;
	}

	@Override
	protected void makeRequest(final RequestType type) {
		Activity activity = getActivity(true);

		if (activity != null) {
			// Stored before login so that onActivityResult can replay this request after sign-in.
			mRequestType = type;

			// login returns false while sign-in is still in progress; the request then runs later
			// from onActivityResult.
			if (login(activity)) {
				AsyncTask<Void, Void, Object> updateTask = new AsyncTask<Void, Void, Object>() {

					@Override
					protected Object doInBackground(Void... params) {
						Object res = null;
			    		// Each request builds a new client from the consumer keys and the saved
			    		// access token, replacing the client that login used for the request
			    		// token.
			    		Configuration conf = new ConfigurationBuilder()
			        		.setOAuthConsumerKey(mConsumerKey)
			    			.setOAuthConsumerSecret(mConsumerSecret)
			    			.setOAuthAccessToken(mAccessToken)
			    			.setOAuthAccessTokenSecret(mAccessSecret)
			    			.build();
			        	mTwitter = new TwitterFactory(conf).getInstance();

						File image = null;

		            	try {
			            	if (type == RequestType.PUBLISH) {
				        		StatusUpdate update = new StatusUpdate(mMessage != null ? mMessage : "");

				        		if (mImage != null) {
				        			// The image goes to a temporary file for setMedia; if no file
				        			// comes back, the status is posted without media.
				        			image = getTemporaryFileForImage();

				        			if (image != null) {
				        				update.setMedia(image);
				        			}
				        		}

				        		// The posted Status is the success result, so the share chain
				        		// goes on.
				        		res = mTwitter.updateStatus(update);

				        		if (image != null) {
				        			image.delete();
				        		}
			            	}
			            	else if (type == RequestType.GET_USER_ID) {
								res = mTwitter.getScreenName();
							}
			            	else if (type == RequestType.GET_MY_PROFILE) {
								// The screen name is the id, as getProfileViewIntent expects it.
								String screenName = mTwitter.getScreenName();
								res = new UserInfo(screenName, mAccessToken, null, null, screenName, null, null, -1);
							}
		            	} catch (TwitterException e) {
		            		res = e;
		            		// The temporary image file is deleted after a successful publish and
		            		// also when a TwitterException is thrown.
		            		if (image != null) {
		            			image.delete();
		            		}
		        			e.printStackTrace();
		        		}

		            	return res;
				    }
					@Override
					protected void onPostExecute(Object result) {
						if (mListener != null) {
							// Request types not handled above leave the result null and call
							// no listener method.
							if (result instanceof Exception) {
								mListener.onError(((Exception)result).getMessage(), false);
							}
							else if (result != null) {
								mListener.onSuccess(result);
							}
						}
					}
				};

				updateTask.execute();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == REQUEST_CODE) {
			final Activity activity = getActivity(true);

			if (activity != null) {
				// RESULT_OK carries the verifier from TWAuthActivity. Any other result, such as
				// the user backing out, is reported to the listener as an auth failure.
				if (resultCode == Activity.RESULT_OK) {
					AsyncTask<Void, Void, Object> authAccessTask = new AsyncTask<Void, Void, Object>() {

						@Override
						protected Object doInBackground(Void... params) {
							Object res = null;
							try {
								String oauthVerifier = data.getStringExtra(OAUTH_VERIFIER);
								// Relies on the client and request token that login stored on this
								// same helper.
								res = mTwitter.getOAuthAccessToken(mRequestToken, oauthVerifier);
							} catch (Exception e) {
								res = e;
								e.printStackTrace();
							}
							return res;
						}
						protected void onPostExecute(Object result) {
							if (result instanceof Exception) {
								if (mListener != null) {
									mListener.onError(((Exception)result).getMessage(), false);
								}
							}
							else {
								// Once the token is saved, the replayed request finds it in login
								// and runs at once.
								saveAuthParams(activity, (AccessToken) result);
								makeRequest(mRequestType);
							}
						};
					};

					authAccessTask.execute();
				}
				else if (mListener != null) {
					mListener.onError(activity.getString(R.string.TW_auth_failed), false);
				}
			}
		}
	}

	private boolean login(final Activity activity) {
		boolean res = false;
		loadAuthParams(activity);

		if (mAccessToken != null && mAccessSecret != null) {
			res = true;
		}
		else {
			AsyncTask<Void, Void, Object> authRequestTask = new AsyncTask<Void, Void, Object>() {
				@Override
				protected Object doInBackground(Void... params) {
					Object res = null;
					try {
						mTwitter = new TwitterFactory().getInstance();
						mTwitter.setOAuthConsumer(mConsumerKey, mConsumerSecret);
						// The constructor's callback URL is sent with the request token.
						// TWAuthActivity recognises the redirect by the TW_callback string, so the
						// two must match.
						res = mTwitter.getOAuthRequestToken(mCallbackUrl);

					} catch (TwitterException e) {
						res = e;
						e.printStackTrace();
					}

					return res;
				}
				protected void onPostExecute(Object result) {
					if (result instanceof Exception) {
						if (mListener != null) {
							mListener.onError(((Exception)result).getMessage(), false);
						}
					}
					else {
						mRequestToken = (RequestToken)result;
						Intent i = new Intent(activity, TWAuthActivity.class);
						i.putExtra(TWAuthActivity.EXTRA_URL, mRequestToken.getAuthenticationURL());
						activity.startActivityForResult(i, REQUEST_CODE);
					}
				}
			};

			authRequestTask.execute();
		}

		return res;
	}

	private void loadAuthParams(Activity activity) {
		if (activity != null) {
			SharedPreferences savedSession = activity.getApplicationContext()
					.getSharedPreferences(TW_AUTH_PARAMS, Context.MODE_PRIVATE);
			// Missing keys read as null, and login treats null as not signed in.
			mAccessToken = savedSession.getString(KEY_ACCESS_TOKEN, null);
			mAccessSecret = savedSession.getString(KEY_ACCESS_TOKEN_SECRET, null);
		}
	}

	/**
	 * commit writes synchronously, so the values are stored before the replayed makeRequest
	 * reloads them.
	 */
	private void saveAuthParams(Activity activity, AccessToken result) {
		activity.getApplicationContext()
		.getSharedPreferences(TW_AUTH_PARAMS, Context.MODE_PRIVATE)
		.edit()
		.putString(KEY_ACCESS_TOKEN, result.getToken())
		.putString(KEY_ACCESS_TOKEN_SECRET, result.getTokenSecret())
		.commit();
	}

	@Override
	public Intent getProfileViewIntent(String id) {
		String uriStr;

		try {
			// The app link is used only when the lookup of the Twitter app package succeeds. If
			// the lookup throws, for instance because the app isn't installed, the web profile
			// link is used instead.
			getActivity(false).getPackageManager().getApplicationInfo("com.twitter.android", 0);
			uriStr = "twitter://user?screen_name=" + id;
		}
		catch(Exception e) {
			uriStr = "https://twitter.com/#!/" + id;
		}

		Uri address = Uri.parse(uriStr);
	    return new Intent(Intent.ACTION_VIEW, address);
	}

	@Override
	public Intent getGroupViewIntent(String id) {
		throw new RuntimeException("Отсутствует реализация");
	}

}
