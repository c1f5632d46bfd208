/*
 * A zebra-style list adapter that shows each notification with either a type icon or the sender's
 * avatar, a readable timestamp and a message. newView inflates a row and attaches a holder to it
 * as its tag. bindView lets the base class style the row first, then reads that holder back and
 * fills it from the item at that position. The notification's type id chooses the icon. For one
 * type and category, the user name is added to the message text.
 */
package com.obsaria.poputchik.ui.notifications;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Notification;
import com.obsaria.poputchik.ui.common.ZebraAdapter;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.utils.Utils;

public class NotificationsAdapter extends ZebraAdapter<Notification> {

    public NotificationsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(int position, View v) {
        super.bindView(position, v);

        // Rows must come from newView, because the holder is read back from the tag set there.
        NotificationViewHolder holder = (NotificationViewHolder) v.getTag();
        holder.setData(getContext(), getItem(position));
    }

    @Override
    protected int getBackgroundResource(int pos) {
        // Each row takes the base class's blue corner background for its position.
        return getBlueCornerBackgroundResource(pos);
    }

    @Override
    protected View newView(int pos) {
        View v = View.inflate(getContext(), R.layout.list_item_notification, null);
        v.setTag(new NotificationViewHolder(v));

        return v;
    }

    private static class NotificationViewHolder {
        public final ImageView ivIcon;
        public final AvatarView vAvatar;
        public final TextView tvDateTime;
        public final TextView tvContent;

        public NotificationViewHolder(View v) {
            ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
            vAvatar = (AvatarView)v.findViewById(R.id.vAvatar);
            tvDateTime = (TextView)v.findViewById(R.id.tvDateTime);
            tvContent = (TextView)v.findViewById(R.id.tvContent);
        }

        public void setData(Context ctx, Notification notification) {
            int iconRes = getIconResource(notification);

            // A resource of 0 means no icon. Type 13 shows the avatar from the notification's
            // avatar URL and hides the icon, and every other type does the reverse.
            if (iconRes != 0) {
                ivIcon.setImageResource(iconRes);
                ivIcon.setVisibility(View.VISIBLE);
                vAvatar.setVisibility(View.GONE);
            } else {
                vAvatar.loadInternalUserAvatar(notification.getAvatarUrl(), -1);
                vAvatar.setVisibility(View.VISIBLE);
                ivIcon.setVisibility(View.GONE);
            }

            tvDateTime.setText(Utils.getNiceDateText(ctx, notification.getCreatedAt()));
            tvContent.setText(getMessage(notification));
        }

        private int getIconResource(Notification notification) {
            int iconRes;

            // Maps type ids to icons: type 2 gives notif_check, and 14 and 17 give notif_info. An
            // unlisted type such as 7 falls through to notif_logo.
            switch (notification.getTypeId()) {
                case 1:
                case 2:
                case 3:
                    iconRes = R.drawable.notif_check;
                    break;

                case 5:
                    iconRes = R.drawable.notif_opinion;
                    break;

                case 6:
                    iconRes = R.drawable.notif_new_routs;
                    break;

                case 11:
                    iconRes = R.drawable.notif_like;
                    break;

                case 14:
                case 17:
                    iconRes = R.drawable.notif_info;
                    break;

                case 16:
                    iconRes = R.drawable.notif_routs;
                    break;

                // shown with the user's avatar instead of an icon
                case 13:
                    iconRes = 0;
                    break;

                default:
                    iconRes = R.drawable.notif_logo;
            }

            return iconRes;
        }

        private String getMessage(Notification notification) {
            String message;

            // Only type 13 with category 9 gets the user name added after a space. Every other
            // notification shows its content unchanged.
            if (notification.getTypeId() == 13 &&
                notification.getCategoryId() == 9) {
                message = notification.getContent() + " " + notification.getUserName();
            } else {
                message = notification.getContent();
            }

            return message;
        }
    }
}
