/*
 * Round event avatar that loads the event's stored avatar path through buildInternalPath and falls
 * back to the alien drawable.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Event;

public class EventAvatarView extends PRoundedImageView {

    public EventAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The avatar URL is not checked for emptiness here. EventPreview calls this only when the URL
     * is non-empty.
     */
    public void loadEventAvatar(Event event) {
        Uri uri =  Uri.parse(buildInternalPath(event.getAvatarUrl()));
        loadExternalAvatar(uri, R.drawable.avatar_130px_alien, isClickableAvatar());
    }

}
