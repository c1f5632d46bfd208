/*
 * Shows an avatar as an oval image loaded from a remote URI with Picasso. The border is blue for
 * clickable avatars and transparent otherwise. Clickability and the target size are read from XML
 * at construction, and the size stays fixed after that. loadExternalAvatar sets clickability,
 * border and transformation again before each load. It also stores the URI, which hasAvatar and
 * getAvatarUrl report until deleteAvatar clears it.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obsaria.poputchik.R;
import com.makeramen.RoundedImageView;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class PRoundedImageView extends RoundedImageView {
    private Uri     mAvatarUrl;
    private int     mWidth;
    private int     mHeight;
    private boolean mClickable;
    private Transformation mTransformation;

    public PRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public PRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(final Context context, final AttributeSet attrs) {
        // Indices follow this array's order: 0 is the clickable flag, 1 the layout width and 2 the
        // layout height.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
            new int[] {
                R.attr.clickable_avatar,
                android.R.attr.layout_width,
                android.R.attr.layout_height
            });

        try {
            mClickable = attributes.getBoolean(0, false);
            // Falls back to the big avatar size when the width or height is not given; these
            // values become Picasso's resize target.
            mWidth = attributes.getDimensionPixelSize(1, context.getResources().getDimensionPixelSize(R.dimen.common_avatar_size_big));
            mHeight = attributes.getDimensionPixelSize(2, context.getResources().getDimensionPixelSize(R.dimen.common_avatar_size_big));
            mTransformation = getTransformation(getContext(), mClickable);
        } finally {
            attributes.recycle();
        }
    }

    static protected Transformation getTransformation(final Context ctx, final boolean clickable) {
        // Each call builds a new oval centre-crop transformation; clickable selects the blue
        // border colour and otherwise a transparent one.
        return new RoundedTransformationBuilder()
            .borderColor(ctx.getResources().getColor(clickable ? R.color.blue : R.color.transparent))
            .borderWidth(ctx.getResources().getDimension(R.dimen.common_avatar_border))
            .oval(true)
            .scaleType(ImageView.ScaleType.CENTER_CROP).build();
    }

    protected void setTransformation(final Transformation transformation) {
        mTransformation = transformation;
    }

    public void loadExternalAvatar(final Uri uri, final int placeholder, final boolean clickable) {
        mClickable = clickable;
        Resources rs = getContext().getResources();
        // The view's own border uses common_line_size, while the Picasso transformation draws its
        // border with common_avatar_border.
        setBorderWidth(rs.getDimension(R.dimen.common_line_size));
        setBorderColor(rs.getColor(mClickable ? R.color.blue : R.color.transparent));
        setTransformation(getTransformation(getContext(), clickable));

        // The URI is stored before the load starts, so hasAvatar is true even if the load fails
        // and the error placeholder is shown.
        mAvatarUrl = uri;
        Picasso.with(getContext())
                .load(uri)
                .transform(mTransformation)
                .placeholder(placeholder)
                .centerCrop()
                .resize(mWidth, mHeight)
                .error(placeholder)
                .into(this);
    }

    public boolean hasAvatar() {
        return (mAvatarUrl != null);
    }

    public Uri getAvatarUrl() {
        return mAvatarUrl;
    }

    public void deleteAvatar(int placeholder) {
        mAvatarUrl = null;
        // Cancelling the pending request stops a late result from replacing the placeholder set
        // next.
        Picasso.with(getContext()).cancelRequest(this);
        setImageResource(placeholder);
    }

    static public String buildInternalPath(String userAvatar) {
        // Joins the image host and the relative path with one slash; the host comes from the
        // poputchik.image_host system property when it is set, otherwise from the default.
        return String.format("%s/%s", System.getProperty("poputchik.image_host", "http://backend.example:80"), userAvatar);
    }

    public boolean isClickableAvatar() {
        return mClickable;
    }
}
