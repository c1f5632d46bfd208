/*
 * Preview card for one event. init inflates the event_preview layout and caches its text and
 * avatar views, and bindEvent fills them from an Event: avatar, name, formatted start time, member
 * count, address and message count. bindEvent can be called again to show another event.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Event;

import java.text.SimpleDateFormat;

public class EventPreview extends FrameLayout {

    private EventAvatarView mAvatar;
    private TextView mName;
    private TextView mTime;
    private TextView mMembers;
    private TextView mAddress;
    private TextView mMessagesCounter;

    public EventPreview(Context context) {
        super(context);
        init(context);
    }

    public EventPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EventPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        inflate(ctx, R.layout.event_preview, this);

        mAvatar = (EventAvatarView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.name);
        mTime = (TextView) findViewById(R.id.time);
        mMembers = (TextView) findViewById(R.id.members);
        mAddress = (TextView) findViewById(R.id.address);
        mMessagesCounter = (TextView) findViewById(R.id.messages_counter);
    }

    public void bindEvent(Event event) {
        // With no avatar URL the avatar view is left as it is, and no default image is loaded
        // here.
        if (!TextUtils.isEmpty(event.getAvatarUrl())) {
            mAvatar.loadEventAvatar(event);
        }
        mName.setText(event.getName());
        // The date pattern comes from a string resource, and the formatter uses the device's
        // default locale. A new formatter is created on every bind.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                getContext().getString(R.string.event_short_time_pattern));
        String time = dateFormat.format(event.getStartTime());
        mTime.setText(time);

        // The member count is inserted into the members_pattern format string.
        mMembers.setText(getContext().getString(R.string.members_pattern, event.getMembersCount()));
        mAddress.setText(event.getAddress());

        mMessagesCounter.setText(String.valueOf(event.getMessagesCount()));
    }
}
