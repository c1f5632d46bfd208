/*
 * Shows an event's picture and share text with buttons for four sharing services. Tapping a button
 * hands the text, a link string and the displayed bitmap to the hosting activity's SharingHelper
 * for that service. The dialog then closes when the helper reports success or error. The whole
 * view is built in onCreateView.
 */
package com.obsaria.poputchik.ui.dialogs;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Event;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.obsaria.poputchik.ui.sharing.TwitterSharingHelper;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.utils.fun.FunList;
import com.squareup.picasso.Picasso;

public class EventSharingDialog extends PBaseDialogFragment {
    public static final String ARG_EVENT = "event";

    /**
     * The event travels as an argument, and onCreateView reads it back from there.
     */
    public static PBaseDialogFragment newInstance(Event event) {
        return new EventSharingDialog().putArg(ARG_EVENT, event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Event event = getArg(ARG_EVENT, Event.class);
        View view = inflater.inflate(R.layout.dialog_event_sharing, container, false);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        final TextView text = (TextView) view.findViewById(R.id.text);
        DisplayMetrics m = getResources().getDisplayMetrics();
        // Sizes the image to a 16:9 box based on a ninth of the screen width. On a 1080 px wide
        // screen, part is 120, giving 1920 by 1080.
        int part = m.widthPixels / 9;
        Picasso.with(getActivity())
                .load(AvatarView.buildInternalPath(event.getImageUrl()))
                .resize(part * 16, part * 9)
                .centerCrop()
                .error(R.drawable.events_empty_view)
                .placeholder(R.drawable.events_empty_view)
                .into(icon);
        // The share text is the event name plus its tags joined with ", ".
        text.setText(getString(R.string.event_share_pattern, event.getName(), TextUtils.join(", ", event.getTags())));
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
        View vk = view.findViewById(R.id.tbShareVK);
        View fb = view.findViewById(R.id.tbShareFB);
        View tw = view.findViewById(R.id.tbShareTW);
        View gp = view.findViewById(R.id.tbShareGPlus);
        // second value of each pair is the sharing service id, 3 is Twitter
        for (final Pair<View, Integer> pair : FunList.newList(Pair.create(vk, 1), Pair.create(fb, 2), Pair.create(tw, 3), Pair.create(gp, 4))) {
            pair.first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For Twitter only, checks length before sharing. The text must stay at least
                    // two characters under 140, so a 139-character tweet gives overflow 1 and a
                    // toast instead of sharing.
                    if (pair.second == 3) {
                        int overflow = TwitterSharingHelper.getActualTweetLength(text.getText().toString(), true) - 140 + 2;
                        if (overflow > 0) {
                            Toast.makeText(getActivity(), getString(R.string.sharing_tweet_too_long, overflow), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Progress stays visible until the listener reports back.
                    progress.setVisibility(View.VISIBLE);
                    // The hosting activity must be a SharingEnabledActivity. It supplies the
                    // helper for the service id in pair.second.
                    final SharingEnabledActivity activity = (SharingEnabledActivity) getActivity();
                    SharingHelper helper = activity.getSharingHelper(pair.second);
                    // The bitmap comes from whatever drawable the ImageView holds at tap time,
                    // cast to BitmapDrawable.
                    helper.share(text.getText().toString(), getString(R.string.sharing_link), ((BitmapDrawable) icon.getDrawable()).getBitmap(), new SharingHelper.ShareListener() {
                        @Override
                        public void onSuccess(Object r) {
                            Toast.makeText(activity, R.string.successfully, Toast.LENGTH_SHORT).show();
                            // Uses dismissAllowingStateLoss because the callback may arrive after
                            // the activity saved its state, when plain dismiss throws.
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void onError(String message, boolean isSharing) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            dismissAllowingStateLoss();
                        }
                    });
                }
            });
        }
        return view;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Supplies no content view, since onCreateView is overridden directly.
        return null;
    }
}
