/*
 * Image-loading listener for list rows whose ImageView may be recycled: it only touches a view
 * whose tag under tagKey still equals the tag given at construction, so a late result for a reused
 * row is ignored. While loading, on failure or on a null bitmap, it shows the default picture as
 * the background under the mask image. On success it scales the bitmap to the default size and
 * sets it as the background, with the mask drawn on top.
 */
package com.obsaria.poputchik.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class BaseItemImageLoadingListener extends SimpleImageLoadingListener {

	private int tagKey;
	private String tagValue;

	private int maskDrawableId;
	private int imageDefaultDrawableId;

	private int defaultWidth;
	private int defaultHeight;

	public BaseItemImageLoadingListener(int viewTagId, String initialTag, int imageDefaultDrawableId,
	        int maskDrawableId, int defaultWidth, int defaultHeight) {

		tagKey = viewTagId;

		// An empty initial tag is rejected because isInitialView never treats an empty view tag as
		// a match.
		if (TextUtils.isEmpty(initialTag))
			throw new IllegalArgumentException("initial tag value is empty!");

		tagValue = initialTag;

		this.imageDefaultDrawableId = imageDefaultDrawableId;
		this.maskDrawableId = maskDrawableId;

		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (isInitialView(view)) {
			ImageView imageView = (ImageView) view;

			setDefaultImage(imageView);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		if (isInitialView(view)) {
			ImageView imageView = (ImageView) view;

			setDefaultImage(imageView);
		}
	}

	private void setDefaultImage(ImageView imageView) {
		imageView.setImageResource(maskDrawableId);

		imageView.setBackgroundResource(imageDefaultDrawableId);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (isInitialView(view)) {
			ImageView imageView = (ImageView) view;

			if (loadedImage == null) {
				setDefaultImage(imageView);
			} else {

				imageView.setImageResource(maskDrawableId);

				// Scaling goes to the fixed default size and ignores aspect ratio; a 400x300
				// bitmap with defaults 100x100 becomes 100x100.
				loadedImage = Bitmap.createScaledBitmap(loadedImage, defaultWidth, defaultHeight, true);

				@SuppressWarnings("deprecation")
				BitmapDrawable drawable = new BitmapDrawable(loadedImage);

				imageView.setBackgroundDrawable(drawable);
			}
		}
	}

	protected boolean isInitialView(View view) {
		if (view != null) {
			CharSequence tag = (CharSequence) view.getTag(tagKey);

			if (!TextUtils.isEmpty(tag) && tag.equals(tagValue))
				return true;
		}

		return false;
	}
}
