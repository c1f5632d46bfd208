/*
 * Binds an event's chat messages to list rows. The user's own messages and companions' messages
 * use separate layouts, chosen by view type. A Holder caches each row's views, and the message
 * status decides whether the time, a progress bar or an error button is shown. Avatar, bubble and
 * resend clicks go to the controller along with this adapter and the message. refresh sorts the
 * list with EventMessage.COMPARATOR before passing it on.
 */
package com.obsaria.poputchik.ui.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.EventMessage;
import com.obsaria.poputchik.ui.common.AbstractAdapter;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.utils.ViewUtils;

import java.util.Collections;
import java.util.List;

public class EventMessagesAdapter extends AbstractAdapter<EventMessage> {

	/**
	 * View type values must stay in 0..getViewTypeCount()-1, which here is 0 and 1.
	 */
	private static final int COMPANION_MESSAGE_VIEW_TYPE = 0;
	private static final int MY_MESSAGE_VIEW_TYPE = 1;

	private EventMessage.EventMessageController mController;

	/**
	 * Created once per inflated row and kept in the view's tag, so bindView skips the findViewById
	 * lookups.
	 */
	private static class Holder {
		public final AvatarView mAvatar;
		public final TextView mMessage;
		public final TextView mTime;
		public final View mBubble;

		private final ViewUtils.ViewsGroup group;

		public Holder(View view) {
			mAvatar = (AvatarView) view.findViewById(R.id.avatar);
			mMessage = (TextView) view.findViewById(R.id.tvMsgText);
			mTime = (TextView) view.findViewById(R.id.tvMsgTime);
			mBubble = view.findViewById(R.id.bubble);

			// The time, the progress bar and the error button are grouped. Each show method passes
			// the id of one member to showById.
			group = new ViewUtils.ViewsGroup(
				mTime,
				view.findViewById(R.id.progressBar),
				view.findViewById(R.id.error_button)
			);
		}

		public void showProgress() {
			group.showById(R.id.progressBar);
		}

		public void showError() {
			group.showById(R.id.error_button);
		}

		public void showOk() {
			group.showById(R.id.tvMsgTime);
		}
	}

	public EventMessagesAdapter(Context context,
	                            EventMessage.EventMessageController controller) {
		super(context);

		mController = controller;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isMyMsg() ? MY_MESSAGE_VIEW_TYPE : COMPANION_MESSAGE_VIEW_TYPE;
	}

	@Override
	protected View newView(int position) {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// The layout follows the view type, so a recycled view always has the layout that its
		// position's type expects.
		View v = inflater.inflate(
				getItemViewType(position) == MY_MESSAGE_VIEW_TYPE
						? R.layout.event_message_my_list_item
						: R.layout.event_message_companion_list_item,
				null);

		// bindView reads this tag back and casts it to Holder.
		v.setTag(new Holder(v));

		return v;
	}

	@Override
	protected void bindView(int position, View view) {
		final Holder holder = (Holder) view.getTag();

		final EventMessage message = getItem(position);

		holder.mAvatar.loadInternalUserAvatar(message.getAuthor().getAvatarUrl(), message.getAuthor().getGender());
		holder.mAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mController.onAvatarClick(EventMessagesAdapter.this, message);
			}
		});
		holder.mMessage.setText(message.getText());

		holder.mBubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mController.onMessageClick(EventMessagesAdapter.this, message);
			}
		});
		// Rows are recycled, so this reset stops a row that once showed an ERROR message from
		// keeping its resend listener.
		view.setOnClickListener(null);
		view.setClickable(false);
		switch (message.getStatus()) {
			case ERROR:
				holder.showError();
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mController.onResend(EventMessagesAdapter.this, message);
					}
				});
				break;
			case IN_PROGRESS:
				holder.showProgress();
				break;
			case OK:
				holder.showOk();
				// Only OK messages get their time text set. The other statuses show the progress
				// bar or the error button in that slot instead.
				holder.mTime.setText(message.getDayString(getContext()));
			default:
				break;
		}
	}

	@Override
	public void refresh(List<EventMessage> list) {
		// Sorts the caller's list in place before the base refresh sees it.
		Collections.sort(list, EventMessage.COMPARATOR);
		super.refresh(list);
	}
}
