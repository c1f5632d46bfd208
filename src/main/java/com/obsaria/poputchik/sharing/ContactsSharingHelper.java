/*
 * Lists device contacts that have a phone number or an email address, depending on the mode, and
 * opens an SMS or email composer to send the shared message to one chosen contact. SharingHelper
 * drives it through makeRequest. GET_FRIENDS queries the contacts provider on a background thread
 * and reports UserInfo entries with thumbnails to the listener. SEND_MESSAGE builds the send
 * intent from mUser and mMessage, and the other request types report an error.
 */
package com.obsaria.poputchik.sharing;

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
import android.text.TextUtils;

import com.obsaria.poputchik.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsSharingHelper extends SharingHelper {

    public static final int MODE_SMS = 0;
    public static final int MODE_EMAIL = 1;

    /**
     * Fixed at construction. MODE_SMS lists phone numbers and any other value lists email
     * addresses, while sending acts only for MODE_SMS or MODE_EMAIL.
     */
    private final int mMode;

    public ContactsSharingHelper(Activity activity, String name, int mode) {
        super(activity, name);
        mMode = mode;
    }

    @Override
    protected void makeRequest(RequestType type) {
        // A null activity skips the request without calling the listener.
        final Activity activity = getActivity(true);
        if(activity != null) switch (type) {
            case GET_FRIENDS:
                getFriendsList(activity);
                break;
            case SEND_MESSAGE:
                runSendIntent(activity);
                break;
            case GET_PROFILE:
            case PUBLISH:
                if(mListener != null) mListener.onError("Not implemented", false);
                break;
        }
    }

    private void getFriendsList(final Context context) {
        // The provider query and photo decoding run off the UI thread; onPostExecute hands the
        // list back on the UI thread.
        new AsyncTask<Void, Void, List<UserInfo>>() {
            @Override
            protected List<UserInfo> doInBackground(Void... params) {
                Uri uri;
                if(mMode == MODE_SMS) uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                else uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

                // Sorted by display name; a null cursor yields an empty list rather than an error.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
                List<UserInfo>list = new ArrayList<>();
                if(cursor != null) {
                    while (cursor.moveToNext()) {
                        String number;
                        if(mMode == MODE_SMS) number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        else number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        // Rows without a number or address are dropped, so a contact appears once
                        // per non-empty phone or email row.
                        if (!TextUtils.isEmpty(number)) {
                            long ID = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            Bitmap imageBytes = fetchThumbnailBytes(context, ID);
                            // The number or address doubles as the user id, which runSendIntent
                            // later puts into the sms or mailto URI.
                            list.add(new UserInfo(number, name, number, null, imageBytes, -1));
                        }
                    }
                    cursor.close();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<UserInfo> list) {
                if(mListener != null) mListener.onSuccess(list);
            }
        }.execute();
    }

    /**
     * Looks up the data row with the given id, reads its photo blob and decodes it. No row, a null
     * blob or an exception gives null, and the finally block closes the cursor.
     */
    public static Bitmap fetchThumbnailBytes(Context context, long id) {
        Uri person = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
        Cursor cursor = context.getContentResolver().query(person, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        try {
            if (!cursor.moveToFirst())
                return null;

            byte[] imageBytes = cursor.getBlob(0);
            if (imageBytes == null) return null;
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }
    }

    private void runSendIntent(Context context) {
        Intent sendIntent = null;
        String type = "";
        if(mMode == MODE_SMS) {
            sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mUser.mId, null));
            sendIntent.putExtra("sms_body", mMessage);
            type = context.getString(R.string.sharing_SMS);
        }
        else if(mMode == MODE_EMAIL) {
            sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mUser.mId, null));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Попутчик");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
            type = context.getString(R.string.sharing_Email);
        }

        // With neither mode there is no intent and nothing starts; otherwise a chooser titled with
        // the channel name lets the user pick the app.
        if(sendIntent != null) context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.social_send_invite, type)));
    }
}
