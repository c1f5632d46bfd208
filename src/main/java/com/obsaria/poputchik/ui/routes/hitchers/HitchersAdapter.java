/*
 * Shows a route's companions and requests, with group title rows, as list rows that swipe to
 * reveal action buttons. Items are HitcherItemWrapper objects whose type field drives
 * getItemViewType, newView and bindView, and each button press is forwarded to the
 * HitchersController. When there are no items the adapter still reports one row, drawn as an
 * EmptyView placeholder. removeItem keeps group titles consistent by dropping a title once the
 * last item of its type is gone.
 */
package com.obsaria.poputchik.ui.routes.hitchers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Request;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.common.AbstractAdapter;
import com.obsaria.poputchik.ui.views.BriefUserInfoCard;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.SwipeView;
import com.obsaria.poputchik.utils.ViewUtils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

public class HitchersAdapter extends AbstractAdapter<HitcherItemWrapper>
{
	/**
	 * View type ids double as HitcherItemWrapper.type values and must stay within 0 to
	 * getViewTypeCount() - 1, as ListView requires.
	 */
	public static final int TYPE_EMPTY_VIEW = 0;
	public static final int TYPE_REQUEST_VIEW = 1;
	public static final int TYPE_COMPANION_VIEW = 2;
	public static final int TYPE_COMPANIONS_TITLE_VIEW = 3;
	public static final int TYPE_REQUESTS_TITLE_VIEW = 4;
	private HitchersController mController;

	/**
	 * Caches the child views of a swipe row and is stored as the row's tag so bindView avoids
	 * repeated lookups; group gathers the panel controls so each bind can choose which of them
	 * show.
	 */
	private static class HitchersViewHolder
	{
		public final SwipeView root;
		public final BriefUserInfoCard userCard;
		public final View buttons;
		public final Button btnDeleteCompanion;
		public final Button btnRejectRequest;
		public final Button btnAcceptRequest;
		public final Button btnCancelRequest;
		public final ImageView arrowOpen;
		public final ImageView arrowBack;
		public final ViewUtils.ViewsGroup group;

		public HitchersViewHolder(SwipeView root)
		{
			this.root = root;
			userCard = (BriefUserInfoCard) root.findViewById(R.id.user_card);
			buttons = root.findViewById(R.id.buttons);
			btnDeleteCompanion = (Button) root.findViewById(R.id.btn_delete_companion);
			btnRejectRequest = (Button) root.findViewById(R.id.btn_delete_request);
			btnAcceptRequest = (Button) root.findViewById(R.id.btn_accept_request);
			btnCancelRequest = (Button) root.findViewById(R.id.btn_cancel_request);
			arrowOpen = (ImageView) root.findViewById(R.id.arrow_open);
			arrowBack = (ImageView) root.findViewById(R.id.arrow_back);
			group = new
					ViewUtils.ViewsGroup(btnDeleteCompanion, btnRejectRequest, btnAcceptRequest, btnCancelRequest, arrowOpen);
		}
	}

	public HitchersAdapter(Context context, HitchersController controller)
	{
		super(context);
		mController = controller;
	}

