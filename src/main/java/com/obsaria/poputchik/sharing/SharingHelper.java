/*
 * Base for per-network sharing clients: share, getProfileInfo, getFriends and sendMessage store
 * their inputs and the listener in fields, then call the subclass's makeRequest with a
 * RequestType. Subclasses read mMessage, mImage and mUser and report through mListener; an
 * exception thrown by makeRequest itself reaches onError with showAlert false. The activity is
 * held weakly, the lifecycle hooks are empty for subclasses to override, and
 * getTemporaryFileForImage writes mImage to a PNG file for networks that need one.
 */
package com.obsaria.poputchik.sharing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class SharingHelper {

    enum RequestType {
	    PUBLISH,
        GET_PROFILE,
        GET_FRIENDS,
        SEND_MESSAGE,
    }

    /**
     * Inner, not static, so each instance needs an enclosing SharingHelper.
     */
    public class UserInfo {
        public String mId;
        public String mName;
        public String mAux;
        public String mPhotoUrl;
        public Bitmap mPhoto;

        public UserInfo(String id, String name, String aux, String photoUrl, Bitmap photo, int gender) {
            mId = id;
            mName = name;
            mAux = aux;
            mPhotoUrl = photoUrl;
            mPhoto = photo;
            mGender = gender;
        }

        public int mGender;
    }

    public interface ShareListener {
		void onSuccess(Object obj); // profile info, friends list, etc.
		void onError(String msg, boolean showAlert);
	}

	/**
	 * Weak, so the helper does not keep its activity alive; getActivity returns null once it is
	 * gone.
	 */
	protected WeakReference<Activity> mActivityRef;
	/**
	 * Only one listener is held, so a new request replaces the listener of one still running.
	 */
	protected ShareListener mListener;

    SharingHelper(Activity activity, String name) {
	    mActivityRef = new WeakReference<Activity>(activity);
		mName = name;
    }

    /**
     * Only the message and image change here; mUser keeps its value from the last sendMessage.
     */
    public final void share(String message, Bitmap image, ShareListener listener) {

		mMessage = message;
		mImage = image;

		mListener = listener;
		try {
			makeRequest(RequestType.PUBLISH);
		} catch (Exception ex) {
			if (mListener != null) {
				mListener.onError(ex.getMessage(), false);
			}
		}
    }

    public final void getProfileInfo(ShareListener listener) {
        mListener = listener;
        try {
            makeRequest(RequestType.GET_PROFILE);
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.onError(ex.getMessage(), false);
            }
        }
    }

    public final void getFriends(ShareListener listener) {
        mListener = listener;
        try {
            makeRequest(RequestType.GET_FRIENDS);
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.onError(ex.getMessage(), false);
            }
        }
    }

    /**
     * Not final, unlike the other entry points, so a subclass may override it.
     */
    public void sendMessage(UserInfo user, String message, ShareListener listener) {
        mUser = user;
        mMessage = message;
        mListener = listener;
        try {
            makeRequest(RequestType.SEND_MESSAGE);
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.onError(ex.getMessage(), false);
            }
        }
    }

	/**
	 * With notify true, a missing activity is also reported to the current listener as an error.
	 */
	protected Activity getActivity(boolean notify) {
		Activity activity = mActivityRef != null ? mActivityRef.get() : null;
		if (activity == null && notify && mListener != null) {
			mListener.onError(getClass().getName() + ": null activity!", false);
		}
		return activity;
	}

	/**
	 * null by default, meaning the network offers no profile view.
	 */
	public Intent getProfileViewIntent(String userId) {
        return null;
    }

    public Intent getGroupViewIntent(String groupName) {
        return null;
    }

	public void onCreate(Bundle state) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle state) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String getName() {
		return mName;
	}

	protected abstract void makeRequest(RequestType type);

	protected String mName;
	protected Bitmap mImage;
	protected String mMessage;
    protected UserInfo mUser;
    /**
     * Writes mImage as a PNG temp file named with the prefix "poputchik" in the public pictures
     * folder. Any failure, including a null mImage, deletes the partial file and returns null; the
     * outer catch also swallows errors raised while getting the folder.
     */
    protected File getTemporaryFileForImage() {
        File file = null;
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        try {
            try {
                file = File.createTempFile("poputchik", ".png", new File(path));
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    if (!mImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        throw new IOException("Image compression failed");
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                if (file != null) {
                    file.delete();
                }
                file = null;
            }
        } catch (Throwable t) {
        }
        return file;
    }
}
