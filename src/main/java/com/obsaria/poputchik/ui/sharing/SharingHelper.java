/*
 * Base for per-network sharing helpers. Each public call stores its inputs in fields, sets the
 * listener and asks the subclass's makeRequest to carry out one RequestType, and results and
 * errors come back through ShareListener. An exception thrown synchronously by makeRequest becomes
 * onError with isUnrecoverable false. The activity is held weakly and fetched through getActivity,
 * and the lifecycle hooks are empty so that subclasses override only the ones they need.
 * getTemporaryFileForImage turns the stored image into a PNG file for requests that need a file.
 */
package com.obsaria.poputchik.ui.sharing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class SharingHelper{
    protected String mName;
    /**
     * Weak, so a helper kept past its activity does not keep that activity alive.
     */
    protected WeakReference<Activity> mActivityRef;
    /**
     * Only one listener is held, so starting a new request replaces the listener of a request
     * still in progress; the request fields below are shared in the same way.
     */
    protected ShareListener mListener;

    protected Bitmap mImage;
    protected String mMessage;
    protected String mReference;
    protected UserInfo mUser;

    public interface ShareListener {
        void onSuccess(Object data);
        void onError(String message, boolean isUnrecoverable);
    }

    SharingHelper(Activity activity, String name) {
        mActivityRef = new WeakReference<>(activity);
        mName = name;
    }

    /**
     * Stores the message, link text, image and listener before makeRequest so that the subclass
     * reads them from fields; a thrown exception reaches the listener as a recoverable error.
     */
    public final void share(String message, String reference, Bitmap image, ShareListener listener) {
        mMessage = message;
        mImage = image;
        mListener = listener;
        mReference = reference;
        try {
            makeRequest(RequestType.PUBLISH);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(e.getMessage(), false);
            }
        }
    }

    public final void getUserId(ShareListener listener) {
        mListener = listener;
        try {
            makeRequest(RequestType.GET_USER_ID);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(e.getMessage(), false);
            }
        }
    }

    public final void getFriends(ShareListener listener) {
        mListener = listener;
        try {
            makeRequest(RequestType.GET_FRIENDS);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(e.getMessage(), false);
            }
        }
    }

    /**
     * Unlike the other entry points this one is not final, and it also sets mUser, which the
     * subclass reads for SEND_MESSAGE.
     */
    public void sendMessage(UserInfo info, String message, ShareListener listener) {
        mUser = info;
        mMessage = message;
        mListener = listener;
        try {
            makeRequest(RequestType.SEND_MESSAGE);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(e.getMessage(), false);
            }
        }
    }

    public final void getToken(ShareListener listener) {
        mListener = listener;
        try {
            makeRequest(RequestType.GET_TOKEN);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(e.getMessage(), false);
            }
        }
    }

    public final void getMyProfile(ShareListener listener) {
        mListener = listener;
        try {
            makeRequest(RequestType.GET_MY_PROFILE);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(e.getMessage(), false);
            }
        }
    }

    /**
     * An inner, non-static class, so an instance needs an enclosing helper; mPhoto and mAux are
     * set after construction, not by the constructor.
     */
    public class UserInfo {
        public String mId;
        public String mFirstName;
        public String mLastName;
        public String mName;
        public String mBirthday;
        public String mPhotoUrl;
        public int mGender;
        public String mToken;
        public Bitmap mPhoto;
        public String mAux;

        public UserInfo(String id, String token, String firstName, String lastName,
                        String name, String birthday, String photoUrl, int gender){
            mId = id;
            mToken = token;
            mFirstName = firstName;
            mLastName = lastName;
            mName = name;
            mBirthday = birthday;
            mPhotoUrl = photoUrl;
            mGender = gender;
        }

        public void setPhoto(Bitmap photo) {
            mPhoto = photo;
        }
    }

    /**
     * With nullProhibited true, a lost activity is reported to the current listener as a
     * recoverable error, but null is still returned, so callers must check the result.
     */
    protected Activity getActivity(boolean nullProhibited) {
        Activity activity = mActivityRef != null ? mActivityRef.get() : null;
        if (activity == null && nullProhibited) {
            if (mListener != null) {
                mListener.onError(getClass().getName() + ": null activity!", false);
            }
        }

        return activity;
    }

    /**
     * Returns null unless a subclass overrides it, as does getGroupViewIntent.
     */
    public Intent getProfileViewIntent(String user) { return null; }

    public Intent getGroupViewIntent(String group) { return null; }

    public void onCreate(Bundle savedInstanceState) { }

    public void onStart() { }

    public void onResume() { }

    public void onPause() { }

    public void onStop() { }

    public void onDestroy() { }

    public void onSaveInstanceState(Bundle outState) { }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public String getName() {
        return mName;
    }

    enum RequestType {PUBLISH, GET_USER_ID, GET_FRIENDS, SEND_MESSAGE, GET_TOKEN, GET_MY_PROFILE}
    protected abstract void makeRequest(RequestType type);

    /**
     * Writes mImage, which share must already have set, as a PNG into a new uniquely named file in
     * the public Pictures directory. Returns that file, or null after deleting any partial file
     * when creating, compressing or writing fails; the finally block closes the stream again on
     * the failure paths.
     */
    protected File getTemporaryFileForImage() {
        File file = null;
        FileOutputStream fos = null;
        String extStorageDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        try {
            file = File.createTempFile("poputchik", ".png", new File(extStorageDirectory));
            fos = new FileOutputStream(file);
            // compress reports failure by returning false rather than throwing, so it is turned
            // into an exception to reach the cleanup.
            if (!mImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("Image compression failed");
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            file = null;
        } catch (Throwable t) {
            t.printStackTrace();
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        return file;
    }
}
