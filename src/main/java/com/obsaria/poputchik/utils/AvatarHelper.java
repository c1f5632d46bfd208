package com.obsaria.poputchik.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an avatar picture from the gallery or the camera. The host starts the pick with
 * intentPicGallery or intentPicPhoto_ and hands its onActivityResult to onActivityResult, which
 * reports the picture to the Callback.
 */
public class AvatarHelper {

	public interface Callback {
		void onAvatarLoaded(Bitmap bm);

		void onAvatarError();

		void onAvatarError(String message);

		void onAvatarCancelled();
	}

	private static final int REQUEST_GALLERY = 0x3a1;
	private static final int REQUEST_PHOTO = 0x3a2;

	private AvatarHelper() {
	}

	private static Intent galleryIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	public static void intentPicGallery(Activity activity) {
		activity.startActivityForResult(galleryIntent(), REQUEST_GALLERY);
	}

	public static void intentPicGallery(Fragment fragment) {
		fragment.startActivityForResult(galleryIntent(), REQUEST_GALLERY);
	}

	/**
	 * Starts the camera; the callback hears of an error when no camera application is there.
	 */
	public static void intentPicPhoto_(Activity activity, Callback cb) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivityForResult(intent, REQUEST_PHOTO);
		} else {
			cb.onAvatarError();
		}
	}

	public static void intentPicPhoto_(Fragment fragment, Callback cb) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
			fragment.startActivityForResult(intent, REQUEST_PHOTO);
		} else {
			cb.onAvatarError();
		}
	}

	/**
	 * Returns false when the request is not one of these picks. Otherwise it reads the picture (the
	 * chosen gallery image, or the camera's thumbnail) and reports it, an error or the cancel to
	 * the callback.
	 */
	public static boolean onActivityResult(Activity activity, Callback cb, int requestCode,
			int resultCode, Intent intent) {
		if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_PHOTO) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || intent == null) {
			cb.onAvatarCancelled();
			return true;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_GALLERY) {
			if (intent.getData() != null) {
				try {
					InputStream in = activity.getContentResolver().openInputStream(intent.getData());
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					cb.onAvatarError(e.getMessage());
					return true;
				}
			}
		} else {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				bitmap = (Bitmap) extras.get("data");
			}
		}
		if (bitmap != null) {
			cb.onAvatarLoaded(bitmap);
		} else {
			cb.onAvatarError();
		}
		return true;
	}
}
