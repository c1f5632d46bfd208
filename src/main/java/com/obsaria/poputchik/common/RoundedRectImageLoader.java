/*
 * Shows images in ImageViews through Universal Image Loader with rounded corners, caching them in
 * memory and on disc. One default drawable serves for an empty URI, a failure and the loading
 * stub. The options are built on the first displayImage call, from that view's context, and reused
 * for every later call.
 */
package com.obsaria.poputchik.common;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class RoundedRectImageLoader {

	private SimpleImageLoadingListener listener = new SimpleImageLoadingListener();
	private DisplayImageOptions mImageOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private int mDefaultImageId;
	private int mCornerRadiysDimenId;

	public RoundedRectImageLoader(int defaultImageId, int cornerRadiysDimenId) {
		super();
		this.mDefaultImageId = defaultImageId;
		this.mCornerRadiysDimenId = cornerRadiysDimenId;
	}

	private DisplayImageOptions getOptions(Context context) {
		// The corner radius comes from a dimension resource in pixels and is truncated to an int;
		// for example, 8.75 becomes 8.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(mDefaultImageId)
				.showImageOnFail(mDefaultImageId)
				.showStubImage(mDefaultImageId)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer((int)context.getResources().getDimension(mCornerRadiysDimenId)))
				.build();
	}

	public void displayImage(Uri imageUri, ImageView iv) {
		// Built once, so later calls keep the radius resolved from the first view's resources.
		if (mImageOptions == null) mImageOptions = getOptions(iv.getContext());
		// imageUri must not be null, since its toString is called.
		mImageLoader.displayImage(imageUri.toString(), iv, mImageOptions, listener);
	}
}
