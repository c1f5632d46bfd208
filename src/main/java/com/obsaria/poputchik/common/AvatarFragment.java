/*
 * Shows a round avatar that opens a photo menu on tap, lets the user take a camera photo, pick one
 * from the gallery or delete the current avatar, and tracks whether the avatar was replaced or
 * removed. Camera and gallery choices leave through startActivityForResult and return in
 * onActivityResult, which passes the image uri to setAvatar. setAvatar decodes a centred,
 * EXIF-rotated square bitmap and keeps the new uri only when decoding succeeds. The host screen
 * reads isNewAvatar, isDeleteAvatar and hasAvatar, and AvatarChangeListener tells it of each
 * change.
 */
package com.obsaria.poputchik.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obsaria.poputchik.InnerFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.dialogs.SimpleListDialog;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.RoundAvatarView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AvatarFragment extends InnerFragment {

    /**
     * Returns whether any activity can handle the intent, so callers can show a toast instead of
     * starting an intent that nothing handles, which would throw ActivityNotFoundException.
     */
    private static boolean canResolveIntent(Context applicationContext, Intent intent) {
        Utils.notNull(applicationContext, intent);
        ComponentName componentName = intent.resolveActivity(applicationContext.getPackageManager());
        return componentName != null;
    }

    /**
     * Target length in pixels for the longer side, used to choose the decode sample size in
     * getSquareBitmap.
     */
    private static final float MAX_SIDE = 275f;
    private RoundAvatarView mAvatarView;
    /**
     * Current avatar location: null means none was set, and deleteAvatar stores the parsed empty
     * uri, which hasAvatar also treats as no avatar.
     */
    private Uri avatarUri;
    /**
     * Stays -1 until a gender is given, and is passed to the avatar view with every load.
     */
    private int mGender = -1;
    /**
     * Only setAvatar sets this to true, and only deleteAvatar sets mIsDeleteAvatar to true; each
     * of them clears the other flag, so at most one of the two is ever true.
     */
    private boolean mIsNewAvatar;
    private boolean mIsDeleteAvatar;
    /**
     * File uri given to the camera as its output target and read back when the TAKE_PHOTO result
     * arrives; it is null if the file could not be created.
     */
    private Uri mTakenPhotoUri;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
     */
    public static final int SELECT_PHOTO = 100;
    public static final int TAKE_PHOTO = 200;
    private AvatarChangeListener mAvatarChangeListener;

    public interface AvatarChangeListener {
        void onAvatarChanged();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is built in code rather than inflated, and a tap anywhere on it opens the photo
        // menu.
        mAvatarView = new RoundAvatarView(getActivity());
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        return mAvatarView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the avatar stored by setupFragment, which may have run before this view existed.
        if(mAvatarView != null)
            mAvatarView.loadAvatarImageForUser(avatarUri != null ? avatarUri.toString() : null, mGender);
    }

    /**
     * The uri is applied before the listener is stored, so the new listener is not told about this
     * first value.
     */
    public void setupFragment(Uri avatarUri, int gender, AvatarChangeListener listener){
        setAvatarUri(avatarUri, gender);
        mAvatarChangeListener = listener;
    }

    public void setGender(int gender){
        mGender = gender;
        // Reloads only when there is no avatar; an existing avatar image is left as it is.
        if(mAvatarView != null && !hasAvatar()) {
            mAvatarView.loadAvatarImageForUser(avatarUri != null ? avatarUri.toString() : null, mGender);
        }
    }

    /**
     * Stores the uri without decoding it and without touching the new or delete flags, so a value
     * set this way does not count as a change.
     */
    private void setAvatarUri(Uri uri, int gender){
        avatarUri = uri;
        mGender = gender;
        if(mAvatarView != null)
            mAvatarView.loadAvatarImageForUser(uri != null ? uri.toString() : null, mGender);

        if(mAvatarChangeListener != null)
            mAvatarChangeListener.onAvatarChanged();
    }

    /**
     * avatarUri is swapped in first because getSquareBitmap decodes from that field. On failure
     * the previous uri is put back and an error toast is shown, and the flags, the view and the
     * listener are left untouched.
     */
    private void setAvatar(Uri uri, int gender){
        Uri previousUri = avatarUri;
        avatarUri = uri;
        Bitmap bitmap = getSquareBitmap();
        if(bitmap == null){
            avatarUri = previousUri;
            Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
            return;
        }
        mIsNewAvatar = true;
        mIsDeleteAvatar = false;
        mGender = gender;
        mAvatarView.setRoundedImage(bitmap, mGender);

        if(mAvatarChangeListener != null)
            mAvatarChangeListener.onAvatarChanged();
    }

    public boolean isNewAvatar() {
        return mIsNewAvatar;
    }

    public boolean isDeleteAvatar() {
        return mIsDeleteAvatar;
    }

    public boolean isAvatarChanged(){
        return (isNewAvatar() || isDeleteAvatar());
    }

    /**
     * False both before any uri is set and after deleteAvatar.
     */
    public boolean hasAvatar(){
        return avatarUri != null && !avatarUri.equals(Uri.parse(""));
    }

    private void showDialog(){
        final Activity ctx = getActivity();
        // The delete entry is offered only when there is an avatar to delete.
        String[] strArr = hasAvatar() ?
                new String[] {
                    ctx.getString(R.string.profile_edit_screen_photo_dlg_take_picture),
                    ctx.getString(R.string.profile_edit_screen_photo_dlg_choose_from_gallery),
                    ctx.getString(R.string.profile_edit_screen_photo_dlg_delete_avatar),
                    ctx.getString(R.string.common_cancel)}
            : new String[] {
                    ctx.getString(R.string.profile_edit_screen_photo_dlg_take_picture),
                    ctx.getString(R.string.profile_edit_screen_photo_dlg_choose_from_gallery),
                    ctx.getString(R.string.common_cancel)};

        showDialog(SimpleListDialog.newInstance(getString(R.string.photography), strArr,
                new SimpleListDialog.SimpleListDialogListener() {

                    @Override
                    public void onItemClicked(DialogFragment dialog, int position, String itemText) {
                        switch (position) {
                            case 0: // take photo
                                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Resolve Intent
                                if (canResolveIntent(ctx, takePicture)) {
                                    // If the file cannot be created, the uri is cleared and an error is shown.
                                    try {
                                        // The camera writes the full photo into this file instead
                                        // of returning it in the result intent.
                                        mTakenPhotoUri = createImageFile();
                                    } catch (IOException e) {
                                        mTakenPhotoUri = null;
                                        Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
                                    }
                                    if (mTakenPhotoUri != null) {
                                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mTakenPhotoUri);
                                        startActivityForResult(takePicture, TAKE_PHOTO);
                                    }
                                }
                                else
                                    Toast.makeText(getActivity(), "Can't Resolve Intent", Toast.LENGTH_LONG).show();
                                break;

                            case 1: // choose existing photo from gallery
                                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                                pickPhoto.setType("image/*");
                                // Add Extra for LOCAL_ONLY
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                }
                                if (canResolveIntent(ctx, pickPhoto))
                                    startActivityForResult(pickPhoto, SELECT_PHOTO);
                                else
                                    Toast.makeText(getActivity(), "Can't Resolve Intent", Toast.LENGTH_LONG).show();
                                break;

                            case 2: // delete avatar
                                deleteAvatar();
                                break;
                        }
                        // The menu is closed after every choice, including choices that only show
                        // a toast.
                        dialog.dismiss();
                    }
                }));

    }

    private Uri createImageFile() throws IOException {
        // createTempFile adds its own unique characters between the timestamp prefix and the .jpg
        // suffix, so two photos taken in the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return Uri.fromFile(image);
    }

    /**
     * Records the removal in the flags and does not remove anything itself; the host learns of it
     * through isDeleteAvatar and the listener.
     */
    public void deleteAvatar(){
        avatarUri = Uri.parse("");
        mIsDeleteAvatar = true;
        mIsNewAvatar = false;

        if(mAvatarView != null)
            mAvatarView.loadAvatarImageForUser(null, mGender);

        if(mAvatarChangeListener != null)
            mAvatarChangeListener.onAvatarChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, such as backing out of the camera or the gallery, shows the
        // cancel text as a toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PHOTO) {
                if(data.getData() != null) {
                    // The picked uri is turned into a file uri, because getSquareBitmap and
                    // ExifInterface read from avatarUri.getPath().
                    if(getGalleryPath(data.getData()) != null){
                        // setAvatar sets the flags after decoding, before the listener sees the new state.
                        setAvatar(getGalleryPath(data.getData()), mGender);
                    }
                    else
                        Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
            }
            else if(requestCode == TAKE_PHOTO) {
                if(mTakenPhotoUri != null) {
                    setAvatar(mTakenPhotoUri, mGender);
                }
                else
                    Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getActivity(),R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
            }
        }
        else
            Toast.makeText(getActivity(), R.string.common_cancel, Toast.LENGTH_LONG).show();
    }

    private Uri getGalleryPath(Uri uri){
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        return path == null ? null : Uri.parse("file://" + path);
    }

    public Bitmap getSquareBitmap() {
        Bitmap squaredBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(avatarUri.getPath(), options);
            int imageHeight = options.outWidth;
            int imageWidth = options.outHeight;
            // max is the longer side, whichever dimension that is.
            int max = (imageHeight > imageWidth) ? imageHeight : imageWidth;
            float ratio = MAX_SIDE / max;

            BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
            // For example, a longest side of 1100 gives a ratio of 0.25 and a sample size of 4, so
            // about 275 pixels are decoded on that side. An image already under 275 gives a value
            // below 1, and BitmapFactory treats that as 1.
            resizeOptions.inSampleSize =(int) (1 / ratio);

            Bitmap bmp = BitmapFactory.decodeFile(avatarUri.getPath(), resizeOptions);
            int newWidth = bmp.getWidth();
            int newHeight = bmp.getHeight();
            // Crops the centred square whose side is the shorter side: a 1000x750 decode gives a
            // 750 square starting at x 125, y 0.
            int squareSide = (newWidth < newHeight) ? newWidth : newHeight;

            ExifInterface ei = new ExifInterface(avatarUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            int rotation = 0;

            // Only the three plain rotations are mapped; any other EXIF orientation, such as a
            // mirrored one, leaves the image unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
                rotation = 90;
            }else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            }else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Cropping and rotation happen in one createBitmap call, and filter=true smooths the
            // rotated pixels.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, (newWidth - squareSide) / 2, (newHeight - squareSide) / 2, squareSide, squareSide, matrix, true);

            squaredBitmap = rotatedBitmap;
        }catch(Exception e){
            squaredBitmap = null;
        }
        return squaredBitmap;
    }
}
