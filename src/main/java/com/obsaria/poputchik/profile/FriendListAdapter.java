/*
 * Binds SharingHelper.UserInfo items into friend_list_item rows. newView inflates a row and caches
 * its child views in a ViewHolder set as the view's tag. bindView fills the avatar, name and
 * optional aux line from the item at that position. Row backgrounds come from the blue corner
 * resource for the position.
 */
package com.obsaria.poputchik.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.sharing.SharingHelper;
import com.obsaria.poputchik.utils.ZebraAdapter;
import com.obsaria.poputchik.view.RoundAvatarView;

/**
 * Friends adapter for social network sharing helpers
 */
public class FriendListAdapter extends ZebraAdapter<Object, SharingHelper.UserInfo>{

    public FriendListAdapter(Context context) {
        super(context);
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
        SharingHelper.UserInfo ui = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // A loaded bitmap takes priority; otherwise the avatar is loaded from the photo URL, with
        // the gender passed in both cases.
        if(ui.mPhoto != null) {
            holder.vAvatar.setRoundedImage(ui.mPhoto, ui.mGender);
        }else {
            holder.vAvatar.loadAvatarImageForUser(ui.mPhotoUrl, ui.mGender);
        }
        holder.tvName.setText(ui.mName);
        // Visibility is set on both branches, so the result depends only on this item: a null or
        // empty aux hides the line entirely.
        if(!TextUtils.isEmpty(ui.mAux)){
            holder.tvAux.setVisibility(View.VISIBLE);
            holder.tvAux.setText(ui.mAux);
        }else{
            holder.tvAux.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getBackgroundResource(int pos) {
        return getBlueCornerBackgroundResource(pos);
    }

    /**
     * Holds the row's child views, found once in newView and read back from the view tag in
     * bindView.
     */
    private class ViewHolder{
        private RoundAvatarView vAvatar;
        private TextView tvName;
        private TextView tvAux;
    }
}
