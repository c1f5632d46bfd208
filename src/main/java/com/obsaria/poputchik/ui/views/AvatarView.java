/*
 * Round user avatar that chooses a gender-specific default drawable and passes loading to the
 * PRoundedImageView parent. An empty path shows the default at once. The internal-path overloads
 * turn a stored path into a full location with buildInternalPath and then take the external-URL
 * path. The gender of the last Uri load is kept so that deleteUserAvatar can fall back to the
 * matching default.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.User;

public class AvatarView extends PRoundedImageView {
    
    /**
     * Stays -1 until a Uri load sets it, so deleteUserAvatar then picks the alien default.
     * setBitmap and the empty-URL branch do not update it.
     */
    private int mGender = -1;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadExternalUserAvatar(Uri externalUri, int gender, boolean isClickable) {
        mGender = gender;
        loadExternalAvatar(externalUri, getDefaultUserAvatar(gender), isClickable);
    }

    /**
     * Forces a square by passing the smaller spec for both dimensions. For example, a 200x120 spec
     * measures as 120x120. Only the sizes are compared, not the spec modes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSize < heightSize) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A null or empty URL shows the default drawable directly, without calling the parent loader.
     */
    public void loadExternalUserAvatar(String externalUrl, int gender, boolean isClickable) {
        if (!TextUtils.isEmpty(externalUrl)) {
            loadExternalUserAvatar(Uri.parse(externalUrl), gender, isClickable);
        } else {
            int defaultAvatar = getDefaultUserAvatar(gender);
            setImageResource(defaultAvatar);
        }
    }

    public void loadInternalUserAvatar(User user) {
        loadInternalUserAvatar(user.getAvatarUrl(), user.getGender(), isClickableAvatar());
    }

    public void loadInternalUserAvatar(User user, boolean isClickable) {
        loadInternalUserAvatar(user.getAvatarUrl(), user.getGender(), isClickable);
    }

    public void loadInternalUserAvatar(String internalPath, int gender) {
        // An empty path becomes "", so the next call takes the default-drawable branch instead of
        // building a path.
        String filename = TextUtils.isEmpty(internalPath) ? "" : buildInternalPath(internalPath);
        loadExternalUserAvatar(filename, gender, isClickableAvatar());
    }

    public void loadInternalUserAvatar(String internalPath, int gender, boolean isClickable) {
        String filename = TextUtils.isEmpty(internalPath) ? "" : buildInternalPath(internalPath);
        loadExternalUserAvatar(filename, gender, isClickable);
    }

    public void setBitmap(Bitmap bitmap, int gender) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            int defaultAvatar = getDefaultUserAvatar(gender);
            setImageResource(defaultAvatar);
        }
        // Applied after both branches, so a default drawable is also shown as an oval.
        setOval(true);
    }

    public void deleteUserAvatar() {
        super.deleteAvatar(getDefaultUserAvatar(mGender));
    }

    // 0 is male, 1 is female, anything else is unspecified
    public static int getDefaultUserAvatar(int gender) {
        return gender == 0 ? R.drawable.avatar_130px_man
                : gender == 1 ? R.drawable.avatar_130px_woman
                : R.drawable.avatar_130px_alien;
    }

}
