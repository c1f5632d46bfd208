/*
 * ArrayAdapter base with two helpers for filling an ImageView. handleResourceDrawable shows a
 * bundled drawable named by a string. loadByUrl fetches a remote image through Universal Image
 * Loader. A caller can try the resource path first and fall back to the URL when it returns false.
 */
package com.obsaria.poputchik.view.list;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.BaseItemImageLoadingListener;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AsyncImageLoadingAdapter<T> extends ArrayAdapter<T> {

    public AsyncImageLoadingAdapter(Context context, List<T> items) {
        super(context, -1, items);
    }

    /**
     * The name must be fully qualified, such as "pkg:drawable/name", because getIdentifier gets
     * null type and package. It returns false when the name lacks ":drawable/" or resolves to id
     * 0. On success the mask becomes the foreground image and the named drawable the background.
     */
    protected boolean handleResourceDrawable(String drawableName, int drawableMask, ImageView iv) {
        if (drawableName != null && drawableName.contains(":drawable/")) {
            // это статическая картинка в ресурсах и ее нужно загрузить там
            int drawableResourceId = getContext().getResources().getIdentifier(drawableName, null, null);
            if (drawableResourceId != 0) {
                iv.setImageResource(drawableMask);
                iv.setBackgroundResource(drawableResourceId);
                return true;
            }
        }
        return false;
    }

    protected void loadByUrl(String avaUrl, String tag, ImageView avatarView, int defaultImage, int imageMask) {
        final Context context = getContext();

        // The raw avaUrl is first turned into a full address by ProfileUtils.userAvatarUrl.
        final String userAvatarUrl = ProfileUtils.userAvatarUrl(context, avaUrl);
        BaseItemImageLoadingListener listener = new BaseItemImageLoadingListener(R.integer.image_tag, tag, defaultImage, imageMask,
                    context.getResources().getDimensionPixelSize(R.dimen.request_screen_avatar_width),
                    context.getResources().getDimensionPixelSize(R.dimen.request_screen_avatar_height));
        // The tag is stored on the view under the same R.integer.image_tag key that was handed to
        // the listener.
        avatarView.setTag(R.integer.image_tag, tag);
        ImageLoader.getInstance().displayImage(userAvatarUrl, avatarView, listener);
    }
}
