package com.obsaria.poputchik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.User_16;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Avatar view that use a fake ImageView for round image preloading and shows a gender avatar meanwhile.
 */
public class RoundAvatarView extends FrameLayout {

    private ImageView ivAvatar;
    private ImageView ivFakeAvatar;

    /**
     * Source of unique tags for directly set bitmaps. Each call takes the next value, so only the
     * newest call still matches the fake view's tag.
     */
    private int mFakeUriCount = 1000;

    public RoundAvatarView(Context context) {
        super(context);
        init();
    }

    public RoundAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_round_avatar_with_border, this);
        ivAvatar = (ImageView) findViewById(R.id.ivRAVAvatar);
        ivFakeAvatar = (ImageView) findViewById(R.id.ivRAVFakeAvatar);
    }

    /**
     * Load avatar image for given user
     *
     * @param user - needed to load image of the avatar
     */
    public void loadAvatarImageForUser(User_16 user) {
        if (user.getAvatarUrl().contains("drawable://")) {
            loadAvatarImageForUser(user.getAvatarUrl(), user.getGender());
        } else {
            loadAvatarImageForUser(User_16.getFullAvatarUrl(getContext(), user.getAvatarUrl()), user.getGender());
        }
    }

    /**
     * Load avatar image for given user, show gender avatar in case of empty avatar's url
     *
     * @param avatar - avatar's url to load an image
     * @param gender - needed to show appropriate gender avatar in case of empty avatar url
     */
    public void loadAvatarImageForUser(String avatar, final int gender) {
        // The tag records the latest request, including an empty one. Loads that finish for an
        // earlier URL then see a different tag and are dropped.
        ivFakeAvatar.setTag(avatar);
        if (TextUtils.isEmpty(avatar)) {
            setAvatarImage(getGenderAvatar(gender));
        } else {
            loadRoundedImage(avatar, gender);
        }
    }

    private void loadRoundedImage(String avatar, final int gender) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // The fake view only receives the downloaded bitmap. ivAvatar shows the gender placeholder
        // until a rounded copy is drawn into it.
        imageLoader.displayImage(avatar, ivFakeAvatar, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setAvatarImage(getGenderAvatar(gender));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setAvatarImage(getGenderAvatar(gender));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                String tag = (String) view.getTag();
                // Skip results for a request that has since been replaced.
                if (imageUri.equals(tag)) {
                    setRoundedImage(loadedImage, gender, imageUri);
                }
            }

            // A cancelled load leaves the placeholder in place.
            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * Set round image
     *
     * @param bitmap to set
     */
    public void setRoundedImage(Bitmap bitmap, int gender) {
        // Post-increment: the first call uses "1000", the next "1001".
        String tag = String.valueOf(mFakeUriCount++);
        ivFakeAvatar.setTag(tag);
        setAvatarImage(getGenderAvatar(gender));
        setRoundedImage(bitmap, gender, tag);
    }

    private void setRoundedImage(final Bitmap bitmap, final int gender, final String uri) {
        // uri is compared against the tag when the layout pass runs, so it must be non-null.
        if (uri == null) {
            throw new IllegalArgumentException("uri == null !!!");
        }
        if (bitmap != null) {
            ViewTreeObserver vto = ivFakeAvatar.getViewTreeObserver();
            // ivAvatar has no width before layout, and the corner radius is taken from that width.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver vto = ivFakeAvatar.getViewTreeObserver();
                    // The listener runs once and removes itself, whether or not it draws.
                    if (vto.isAlive()) {
                        vto.removeGlobalOnLayoutListener(this);
                    }
                    int width = ivAvatar.getWidth();
                    String tag = (String) ivFakeAvatar.getTag();
                    if (uri.equals(tag)) {
                        // With no width yet, nothing is drawn and the gender placeholder stays.
                        if (width == 0) {
                            return;
                        }
                        // Clearing the tag stops another pending listener for the same uri from
                        // drawing again.
                        ivFakeAvatar.setTag(null);
                        // The radius is half the width minus 1, e.g. a 100 px wide view gives 49.
                        RoundedBitmapDisplayer displayer = new RoundedBitmapDisplayer(width / 2 - 1);
                        displayer.display(bitmap, ivAvatar, null);
                    }
                }
            });
            // Forces a layout pass so the listener runs even when nothing else changes.
            ivFakeAvatar.requestLayout();
        } else {
            setAvatarImage(getGenderAvatar(gender));
        }
    }

    /**
     * Set an image resource to the real avatar ImageView.
     */
    public void setAvatarImage(int imageRes) {
        ivAvatar.setImageDrawable(getResources().getDrawable(imageRes));
    }

    /**
     * Get avatar depends on gender.
     * In case we don't know gender - we just show alien avatar.
     *
     * @param gender - int variable from {@link com.obsaria.poputchik.db.v16.User_16} constants
     * @return resource id of an image
     */
    private int getGenderAvatar(int gender) {
        int avatarRes;
        // 0 gives the men avatar, 1 the women avatar, and any other value the alien avatar.
        switch (gender) {
            case 0:
                avatarRes = R.drawable.avatar_men;
                break;
            case 1:
                avatarRes = R.drawable.avatar_women;
                break;
            default:
                avatarRes = R.drawable.avatar_alien;
                break;
        }
        return avatarRes;
    }

}
