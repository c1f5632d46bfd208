/*
 * Binds Request_16 items into list rows for one direction, incoming or outgoing, fixed at
 * construction. Each row shows the route, the other party's brief card with like and feedback
 * buttons, and the request comments; incoming rows get accept and reject buttons, outgoing rows a
 * status label that also starts cancellation. Every click goes to the RequestListener with the
 * row's request, route or user and its position. refresh sorts by timestamp before handing the
 * list to ZebraAdapter.
 */
package com.obsaria.poputchik.requests;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.Request_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.ZebraAdapter;
import com.obsaria.poputchik.view.BriefUserInfoCard;
import com.obsaria.poputchik.view.LikeFeedbackButtonsView;

import java.util.Collections;
import java.util.List;

public class RequestAdapter extends ZebraAdapter<Request2Fragment, Request_16> {

	/**
	 * Receives every row action; the assert in the constructor checks for null only when
	 * assertions are enabled.
	 */
	private RequestListener mListener;
	/**
	 * Decides which user a row shows and whether it gets accept and reject buttons or a status
	 * label.
	 */
	private boolean isIncoming;
	private Resources mRes;

	public interface RequestListener {

		void onShowRoute(Route_16 route, int position);

		void onShowUserProfile(User_16 user, int position);

		void onAcceptRequest(Request_16 request, int position);

		void onRejectRequest(Request_16 request, int position);

		void onCancelRequest(Request_16 request, int position);

		void onLike(User_16 user, int position);

		void onFeedback(User_16 user, int position);
	}

	public RequestAdapter(Context context, boolean isIncoming, RequestListener listener) {
		super(context);
		this.isIncoming = isIncoming;
		assert listener != null;
		mListener = listener;
		mRes = context.getResources();
	}

	@Override
	public void refresh(List<Request_16> list) {
		// Sorts the passed list in place, so the caller's list is reordered as well.
		Collections.sort(list, Request_16.getTimestampComparator());
		super.refresh(list);
	}

	@Override
	protected View newView(int position) {
		// The ViewHolder stored as the view's tag lets bindView reach the children without looking
		// them up again.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.request_list_item, null);
		ViewHolder holder = new ViewHolder();

		holder.tvRouteName = (TextView) view.findViewById(R.id.tvRouteName);
		holder.vUserInfoCard = (BriefUserInfoCard) view.findViewById(R.id.vUserInfoCard);
		holder.vLikeFeedback = (LikeFeedbackButtonsView) view.findViewById(R.id.vLikeFeedback);
		holder.tvText1 = (TextView) view.findViewById(R.id.tvText1);
		holder.tvText2 = (TextView) view.findViewById(R.id.tvText2);

		holder.llButtons = view.findViewById(R.id.llButtons);
		holder.btnAccept = (Button) view.findViewById(R.id.btnAccept);
		holder.btnReject = (Button) view.findViewById(R.id.btnReject);

		holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);

		view.setTag(holder);

