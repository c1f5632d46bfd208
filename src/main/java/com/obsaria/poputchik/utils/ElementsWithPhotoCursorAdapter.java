/*
 * Base cursor adapter for rows with photos, plus helpers that keep late image loads off recycled
 * views. createTag builds a tag from an item id and photo URI. The listener applies a load result
 * only when the view still carries, under tagKey, the tag value it was created with. So a row
 * reused for another item keeps its own image.
 */
package com.obsaria.poputchik.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;

import com.obsaria.poputchik.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public abstract class ElementsWithPhotoCursorAdapter extends ResourceCursorAdapter {

    public ElementsWithPhotoCursorAdapter(Context activity, int layout, Cursor cursor, boolean privateFlag) {
        super(activity, layout, cursor, privateFlag);
    }

    /**
     * Example: id 7 and URI "a.jpg" give "7a.jpg"; a null URI gives "7".
     */
    public static String createTag (int id, String photoUri) {
        return String.format ("%d%s", id, photoUri == null ? "" : photoUri);
    }

    public static class BaseItemImageLoadingListener extends SimpleImageLoadingListener {
        private int tagKey;
        private String tagValue;

        /**
         * Empty values are rejected because isInitialView never matches an empty view tag.
         */
        public BaseItemImageLoadingListener(int tagKey, String initialTagValue) {
            this.tagKey = tagKey;

            if (TextUtils.isEmpty(initialTagValue)) {
                throw new IllegalArgumentException("initial tag value is empty!");
            }
            this.tagValue = initialTagValue;
        }
        /**
         * Shows the default avatar while loading, if the view still belongs to this item.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (isInitialView(view)) {
                ((ImageView) view).setImageResource(R.drawable.avatar_default);
            }
        }

        /**
         * Falls back to the default avatar on failure, under the same tag check.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (isInitialView(view)) {
                ((ImageView) view).setImageResource(R.drawable.avatar_default);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (isInitialView(view)) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }

        /**
         * Matches only when the view's tag under tagKey is a non-empty CharSequence equal to
         * tagValue. A String tag compares correctly, while a tag of another type fails the cast.
         */
        private boolean isInitialView (View view) {
            if (view != null) {
                CharSequence tag = (CharSequence) view.getTag(tagKey);
                if (!TextUtils.isEmpty(tag) && tag.equals(tagValue)) {
                    return true;
                }
            }
            return false;
        }
    }
}
