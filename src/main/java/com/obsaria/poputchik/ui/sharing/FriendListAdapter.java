/*
 * Shows UserInfo entries as friend rows with an avatar, a name and an optional secondary line, on
 * ZebraAdapter's position-based backgrounds. newView inflates a row and stores a ViewHolder as its
 * tag, and bindView reads that tag back, so every bound row has to come from newView.
 */
package com.obsaria.poputchik.ui.sharing;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.common.ZebraAdapter;
import com.obsaria.poputchik.ui.sharing.SharingHelper.UserInfo;
import com.obsaria.poputchik.ui.views.AvatarView;

public class FriendListAdapter extends ZebraAdapter<UserInfo> {

	public FriendListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View newView(int pos) {
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.friend_list_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.vAvatar = (AvatarView) itemView.findViewById(R.id.vFriendAvatar);
		viewHolder.tvName = (TextView) itemView.findViewById(R.id.tvFriendName);
		viewHolder.tvAux = (TextView) itemView.findViewById(R.id.tvFriendAux);
		// The holder saves bindView from repeating the findViewById lookups each time a row is
		// reused.
		itemView.setTag(viewHolder);
		return itemView;
	}

	@Override
	protected void bindView(int pos, View itemView) {
		super.bindView(pos, itemView);
		UserInfo userInfo = getItem(pos);
		ViewHolder viewHolder = (ViewHolder) itemView.getTag();
		// A decoded bitmap, as set for contacts, takes precedence. Otherwise the avatar is loaded
		// from mPhotoUrl.
		if (userInfo.mPhoto != null)
			viewHolder.vAvatar.setBitmap(userInfo.mPhoto, userInfo.mGender);
		else
			viewHolder.vAvatar.loadExternalUserAvatar(userInfo.mPhotoUrl, userInfo.mGender, false);
		viewHolder.tvName.setText(userInfo.mName);

		// An empty or null aux text hides the line with GONE, so the row collapses and a reused
		// row shows none of its previous aux text.
		if (!TextUtils.isEmpty(userInfo.mAux)) {
			viewHolder.tvAux.setVisibility(View.VISIBLE);
			viewHolder.tvAux.setText(userInfo.mAux);
		}
		else {
			viewHolder.tvAux.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getBackgroundResource(int pos) {
		return ZebraAdapter.getBlueCornerBackgroundResource(pos);
	}

	private class ViewHolder {
		private AvatarView vAvatar;
		private TextView tvName;
		private TextView tvAux;
	}

}
