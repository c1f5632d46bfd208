/*
 * Shares the message and optional image through the Google+ share dialog, or signs in with Google
 * Play services to fetch the current user's id. PUBLISH starts the share activity for a result,
 * and GET_PROFILE builds a fresh GoogleApiClient and connects it. Results come back through
 * onActivityResult, which the hosting activity must forward. The isInProgress flag links a failed
 * connection, the sign-in resolution screen and the reconnect that follows.
 */
package com.obsaria.poputchik.sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;

public class GPlusSharingHelper extends SharingHelper {

    /**
     * Request codes that onActivityResult uses to tell the share result from the sign-in
     * resolution result.
     */
    private static final int SIGN_IN_CODE = 5434;
    private static final int SHARING_CODE = 23563;

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;

    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a sign-in resolution is pending or its reconnect is running; a connection failure
     * in that state is reported instead of resolved again.
     */
    private boolean isInProgress;
    /**
     * Holds the image copy attached to the share intent; it is deleted when the share result
     * arrives.
     */
    private File mTempFile;

    GPlusSharingHelper(Activity activity, String name) {
        super(activity, name);
    }

    @Override
    protected void makeRequest(final RequestType type) {
        final Activity activity = getActivity(true);
        if(activity != null) {

            if(type == RequestType.PUBLISH) {
                PlusShare.Builder rq = new PlusShare.Builder(activity).setType("text/plain");
                if(mMessage != null) rq.setText(mMessage);
                if(mImage != null) {
                    // If no temporary file is produced, the share goes out with text only.
                    mTempFile = getTemporaryFileForImage();
                    if(mTempFile != null) rq.setStream(Uri.fromFile(mTempFile));
                }
                activity.startActivityForResult(rq.getIntent(), SHARING_CODE);
            }
            else if(type == RequestType.GET_PROFILE) {
                // An earlier client is disconnected before the new one replaces it.
                if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
                mGoogleApiClient = new GoogleApiClient.Builder(activity)
                        .addApi(Plus.API)
                        .addScope(Plus.SCOPE_PLUS_LOGIN)
                        .useDefaultAccount()
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                if (mListener != null) {
                                    Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                                    if (person != null) mListener.onSuccess(person.getId());
                                    else
                                        mListener.onError(getClass().getName() + ": G+ sign in failed", false);
                                }
                                // Reset after a successful connect so a later failure starts a new
                                // resolution.
                                isInProgress = false;
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                // The first failure opens the resolution screen. A failure after
                                // that screen has been passed reports the error code instead,
                                // which avoids looping through resolution.
                                if (!isInProgress) resolveSignInError(result);
                                else if (mListener != null)
                                    mListener.onError("G+ sign in error: " + result.getErrorCode(), false);
                            }
                        }).build();

                if (!mGoogleApiClient.isConnecting()) mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SHARING_CODE) {
            // The temporary image is deleted whatever the share outcome; RESULT_OK reports success
            // with a null result.
            if(mTempFile != null) mTempFile.delete();
            if(mListener != null) {
                if (resultCode == Activity.RESULT_OK) mListener.onSuccess(null);
                else mListener.onError(getClass().getName() + ": G+ sharing failed", false);
            }
        }
        else if(requestCode == SIGN_IN_CODE) {
            // After sign-in succeeds the same client reconnects; on cancel the flag clears and the
            // listener gets onError.
            if (resultCode == Activity.RESULT_OK) {
                isInProgress = true;
                if (!mGoogleApiClient.isConnecting()) mGoogleApiClient.connect();
            } else {
                isInProgress = false;
                if (mListener != null) mListener.onError(getClass().getName() + ": G+ sign in cancelled", false);
            }
        }
    }

    /**
     * If the resolution intent cannot be sent, the flag is cleared and the client connects again,
     * which can lead back to onConnectionFailed.
     */
    private void resolveSignInError(ConnectionResult connectionResult) {
        try {
            isInProgress = true;
            connectionResult.startResolutionForResult(getActivity(false), SIGN_IN_CODE);
        } catch (IntentSender.SendIntentException e) {
            isInProgress = false;
            mGoogleApiClient.connect();
        }
    }

    @Override
    public Intent getProfileViewIntent(String id) {
        Uri address = Uri.parse("https://plus.google.com/" + id + "/posts");
        return new Intent(Intent.ACTION_VIEW, address);
    }

    @Override
    public Intent getGroupViewIntent(String id) {
        // Always throws, so callers must not request group pages from this helper.
        throw new RuntimeException("Отсутствует реализация");
    }
}