		return view;
	}

	@Override
	protected void bindView(final int position, View view) {
		super.bindView(position, view);

		final Request_16 rq = getItem(position);
		// For incoming requests the other party is the sender, for outgoing ones the recipient.
		User_16 user = isIncoming ? rq.getFromUser() : rq.getToUser();
		final Route_16 route = rq.getRoute();

		ViewHolder holder = (ViewHolder) view.getTag();

		// Views are reused, so a row without a route clears both the text and the click listener
		// left from an earlier row.
		if (route != null) {
			holder.tvRouteName.setText(route.getName());
			// Listeners capture this bind's position and item and are replaced on every bind.
			holder.tvRouteName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mListener.onShowRoute(route, position);
				}
			});
		} else {
			holder.tvRouteName.setText(null);
			holder.tvRouteName.setOnClickListener(null);
		}

		holder.vUserInfoCard.setUser(user);
		holder.vUserInfoCard.showAuxInfo(Utils.getNiceDateText(mContext, rq.getCreatedAt()));
		holder.vUserInfoCard.showSexAndAge(true);
		holder.vUserInfoCard.showCarInfo(true);
		holder.vUserInfoCard.setOnAvatarClickListener(new BriefUserInfoCard.OnAvatarClickListener() {

			@Override
			public void onAvatarClick(BriefUserInfoCard card) {
				mListener.onShowUserProfile(card.getUser(), position);
			}
		});

		holder.vLikeFeedback.setUser(user);
		holder.vLikeFeedback.setListener(new LikeFeedbackButtonsView.LikeFeedbackListener() {

			@Override
			public void onLikeUnlikePressed(User_16 user, boolean like) {
				mListener.onLike(user, position);
			}

			@Override
			public void onFeedbackPressed(User_16 user) {
				mListener.onFeedback(user, position);
			}
		});

		if (isIncoming) {
			holder.tvStatus.setVisibility(View.GONE);
			holder.llButtons.setVisibility(View.VISIBLE);

			holder.btnAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mListener.onAcceptRequest(rq, position);
				}
			});

			holder.btnReject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mListener.onRejectRequest(rq, position);
				}
			});
		} else {
			// The status label is clickable whatever the status and always calls onCancelRequest.
			holder.llButtons.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);

			Resources rs = getContext().getResources();

			int requestStatusRes;
			int buttonBackgroundRes;
			ColorStateList color;
			// 1 = accepted, 2 = rejected, anything else is still awaiting an answer
			switch (rq.getStatus()) {
			case 1:
				requestStatusRes = R.string.requests_status_accepted;
				// Accepted and awaiting share the blue frame style; only rejected gets the solid
				// gray background with white text.
				buttonBackgroundRes = R.drawable.selector_button_frame_blue;
				color = rs.getColorStateList(R.color.selector_text_color_fbutton_blue);
				break;
			case 2:
				requestStatusRes = R.string.requests_status_rejected;
				buttonBackgroundRes = R.drawable.shape_solid_gray;
				color = rs.getColorStateList(R.color.selector_color_white);
				break;
			default:
				requestStatusRes = R.string.requests_status_awaiting;
				buttonBackgroundRes = R.drawable.selector_button_frame_blue;
				color = rs.getColorStateList(R.color.selector_text_color_fbutton_blue);
				break;
			}

			holder.tvStatus.setText(requestStatusRes);
			holder.tvStatus.setBackgroundResource(buttonBackgroundRes);
			holder.tvStatus.setTextColor(color);
			holder.tvStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mListener.onCancelRequest(rq, position);
				}
			});
		}

		// Incoming rows show only the sender's comment in tvText1 on a gray bubble; when it is
		// empty the slot turns INVISIBLE and keeps its space.
		if (isIncoming) {
			if (!TextUtils.isEmpty(rq.getFromUserComment())) {
				holder.tvText1.setBackgroundResource(R.drawable.gray_buble);
				holder.tvText1.setText(rq.getFromUserComment());
				holder.tvText1.setVisibility(View.VISIBLE);
			} else {
				holder.tvText1.setVisibility(View.INVISIBLE);
			}
		} else {
			// Outgoing rows can show the sender's comment on a blue bubble and the recipient's
			// reply on a gray one; a reply takes tvText1 and pushes the comment to tvText2, so
			// comment "hi" with reply "ok" gives tvText1 "ok" and tvText2 "hi". An unused tvText2
			// is GONE, and with neither text tvText1 is INVISIBLE.
			TextView tvComment = null, tvReply = null;
			boolean c = !TextUtils.isEmpty(rq.getFromUserComment());
			boolean r = !TextUtils.isEmpty(rq.getToUserComment());

			if (c) {
				if (r) {
					tvReply = holder.tvText1;
					tvComment = holder.tvText2;
				} else {
					tvComment = holder.tvText1;
					holder.tvText2.setVisibility(View.GONE);
				}
			} else {
				if (r) {
					tvReply = holder.tvText1;
					holder.tvText2.setVisibility(View.GONE);
				} else {
					holder.tvText1.setVisibility(View.INVISIBLE);
					holder.tvText2.setVisibility(View.GONE);
				}
			}

			// The branches above leave tvComment set whenever c is true and tvReply whenever r is
			// true.
			if (c) {
				tvComment.setBackgroundResource(R.drawable.blue_bubble);
				tvComment.setText(rq.getFromUserComment());
				tvComment.setVisibility(View.VISIBLE);
			}

			if (r) {
				tvReply.setBackgroundResource(R.drawable.gray_buble);
				tvReply.setText(rq.getToUserComment());
				tvReply.setVisibility(View.VISIBLE);
			}
		}
	}

	// ===========================================================================
	// View holder class.
	// ===========================================================================

	private class ViewHolder {
		TextView tvRouteName;
		BriefUserInfoCard vUserInfoCard;
		LikeFeedbackButtonsView vLikeFeedback;

		TextView tvText1, tvText2, tvStatus;
		View llButtons;
		Button btnAccept, btnReject;
	}

	/**
	 * Every row takes the flat background from ZebraAdapter for its position.
	 */
	@Override
	protected int getBackgroundResource(int pos) {
		return getFlatBackgroundResource(pos);
	}
}
