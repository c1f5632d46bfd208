/*
 * Binds User_16 entries into the same friend_list_item rows used for social friends. Each row
 * shows the avatar loaded from the user, the name, and the user id formatted into the aux line.
 * Child views are cached in a ViewHolder kept as the row's tag.
 */
package com.obsaria.poputchik.profile;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.utils.ZebraAdapter;
import com.obsaria.poputchik.view.RoundAvatarView;

/**
 * DB friends
 */
public class InvitedUserListAdapter extends ZebraAdapter<Object, User_16>{
    /**
     * Resources taken once from the constructor's context, used to format the aux text in
     * bindView.
     */
    private Resources mRes;

    public InvitedUserListAdapter(Context context) {
        super(context);
            mRes = context.getResources();
    }

    @Override
    protected View newView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.friend_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.vAvatar = (RoundAvatarView) view.findViewById(R.id.vFriendAvatar);
        holder.tvName = (TextView) view.findViewById(R.id.tvFriendName);
        holder.tvAux = (TextView) view.findViewById(R.id.tvFriendAux);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(int position, View view) {
        super.bindView(position, view);
        User_16 user_16 = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.vAvatar.loadAvatarImageForUser(user_16);
        holder.tvName.setText(user_16.getName());

        // Unlike FriendListAdapter, the aux line always gets text here and its visibility is never
        // changed.
        holder.tvAux.setText(mRes.getString(R.string.social_friend_id, user_16.getId()));
    }

    @Override
    protected int getBackgroundResource(int pos) {
        return getBlueCornerBackgroundResource(pos);
    }

    private class ViewHolder{
        private RoundAvatarView vAvatar;
        private TextView tvName;
        private TextView tvAux;

    }
}
