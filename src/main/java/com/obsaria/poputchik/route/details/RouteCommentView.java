/*
 * Compound view for one comment row. It inflates layout_route_comment into itself, fills in the
 * name, date and text from a RouteComment, and colors its background according to one of three
 * states. Clicks on the avatar and on the menu icon go to a single optional listener, and are
 * ignored when none is set. The avatar and menu image views are also handed out directly to
 * callers.
 */
package com.obsaria.poputchik.route.details;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.RouteComment;
import com.obsaria.poputchik.utils.Utils;

public class RouteCommentView extends RelativeLayout {

	public interface RouteRouteCommentViewListener {
		public void onAvatarClicked();
		public void onActionMenuClicked();
	}
	
	/**
	 * These values pick the background color in setState.
	 */
	public final static int STATE_DESCRIPTION = 0;
	public final static int STATE_INACTIVE = 1;
	public final static int STATE_ACTIVE = 2;

	private ImageView ivAvatar;
	private ImageView ivMenu;
	private TextView tvUsername;
	private TextView tvDateTime;
	private TextView tvMessage;
	private View vContainer;

	private RouteRouteCommentViewListener mListener;

	private Resources mRes;

	public RouteCommentView(Context context) {
		super(context);
		init();
	}

	public RouteCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RouteCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with this as root attaches the layout's children to this view, so the ids
		// below are found on it.
		View view = inflate(getContext(), R.layout.layout_route_comment, this);
		vContainer = view.findViewById(R.id.rlContainer);
		ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
		tvUsername = (TextView) view.findViewById(R.id.tvUsername);
		tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
		tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onAvatarClicked();
				}
			}
		});
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onActionMenuClicked();
				}
			}
		});
		// Cached for the color lookups in setState.
		mRes = getResources();
	}
	
	public void setRouteComment(RouteComment comment) {
		// TODO: load avatar
		String name = comment.getUserFirstName();
		// First name "A" and last name "B" give "A B"; an empty or null first name gives just "B",
		// with no leading space.
		tvUsername.setText((TextUtils.isEmpty(name) ? "" : name + " ") + comment.getUserLastName());
		tvDateTime.setText(Utils.getNiceDateText(getContext(), comment.getCreatedAt()));
		tvMessage.setText(comment.getText());
	}
	public void setListener(RouteRouteCommentViewListener listener) {
		mListener = listener;
	}
	public ImageView getAvatarImageView() {
		return ivAvatar;
	}
	public ImageView getMenuImageView() {
		return ivMenu;
	}
	/**
	 * Any value other than INACTIVE or ACTIVE, including STATE_DESCRIPTION, gets the description
	 * background.
	 */
	public void setState(int state) {
		vContainer.setBackgroundColor(
				mRes.getColor(
						 state == STATE_INACTIVE
						 ? R.color.route_comment_background
						 : (state == STATE_ACTIVE
						    ? R.color.route_comment_background_selected
						    : R.color.route_description_background)
						)
			);
	}
	
	public void setMenuVisible(boolean menuVisible) {
		// GONE rather than invisible, so the hidden icon takes no space in the layout.
		ivMenu.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}
}
