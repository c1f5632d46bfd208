/*
 * Lists invited users as zebra-striped rows, one friend_list_item per User, showing the avatar,
 * the name and the id. newView inflates a row and caches its three child views in a ViewHolder
 * stored as the view's tag. bindView reads that tag back to fill the row, so it relies on every
 * row having been created by newView.
 */
package com.obsaria.poputchik.ui.sharing;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.common.ZebraAdapter;
import com.obsaria.poputchik.ui.views.AvatarView;

public class InvitedUserListAdapter extends ZebraAdapter<User> {

	private class ViewHolder {
		private AvatarView vAvatar;
		private TextView tvName;
		private TextView tvAux;
	}

	private Resources mRes;
	
	public InvitedUserListAdapter(Context context) {
		super(context);
		mRes = context.getResources();
	}

	@Override
	protected View newView(int position) {
        // Inflating with a null parent means the layout params of the row's root element are not
        // applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.friend_list_item, null);
		
    	ViewHolder holder = new ViewHolder();
    	holder.vAvatar = (AvatarView) view.findViewById(R.id.vFriendAvatar);
    	holder.tvName = (TextView) view.findViewById(R.id.tvFriendName);
    	holder.tvAux = (TextView) view.findViewById(R.id.tvFriendAux);
    	
    	view.setTag(holder);
        return view;
	}

	@Override
	protected void bindView(int position, View view) {
		// The base class call runs before the row content is filled.
		super.bindView(position, view);
		User friend = getItem(position);
    	ViewHolder holder = (ViewHolder) view.getTag();
    	
    	holder.vAvatar.loadInternalUserAvatar(friend);
    	holder.tvName.setText(User.wrapEmptyName(getContext(), friend.getName()));
    	// The auxiliary line shows the user's id through the social_friend_id format string.
    	holder.tvAux.setText(mRes.getString(R.string.social_friend_id, friend.getId()));
	}

	@Override
	protected int getBackgroundResource(int pos) {
		return ZebraAdapter.getBlueCornerBackgroundResource(pos);
	}
}
