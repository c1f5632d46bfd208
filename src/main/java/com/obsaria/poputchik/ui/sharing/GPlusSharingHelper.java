/*
 * Shares text and an optional image through the Google+ share dialog, and signs the user in
 * through Google Play services to return either their Google+ id or a UserInfo carrying an OAuth
 * token. makeRequest starts each flow, and the results come back through onActivityResult, told
 * apart by the three private request codes. The failure listener of the GoogleApiClient launches a
 * sign-in resolution, and isInProgress records that one was already tried so a second failure is
 * reported instead. When the token call needs user consent, mCurrentPerson holds the profile until
 * the consent result arrives.
 */
package com.obsaria.poputchik.ui.sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;

public class GPlusSharingHelper extends SharingHelper {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the flows apart by them,
	 * and the hosting activity passes every result to every helper, so these must not clash with
	 * the other helpers' codes.
	 */
	private static final int SIGN_IN_CODE = 5434;
	private static final int SHARING_CODE = 23563;
	private static final int GET_TOKEN_CODE = 2232;

	public static final String KEY_TOKEN = "authtoken";
	
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set when a sign-in resolution starts and still true after it succeeds, so a later connection
	 * failure goes to the listener instead of starting another resolution.
	 */
	private boolean isInProgress;
	/**
	 * Image file handed to the share dialog; it is deleted when the SHARING_CODE result returns.
	 */
	private File mTempFile;
	private Person mCurrentPerson;
	
	GPlusSharingHelper(Activity activity, String tag) {
		super(activity, tag);
	}

	@Override
	protected void makeRequest(RequestType type) {
		final Activity activity = getActivity(true);
		if(activity != null) {
			if(type == RequestType.PUBLISH) {
				PlusShare.Builder builder = new PlusShare.Builder(activity).setType("text/plain");
				if(mMessage != null) builder.setText(mMessage);
				if(mImage != null) {
					// If no temporary file could be made, only the text is shared.
					mTempFile = getTemporaryFileForImage();
					if(mTempFile != null) {
						builder.setStream(Uri.fromFile(mTempFile));
					}
				}
				activity.startActivityForResult(builder.getIntent(), SHARING_CODE);
			} else if(type == RequestType.GET_USER_ID || type == RequestType.GET_MY_PROFILE) {
				// GET_MY_PROFILE needs a token and profile details, while GET_USER_ID needs only
				// the person id.
				final boolean full = (type == RequestType.GET_MY_PROFILE);
				if(mGoogleApiClient != null) {
					mGoogleApiClient.disconnect();
				}
				mGoogleApiClient = new GoogleApiClient.Builder(activity)
					.addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.useDefaultAccount()
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnectionSuspended(int cause) {
						}
						@Override
						public void onConnected(Bundle arg0) {
							if(mListener != null) {
								Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
								if(person != null) {
									// The full profile needs a token, which is fetched off the
									// main thread; the listener is then called from
									// getAccessTokenAndInvokeListener rather than here.
									if(full) getAccessTokenAndInvokeListener(person);
									else mListener.onSuccess(person.getId());
								} else {
									mListener.onError(getClass().getName() + ": G+ sign in failed", false);
								}
							}
							isInProgress = false;
						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult result) {
							// On the first failure the resolution screen is launched; once one has
							// been tried, the error code is reported.
							if(!isInProgress) resolveSignInError(result);  
							else if(mListener != null) {
								mListener.onError("G+ sign in error: " + result.getErrorCode(), false);
							}
						}
					}).build();
				if(!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

	private void getAccessTokenAndInvokeListener(final Person person) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String token = null;
				// GoogleAuthUtil.getToken blocks, which is why it runs in doInBackground.
				String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
				try {
					token = GoogleAuthUtil.getToken(
						getActivity(false), 
						accountName, 
						"oauth2:https://www.googleapis.com/auth/plus.login"
					);
				} catch (UserRecoverableAuthException userAuthEx) {
					// Consent is needed, so the person is kept for onActivityResult, which
					// completes the request when GET_TOKEN_CODE returns.
					mCurrentPerson = person;
					getActivity(false).startActivityForResult(userAuthEx.getIntent(), GET_TOKEN_CODE);
					// An empty token marks this pending case, so onPostExecute reports neither
					// success nor error.
					token = "";//чтобы не возникало ошибок при проверке
				} catch (Exception e) {}
				return token;
			}
			@Override
			protected void onPostExecute(String token) {
				// A null token (any other exception) becomes an error, an empty one waits for the
				// consent result, and a non-empty one yields UserInfo.
				if(token != null) { 
					if(token.length() > 0) {
						mListener.onSuccess(new UserInfo(
							person.getId(), 
							token, 
							null,
							null,
							person.getDisplayName(), 
							person.getBirthday(), 
							getImage(person), 
							getGender(person)
						));
					}
				} else {
					mListener.onError("Could not obtain G+ access token", false);
				}
			}				
		};
		task.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == SHARING_CODE) {
			if(mTempFile != null) {
				mTempFile.delete();
			}
			if(mListener != null) {
				if(resultCode == Activity.RESULT_OK) mListener.onSuccess(null);
				else mListener.onError(getClass().getName() + ": G+ sharing failed", false);
			}
		} else if(requestCode == SIGN_IN_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				isInProgress = true;
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			} else {
				isInProgress = false;
				if(mListener != null) {
					mListener.onError(getClass().getName() + ": G+ sign in cancelled", false);
				}
			}
		} else if(requestCode == GET_TOKEN_CODE) {
			if(resultCode == Activity.RESULT_OK) {
				// The token is read from the KEY_TOKEN extra of the consent result.
				String token = intent.getStringExtra(KEY_TOKEN);
				mListener.onSuccess(new SharingHelper.UserInfo(
					mCurrentPerson.getId(), 
					token, 
					null, 
					null, 
					mCurrentPerson.getDisplayName(), 
					mCurrentPerson.getBirthday(),
					getImage(mCurrentPerson), 
					getGender(mCurrentPerson)
				));
				mCurrentPerson = null;
			} else {
				mListener.onError("Could not get G+ token", false);
			}
		}
	}

	/**
	 * If the resolution cannot be sent, the flag is cleared and connect is retried, so the next
	 * failure again attempts a resolution.
	 */
	private void resolveSignInError(ConnectionResult result) {
		try {
			isInProgress = true;
			result.startResolutionForResult(getActivity(false), SIGN_IN_CODE);
		} catch (IntentSender.SendIntentException e) {
			isInProgress = false;
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Maps the Person gender to the app's codes: female gives 1, male gives 0, and anything else
	 * gives -1.
	 */
	private int getGender(Person person) {
		switch(person.getGender()) {
			case Person.Gender.FEMALE:
				return 1;
			case Person.Gender.MALE:
				return 0;
			default:
				return -1;
		}
	}

	private String getImage(Person person) {
		return (person.getImage() != null) ? person.getImage().getUrl() : null;
	}

	@Override
	public Intent getProfileViewIntent(String uid) {
		// Builds a view intent for the user's Google+ posts page by placing the id in the path.
		Uri uri = Uri.parse("https://plus.google.com/" + uid + "/posts");
        return new Intent(Intent.ACTION_VIEW, uri);
	}

	@Override
	public Intent getGroupViewIntent(String gid) {
		throw new RuntimeException("Отсутствует реализация");
	}

}
