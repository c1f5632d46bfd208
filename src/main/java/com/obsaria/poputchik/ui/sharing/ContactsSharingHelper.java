/*
 * Lists phone or email contacts and opens an SMS or mail composer for one of them, as a
 * contacts-backed sharing channel. makeRequest sends GET_FRIENDS to a background contacts query
 * whose UserInfo list reaches mListener on the UI thread, and SEND_MESSAGE to a chooser built from
 * mUser and mMessage. PUBLISH and GET_USER_ID are answered with an error. The mode fixed in the
 * constructor selects both the content URI queried and the intent built, so one instance serves
 * one channel.
 */
package com.obsaria.poputchik.ui.sharing;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.obsaria.poputchik.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsSharingHelper extends SharingHelper {

	/**
	 * Values for the mode argument. Any other value, say 2, makes getFriendsList query email rows,
	 * because only MODE_SMS picks phones, and makes runSendIntent start nothing.
	 */
	public static final int MODE_SMS = 0;
	public static final int MODE_EMAIL = 1;
	private final int mMode;

	public ContactsSharingHelper(Activity hostActivity, String attributionId, int mode) {
		super(hostActivity, attributionId);
		mMode = mode;
	}

	@Override
	protected void makeRequest(RequestType type) {
		// When no activity comes back the request is dropped and the listener gets no callback.
		Activity activity = getActivity(true);
		if (activity != null) {
			switch (type) {
			case PUBLISH:
			case GET_USER_ID:
				// These two request types are refused through the listener, with
				// authorizationError set to false.
				if (mListener != null)
					mListener.onError("Not implemented", false);
				break;
			case GET_FRIENDS:
				getFriendsList(activity);
				break;
			case SEND_MESSAGE:
				runSendIntent(activity);
				break;
			default:
				break;
			}
		}
	}

	private void getFriendsList(final Context context) {
		// The provider query runs in doInBackground, off the main thread, and onPostExecute
		// delivers the list back on the UI thread.
		new AsyncTask<Void, Void, List<UserInfo>>() {
			@Override
			protected List<UserInfo> doInBackground(Void... params) {
				Uri uri = mMode == MODE_SMS ? Phone.CONTENT_URI : Email.CONTENT_URI;
				// A null projection returns every column, so the loop can read the number or
				// address, photo id and display name. Rows come back sorted by display name.
				Cursor cursor = context.getContentResolver().query(uri, null, null, null, Phone.DISPLAY_NAME);
				List<UserInfo> result = new ArrayList<>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String ID = mMode == MODE_SMS ? cursor.getString(cursor.getColumnIndex(Phone.NUMBER)) : cursor
								.getString(cursor.getColumnIndex(Email.DATA));
						// Rows with an empty number or address are skipped, so every entry has a
						// usable recipient id. A contact with two numbers yields two entries.
						if (!TextUtils.isEmpty(ID)) {
							long thumbID = cursor.getInt(cursor.getColumnIndex(Phone.PHOTO_ID));
							String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
							// One extra provider query runs per kept row to load its thumbnail.
							Bitmap bm = fetchThumbnailBytes(context, thumbID);
							// Only the id and display name are set; gender is -1 and the remaining
							// fields are null.
							UserInfo info = new UserInfo(ID, null, null, null, name, null, null, -1);

							info.mPhoto = bm;
							result.add(info);
						}
					}
					cursor.close();
				}
				return result;
			}

			protected void onPostExecute(List<UserInfo> result) {
				if (mListener != null)
					mListener.onSuccess(result);
			};
		}.execute();

	}

	/**
	 * Reads the Photo.PHOTO blob of the Data row whose id is thumbnailId and decodes it. It
	 * returns null when there is no row or no blob, or after an exception, which is logged. The
	 * cursor is closed in finally on every path.
	 */
	public static Bitmap fetchThumbnailBytes(Context context, long thumbnailId) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, thumbnailId);
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				byte[] thumbnailBytes = cursor.getBlob(0);

				if (thumbnailBytes != null) {
					// decodeByteArray itself returns null for bytes it cannot decode, so callers
					// can still get null here.
					Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length, null);
					return bitmap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return null;
	}

	private void runSendIntent(Context context) {

		Intent sendIntent = null;
		String title = "";

		if (mMode == MODE_SMS) {
			// The recipient number is mUser.mId inside an sms: URI, and the text travels in the
			// "sms_body" extra.
			sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mUser.mId, null));
			sendIntent.putExtra("sms_body", mMessage);
			title = context.getString(R.string.sharing_SMS);
		} else if (mMode == MODE_EMAIL) {
			// ACTION_SENDTO with a mailto: URI limits the chooser to mail apps. The subject is a
			// fixed string and the body is mMessage.
			sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mUser.mId, null));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Попутчик");
			sendIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
			title = context.getString(R.string.sharing_Email);
		}

		// The chooser title is social_send_invite formatted with the channel name chosen above.
		if (sendIntent != null)
			context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.social_send_invite, title)));
	}
}