	@Override
	protected View newView(int position)
	{
		final View view;
		// Request and companion rows share one SwipeView built from a preview layout and a buttons
		// layout; the default branch covers TYPE_EMPTY_VIEW and builds the placeholder.
		switch(getItemViewType(position))
		{
			case TYPE_COMPANION_VIEW:
			case TYPE_REQUEST_VIEW:
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				View preview = inflater.inflate(R.layout.hitchers_list_item, null);
				View buttons = inflater.inflate(R.layout.hitchers_buttons_item, null);
				SwipeView swipeView = new SwipeView(getContext(), preview, buttons, null);
				swipeView.setTag(new HitchersViewHolder(swipeView));
				view = swipeView;
				break;
			}
			case TYPE_COMPANIONS_TITLE_VIEW:
			case TYPE_REQUESTS_TITLE_VIEW:
			{
				view = LayoutInflater.from(getContext())
						.inflate(R.layout.list_group_title, null);
				break;
			}
			default:
				final EmptyView ev = new EmptyView(getContext());
				ev.setText("\u0417\u0430\u044f\u0432\u043e\u043a \u043d\u0435\u0442.\n \u0418 \u043f\u043e\u043f\u0443\u0442\u0447\u0438\u043a\u043e\u0432 \u043d\u0435\u0442.\n");
				view = ev;
		}
		return view;
	}

	@Override
	public void removeItem(final HitcherItemWrapper item)
	{
		// After the base removal, checks whether any item of the removed item's type remains; if
		// none does, the group title for that type is filtered out and the list refreshed.
		// Removing the only request from [requests title, request, companions title, companion]
		// leaves [companions title, companion].
		super.removeItem(item);
		FunList<HitcherItemWrapper> items = FunList.newList(getItems());
		boolean noTypeItems =
				items.forall(new Func1<HitcherItemWrapper, Boolean>()
				{
					@Override
					public Boolean call(HitcherItemWrapper hitcherItemWrapper)
					{
						return hitcherItemWrapper.type != item.type;
					}
				});
		if(noTypeItems)
		{
			items = items.filter(new Func1<HitcherItemWrapper, Boolean>()
			{
				@Override
				public Boolean call(HitcherItemWrapper hitcherItemWrapper)
				{
					return hitcherItemWrapper.type !=
							(item.type == TYPE_REQUEST_VIEW
									? TYPE_REQUESTS_TITLE_VIEW
									: TYPE_COMPANIONS_TITLE_VIEW);
				}
			});
			refresh(items);
		}
	}

	@Override
	protected void bindView(int position, View view)
	{
		switch(getItemViewType(position))
		{
			case TYPE_COMPANIONS_TITLE_VIEW:
			case TYPE_REQUESTS_TITLE_VIEW:
				((TextView) view.findViewById(R.id.title)).setText(
						getItem(position).getModel(String.class));
				break;
			case TYPE_COMPANION_VIEW:
			case TYPE_REQUEST_VIEW:
				final HitchersViewHolder holder = ((HitchersViewHolder) view.getTag());

				final HitcherItemWrapper hitcherItemWrapper = getItem(position);
				// Rows are recycled, so the swipe state is reset and every listener is reassigned
				// on each bind to capture this position's wrapper rather than an earlier one.
				holder.root.flush();
				holder.arrowBack.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						holder.root.swipeToStart();
					}
				});
				holder.btnDeleteCompanion.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						mController.onRemoveCompanion(mController.getRoute(),
								hitcherItemWrapper.getModel(User.class));
					}
				});
				holder.btnRejectRequest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						mController.onRejectRequest(hitcherItemWrapper,
								HitchersAdapter.this);
					}
				});
				holder.btnAcceptRequest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						mController.onAcceptRequest(hitcherItemWrapper,
								HitchersAdapter.this);
					}
				});
				holder.btnCancelRequest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						mController.onCancelRequest(hitcherItemWrapper,
								HitchersAdapter.this);
					}
				});
				holder.userCard.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Tapping the card or the open arrow slides the row to its right border;
						// the back arrow returns it to the start.
						holder.root.swipeToRightBorder(SwipeView.MIN_VELOCITY);
					}
				});
				holder.arrowOpen.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						holder.root.swipeToRightBorder(SwipeView.MIN_VELOCITY);
					}
				});
				// Avatar taps go straight to the controller, which implements
				// BriefUserInfoCard.OnAvatarClickListener.
				holder.userCard.setOnAvatarClickListener(mController);
				User user;
				// A request row shows the user returned by the Request's getFromUser.
				if(hitcherItemWrapper.type == TYPE_COMPANION_VIEW)
					user = hitcherItemWrapper.getModel(User.class);
				else
					user = hitcherItemWrapper.getModel(Request.class).getFromUser();
				holder.userCard.setUser(user, true);
				holder.userCard.showCarInfo(true);
				holder.userCard.showSexAndAge(true);
				// The route owner gets actions on every row; other users get actions only on their
				// own companion or request row.
				if(mController.isMyRoute() &&
						hitcherItemWrapper.type == TYPE_COMPANION_VIEW)
				{
					//remove from passengers
					holder.group.showByView(holder.btnDeleteCompanion, holder.arrowOpen);
					holder.btnDeleteCompanion.setText(R.string.delete_hitcher);
				}
				else if(mController.isMyRoute() &&
						hitcherItemWrapper.type == TYPE_REQUEST_VIEW)
				{
					//accept or reject request
					holder.group
							.showByView(holder.btnAcceptRequest, holder.btnRejectRequest,
									holder.arrowOpen);
				}
				else if(!mController.isMyRoute() &&
						hitcherItemWrapper.type == TYPE_COMPANION_VIEW && user.thisIsMe())
				{
					//leave the route as a passenger
					holder.group.showByView(holder.btnDeleteCompanion, holder.arrowOpen);
					holder.btnDeleteCompanion.setText(R.string.leave_route);
				}
				else if(!mController.isMyRoute() &&
						hitcherItemWrapper.type == TYPE_REQUEST_VIEW && user.thisIsMe())
				{
					//cancel own request
					holder.group.showByView(holder.btnCancelRequest, holder.arrowOpen);
				}
				else
				{
					// Any other combination, such as another passenger's row seen by a non-owner,
					// hides all controls and disables swiping.
					holder.group.showByView();
					holder.root.setSwipeEnabled(false);
				}
				break;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// When there are no real items the single placeholder position maps to TYPE_EMPTY_VIEW
		// without reading the item list.
		return isEmpty() ? TYPE_EMPTY_VIEW : getItem(position).type;
	}

	@Override
	public int getViewTypeCount()
	{
		// Five types, matching ids 0 to 4 above.
		return 5;
	}

	@Override
	public int getCount()
	{
		// Reports at least one row so the placeholder can appear, while isEmpty still checks the
		// real item count: with no items getCount is 1 and isEmpty is true.
		int count = super.getCount();
		if(count == 0)
			count = 1;
		return count;
	}

	@Override
	public boolean isEmpty()
	{
		return super.getCount() == 0;
	}
}
