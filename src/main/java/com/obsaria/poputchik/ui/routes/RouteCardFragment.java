/*
 * Shows one route as a card: a header with the route's name, addresses, date, departure time,
 * seats, owner and action buttons, and below it a list of companions and requests. The route and
 * request ids come from the fragment arguments. runAsyncRequest fetches the route, stores it in
 * mRoute and passes it to setData, which fills the header, picks the visible buttons and rebuilds
 * the list. The adapter calls back into this class for accept, reject, cancel and remove-companion
 * actions. Accept, reject, cancel and sending a request re-fetch through onRefresh on success,
 * while removing a companion edits mRoute in place and redraws it. mRoute stays null until the
 * first load succeeds, and the options menu and several actions check it before use.
 */
package com.obsaria.poputchik.ui.routes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.request.AcceptRequestRequest;
import com.obsaria.poputchik.api.request.DeleteRequestRequest;
import com.obsaria.poputchik.api.request.RejectRequestRequest;
import com.obsaria.poputchik.api.request.SendRequestRequest;
import com.obsaria.poputchik.api.route.DeleteCompanionshipRequest;
import com.obsaria.poputchik.api.route.GetRouteCardRequest;
import com.obsaria.poputchik.api.route.RouteSubscribeRequest;
import com.obsaria.poputchik.api.route.RouteUnubscribeRequest;
import com.obsaria.poputchik.model.Request;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.common.Refreshable;
import com.obsaria.poputchik.ui.dialogs.RemoveUserFromRouteDialog;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.map.RouteMapFragment;
import com.obsaria.poputchik.ui.messages.ChatFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.routes.edit.RouteEditFragment;
import com.obsaria.poputchik.ui.routes.hitchers.HitcherItemWrapper;
import com.obsaria.poputchik.ui.routes.hitchers.HitchersAdapter;
import com.obsaria.poputchik.ui.routes.hitchers.HitchersController;
import com.obsaria.poputchik.ui.sharing.SharingFragment;
import com.obsaria.poputchik.ui.views.BriefUserInfoCard;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.PListView;
import com.obsaria.poputchik.ui.views.WeekView;
import com.obsaria.poputchik.utils.H;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.ViewUtils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Serves as the HitchersController handed to its own HitchersAdapter, and as a Refreshable whose
 * onRefresh re-fetches the card.
 */
public class RouteCardFragment extends PBaseListFragment<HitchersAdapter, HitcherItemWrapper>
		implements HitchersController, Refreshable {

	/**
	 * Bundle keys for the two ints that newInstance stores and onCreate and getFragmentTag read
	 * back.
	 */
	private static final String ARG_REQUEST_ID = "request_id";
	private static final String ARG_ROUTE_ID = "route_id";
	/**
	 * The first pair holds the two lines of the start point's name, the second pair the two lines
	 * of the end point's name.
	 */
	TextView tvAddress11, tvAddress12, tvAddress21, tvAddress22;
	TextView tvDateText, tvDeparture, tvFreeSeats;
	private BriefUserInfoCard vUserInfoCard;
	private TextView tvRouteName;
	private TextView tvRouteDescription;
	/**
	 * Last route loaded from the server, or null before the first successful load; setData and
	 * runCmdDeleteCompanion overwrite or change it.
	 */
	private Route mRoute;
	// -----
	private ViewUtils.ViewsGroup mButtons;
	private int mRouteId;
	/**
	 * Request to scroll to once the list is built; -1 means none.
	 */
	private int mRequestId;
	private Button mGoButton;
	private WeekView mWeekView;

	/**
	 * One key per request kind, each passed to getOrCreateCacheKey, so requests of different kinds
	 * never share a key.
	 */
	private static final int KEY_ROUTE_CARD = 1134;
	private static final int KEY_SEND_REQUEST = 1137;
	private static final int KEY_DELETE_COMPANION = 1138;

	private static final int KEY_ROUTE_SUBSCRIBE = 1139;
	private static final int KEY_ROUTE_UNSUBSCRIBE = 11310;
	private static final int KEY_ACCEPT_REQUEST = 202010;
	private static final int KEY_REJECT_REQUEST = 202020;
	private static final int KEY_DELETE_REQUEST = 202030;


	// ----------------

	public static RouteCardFragment newInstance(int routeId){
		// Passes -1 as the request id, so setData skips scrolling to a request.
		return newInstance(routeId, -1);
	}

	public static RouteCardFragment newInstance(int routeId, int requestId){
		RouteCardFragment frag = new RouteCardFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_ROUTE_ID, routeId);
		args.putInt(ARG_REQUEST_ID, requestId);
		frag.setArguments(args);
		return frag;
	}


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Both ids fall back to -1 when missing; an absent request id then turns off the scroll in
		// setData.
		mRouteId = getArguments().getInt(ARG_ROUTE_ID, -1);
		mRequestId = getArguments().getInt(ARG_REQUEST_ID, -1);
	}

	@Override
	protected HitchersAdapter createAdapter(Context ctx){
		return new HitchersAdapter(getActivity(), this);
	}

	@Override
	protected void prepareEmptyView(EmptyView emptyView){
		//nothing
	}


	@Override
	protected void runAsyncRequest(final HitchersAdapter adapter, final ListView listView){
		// The no-cache variant is used so the card always comes from the server. On success the
		// route and its owner are checked for null first, because setData reads the owner
		// unconditionally.
		executeOrContinueRequestNoCache(
				new GetRouteCardRequest(mRouteId),
				getOrCreateCacheKey(KEY_ROUTE_CARD),
				new PToastedRequestListener<Route>(this){
					@Override
					public void onSuccess(Route route){
						Utils.notNull(route);
						User owner = route.getOwner();
						Utils.notNull(owner);

						RouteCardFragment.this.mRoute = route;

						showProgressView(false);
						RouteCardFragment.this.setData(route, adapter);
					}
				}
		);
	}

	@Override
	public void onRemoveCompanion(Route route, User companion){
		// Only opens the confirmation dialog; the server call runs after the user presses yes.
		confirmCompanionDeletion(companion);
	}

	@Override
	public void onAcceptRequest(final HitcherItemWrapper hitcherItemWrapper, final HitchersAdapter adapter){
		// On success the item is removed from the adapter at once, then onRefresh re-fetches the
		// whole card so seat counts, companions and request counts catch up.
		executeOrContinueRequestNoCache(
				new AcceptRequestRequest(hitcherItemWrapper.getModel(Request.class).getId(), ""),
				getOrCreateCacheKey(KEY_ACCEPT_REQUEST),
				new PToastedRequestListener<PObjectResponse>(this){
					@Override
					public void onSuccess(PObjectResponse response){
						adapter.removeItem(hitcherItemWrapper);
						onRefresh();
					}
				}
		);
	}

	@Override
	public void onRejectRequest(final HitcherItemWrapper hitcherItemWrapper, final HitchersAdapter adapter){
		// Same flow as accepting: remove the item locally, then reload the card from the server.
		executeOrContinueRequestNoCache(
				new RejectRequestRequest(hitcherItemWrapper.getModel(Request.class).getId(), ""),
				getOrCreateCacheKey(KEY_REJECT_REQUEST),
				new PToastedRequestListener<PObjectResponse>(this){
					@Override
					public void onSuccess(PObjectResponse response){
						adapter.removeItem(hitcherItemWrapper);
						onRefresh();
					}
				}
		);
	}

	@Override
	public void onCancelRequest(final HitcherItemWrapper hitcherItemWrapper, final HitchersAdapter adapter){
		// Cancels a request by deleting it on the server, then removes it locally and reloads the
		// card.
		executeOrContinueRequestNoCache(
				new DeleteRequestRequest(hitcherItemWrapper.getModel(Request.class).getId()),
				getOrCreateCacheKey(KEY_DELETE_REQUEST),
				new PToastedRequestListener<PObjectResponse>(this){
					@Override
					public void onSuccess(PObjectResponse response){
						adapter.removeItem(hitcherItemWrapper);
						onRefresh();
					}
				}
		);
	}

	@Override
	public boolean isInEditMode(){
		// True only when a route is loaded and its owner id equals the session's current user id;
		// isMyRoute below makes the same test.
		return mRoute != null && mRoute.getOwnerId() == PSessionInfo.getInstance().getCurrentUserId();
	}

	@Override
	public boolean isMyRoute(){
		return mRoute != null && mRoute.getOwnerId() == PSessionInfo.getInstance().getCurrentUserId();
	}

	@Override
	public Route getRoute(){
		return mRoute;
	}


	@Override
	public void onAvatarClick(BriefUserInfoCard card){
		pushFragment(ProfileFragment.newInstance(card.getUser()), false);
	}

	@Override
	protected void prepareListView(PListView listView){
		// The header is inflated without a parent and added to the list below, so it scrolls
		// together with the companions and requests.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.screen_route_card, null);
		mGoButton = ((Button) header.findViewById(R.id.go));
		tvRouteName = ((TextView) header.findViewById(R.id.tvRouteName));
		tvAddress11 = ((TextView) header.findViewById(R.id.route_card_tv_address_11));
		tvAddress12 = ((TextView) header.findViewById(R.id.route_card_tv_address_12));
		tvAddress21 = ((TextView) header.findViewById(R.id.route_card_tv_address_21));
		tvAddress22 = ((TextView) header.findViewById(R.id.route_card_tv_address_22));

		tvDateText = ((TextView) header.findViewById(R.id.common_item_route_tv_date));
		tvDeparture = ((TextView) header.findViewById(R.id.route_card_tv_departure));
		tvFreeSeats = ((TextView) header.findViewById(R.id.route_card_tv_seats));

		tvRouteDescription = ((TextView) header.findViewById(R.id.tvRouteDescription));
		vUserInfoCard = ((BriefUserInfoCard) header.findViewById(R.id.vUserInfoCard));
		mWeekView = (WeekView) header.findViewById(R.id.vWeekDays);

		mButtons = new ViewUtils.ViewsGroup(
				header.findViewById(R.id.go),
				header.findViewById(R.id.write),
				header.findViewById(R.id.requests)
		);

		listView.addHeaderView(header);
		// The empty view is hidden and detached, otherwise a route with no companions or requests
		// would replace the whole list, header included, with the empty view.
		listView.getEmptyView().setVisibility(View.GONE);
		listView.setEmptyView(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		///------ Добавляем пустышку для расширения списка и показа "отпускающихся" опций
		final View emptyView = new View(getActivity());
		emptyView.setLayoutParams(
				new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.common_item_size) * 2
				)
		);
		emptyView.setEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.addFooterView(emptyView);
	}

	@Override
	public void onResume(){
		super.onResume();

		// When returning to a route that is already loaded, the views are redrawn from mRoute
		// without a new request; otherwise the progress view stays up until the load listener
		// hides it.
		if(mRoute != null)
			setData(mRoute, getAdapter());
		else
			showProgressView(true);
	}


	@Override
	public String getTitle(Context ctx){
		return ctx.getString(R.string.route);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// No menu items are added until a route is loaded. The route owner gets my_route_menu, a
		// subscriber gets other_favorite_route_menu, and anyone else gets other_route_menu.
		// setData and the favorite callbacks invalidate the menu so this choice is made again.
		if(mRoute != null){
			if(isInEditMode())
				inflater.inflate(R.menu.my_route_menu, menu);
			else if(mRoute.isSubscriber())
				inflater.inflate(R.menu.other_favorite_route_menu, menu);
			else
				inflater.inflate(R.menu.other_route_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		switch(item.getItemId()){
			case R.id.ab_show_map:
				if(mRoute != null){
					pushFragment(RouteMapFragment.newInstance(mRoute));
					break;
				}
			case R.id.ab_edit:
				pushFragment(RouteEditFragment.newInstance(mRoute));
				break;
			case R.id.ab_share:
				showSharingScreen();
				break;
			case R.id.ab_create_reverse:
				createReverse();
				break;
			case R.id.ab_favorite:
				// Guests are asked to log in first. Otherwise the subscription is flipped: a
				// non-subscriber subscribes and a subscriber unsubscribes.
				if(User.isCurrentUserGuest())
					LoginFragment.newInstance().show(getChildFragmentManager());
				else
					addToOrRemoveFromFavorites(!mRoute.isSubscriber());
				break;
			default:
				// Items not handled here go to the superclass, and its answer is returned instead
				// of true.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public String getFragmentTag(){
		// One tag per route, so the card of another route is not taken for the open one.
		return super.getFragmentTag() + getArguments().getInt(ARG_ROUTE_ID, -1);
	}

	/**
	 * Requires a non-null route with a non-null owner and an attached activity. It stores the
	 * route, fills every header view, wires the buttons, rebuilds the list and scrolls to
	 * mRequestId if it is present.
	 */
	public void setData(final Route route, final HitchersAdapter adapter){
		Utils.notNull(route);
		final User owner = route.getOwner();
		Utils.notNull(owner);

		Context context = getActivity();
		Utils.notNull(context);

		mRoute = route;
		// For routes where isFooter is true, the go button reads pick_up and the name gets the
		// passenger icon instead of the car icon.
		if(getRoute().isFooter())
			mGoButton.setText(getActivity().getString(R.string.pick_up));

		tvRouteName.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(
						!mRoute.isFooter() ? R.drawable.car : R.drawable.passenger
				), null, null, null);
		tvRouteName.setText(H.safeString(route.getName(), ""));

		// Each point name is split into two display lines, indexes 0 and 1, and each line goes
		// through safeString before it is shown.
		final String[] addressLines12 = RouteUtils.splitAlgorithmMain.splitAddress(route.getStartPoint().getName());
		final String[] addressLines34 = RouteUtils.splitAlgorithmMain.splitAddress(route.getEndPoint().getName());

		tvAddress11.setText(H.safeString(addressLines12[0], ""));
		tvAddress12.setText(H.safeString(addressLines12[1], ""));
		tvAddress21.setText(H.safeString(addressLines34[0], ""));
		tvAddress22.setText(H.safeString(addressLines34[1], ""));

		setDate(route);
		tvDeparture.setText(RouteUtils.formatTimeShort(route.getStartPoint().getDeparture()));
		// Free seats over total seats, for example 2 free of 4 gives "2 / 4".
		tvFreeSeats.setText(String.format("%d / %d", route.getFreeSeatCount(), route.getSeatCount()));

		// A null or empty comment falls back to the no-description string.
		tvRouteDescription
				.setText(!TextUtils.isEmpty(route.getComment()) ? route.getComment() : getString(R.string.route_card_no_route_description));

		vUserInfoCard.setUser(owner, true);
		vUserInfoCard.showAuxInfo(null);
		vUserInfoCard.showSexAndAge(true);
		vUserInfoCard.showCarInfo(true);
		vUserInfoCard.setOnAvatarClickListener(new BriefUserInfoCard.OnAvatarClickListener(){
			@Override
			public void onAvatarClick(BriefUserInfoCard card){
				// Opens the owner captured for this route, not whatever user the card holds later.
				pushFragment(ProfileFragment.newInstance(owner), false);
			}
		});
		// Guests see the login dialog; signed-in users open a chat with the route owner.
		mButtons.get(R.id.write).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(User.isCurrentUserGuest())
					LoginFragment.newInstance().show(getChildFragmentManager());
				else
					pushFragment(ChatFragment.newInstance(route.getOwner()));
			}
		});

		// Guests see the login dialog; others send a request with an empty comment, and the card
		// is re-fetched on success.
		mButtons.get(R.id.go).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(User.isCurrentUserGuest())
					LoginFragment.newInstance().show(getChildFragmentManager());
				else
					runCmdBidSend(route.getId(), "");
			}
		});

		mButtons.get(R.id.requests).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Asks the list to select by a predicate over adapter positions that matches
				// request items.
				getListView().select(new Func1<Integer, Boolean>(){
					@Override
					public Boolean call(Integer position){
						// type 1 is a request item
						return ((HitcherItemWrapper) adapter.getItem(position)).type == 1;
					}
				});
			}
		});
		// The label counts every request on the route, not the filtered list built below.
		mButtons.get(R.id.requests, Button.class)
				.setText(getString(R.string.route_requests, route.getRequests().size()));


		// inHitchers is true when the current user is already a companion; inRequests is true when
		// one of the route's requests came from the current user. Requests with no sender are
		// skipped.
		final boolean inHitchers = FunList.newList(route.getCompanions()).any(
				new Func1<User, Boolean>(){
					@Override
					public Boolean call(User user){
						return user.thisIsMe();
					}
				}
		);
		final boolean inRequests = FunList.newList(route.getRequests()).any(
				new Func1<Request, Boolean>(){
					@Override
					public Boolean call(Request request){
						return request.getFromUser() != null && request.getFromUser().thisIsMe();
					}
				}
		);

		// The owner sees only the requests button. Another user who is not a companion, has no
		// request on the route and finds free seats not zero sees go and write. Everyone else sees
		// only write, so with 0 free seats go is hidden.
		Integer[] buttonsForRoute =
				route.getOwner().thisIsMe() ? new Integer[]{R.id.requests} :
						(!inHitchers && !inRequests && route.getFreeSeatCount() != 0)
								? new Integer[]{R.id.go, R.id.write}
								: new Integer[]{R.id.write};
		mButtons.showById(buttonsForRoute);

		//---------
		final List<HitcherItemWrapper> list = new FunList<>();
		// type 3 is the companions header
		if(!route.getCompanions().isEmpty())
			list.add(new HitcherItemWrapper(getString(R.string.hitchers), 3));
		list.addAll(
				FunList.newList(route.getCompanions()).map(
						new Func1<User, HitcherItemWrapper>(){
							@Override
							public HitcherItemWrapper call(User user){
								return new HitcherItemWrapper(user);
							}
						}
				)
		);

		// The owner sees every request that has a sender; any other user sees only their own.
		final FunList<Request> requests = FunList.newList(route.getRequests()).filter(
				new Func1<Request, Boolean>(){
					@Override
					public Boolean call(Request request){
						return request.getFromUser() != null && (route.getOwner().thisIsMe() || request.getFromUser().thisIsMe());
					}
				}
		);
		// type 4 is the requests header
		if(!requests.isEmpty())
			list.add(new HitcherItemWrapper(getString(R.string.requests), 4));
		list.addAll(
				requests.map(
						new Func1<Request, HitcherItemWrapper>(){
							@Override
							public HitcherItemWrapper call(Request request){
								return new HitcherItemWrapper(request);
							}
						}
				)
		);
		// Replaces the adapter's items with the freshly built list.
		adapter.refresh(list);

		if(mRequestId != -1){
			// Finds the index of the request item whose id equals mRequestId, or -1 when none
			// matches.
			final int position = ((FunList<HitcherItemWrapper>) list).countUntil(
					new Func1<HitcherItemWrapper, Boolean>(){
						@Override
						public Boolean call(HitcherItemWrapper hitcherItemWrapper){
							return hitcherItemWrapper.type == 1
									&& hitcherItemWrapper.getModel(Request.class).getId() == mRequestId;
						}
					}
			);
			// List view positions include the header view, so the header count is added. For
			// example, index 3 with one header selects position 4.
			if(position != -1)
				getListView().setSelection(position + getListView().getHeaderViewsCount());
		}

		// Rebuilds the options menu, whose contents depend on ownership and subscription.
		getActivity().invalidateOptionsMenu();
	}

	private void setDate(Route route){
		// Regular routes show the week view with the route's days and hide the date; one-off
		// routes show the formatted date and hide the week view.
		boolean regular = route.isRegular();
		tvDateText.setVisibility(regular ? View.GONE : View.VISIBLE);
		mWeekView.setVisibility(regular ? View.VISIBLE : View.GONE);
		if(regular)
			mWeekView.setState(route.getDatesList());
		else
			tvDateText.setText(Utils.formatDate(getActivity(), route.getDate()));
	}

	private void confirmCompanionDeletion(final User companion){
		// The dialog's yes button runs runCmdDeleteCompanion for the companion held by the dialog
		// interface, then dismisses it; cancel only cancels.
		final RemoveUserFromRouteDialog dialog = RemoveUserFromRouteDialog.newInstance(getActivity(), companion);
		dialog.setButtons(
				dialog.new RemoveCompanionInterface(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						// 2: cancel button, 3: yes button
						switch(which){
							case 2:
								dialog.cancel();
								break;
							case 3:
								runCmdDeleteCompanion(getCompanion());
								dialog.dismiss();
								break;
						}
					}
				},
				RemoveUserFromRouteDialog.getCancelBtn(getActivity()),
				RemoveUserFromRouteDialog.getYesBtn(getActivity())
		).show(getChildFragmentManager());
	}

	private void createReverse(){
		// Both points are copied and their id and departure set to -1. The creation screen then
		// gets the end point as start and the start point as end, under the route's name plus the
		// reversed suffix. The card is popped before the new screen is pushed.
		RoutePoint pointA = new RoutePoint(mRoute.getStartPoint());
		pointA.setId(-1);
		pointA.setDeparture(-1);
		RoutePoint pointB = new RoutePoint(mRoute.getEndPoint());
		pointB.setId(-1);
		pointB.setDeparture(-1);
		popFragment();
		pushFragment(CreateRouteFragment.newInstance(mRoute.getName() + getString(R.string.reversed), pointB, pointA));

	}

	private void runCmdBidSend(final int routeId, final String comment){
		// After a successful send the card is re-fetched, so inRequests becomes true and setData
		// shows only the write button.
		executeOrContinueRequestNoCache(
				new SendRequestRequest(routeId, comment),
				getOrCreateCacheKey(KEY_SEND_REQUEST),
				new PToastedRequestListener<Request>(this){
					@Override
					public void onSuccess(Request bidResult){
						onRefresh();
					}

				}
		);
	}


	private void runCmdDeleteCompanion(final User companion){
		// On success the companion is removed from mRoute in place and the card is redrawn from
		// it, with no new fetch.
		executeOrContinueRequestNoCache(
				new DeleteCompanionshipRequest(companion.getId(), mRouteId),
				getOrCreateCacheKey(KEY_DELETE_COMPANION),
				new PToastedRequestListener<PObjectResponse>(this){
					@Override
					public void onSuccess(PObjectResponse nothing){
						mRoute.removeCompanion(companion.getId());
						setData(mRoute, (HitchersAdapter) getAdapter());
					}

				}
		);
	}


	/**
	 * Requires a loaded route. A true flag subscribes and a false one unsubscribes; on success the
	 * local subscriber flag is updated, a toast is shown and the menu is invalidated so the other
	 * favorite menu variant appears.
	 */
	private void addToOrRemoveFromFavorites(boolean add){
		Utils.notNull(mRoute);
		User owner = mRoute.getOwner();
		Utils.notNull(owner);

		if(add)
			executeOrContinueRequestNoCache(
					new RouteSubscribeRequest(mRoute.getId()),
					getOrCreateCacheKey(KEY_ROUTE_SUBSCRIBE),
					new PToastedRequestListener<PObjectResponse>(this){
						@Override
						public void onSuccess(PObjectResponse nothing){
							RouteCardFragment.this.mRoute.setSubscriber(true);
							Toast.makeText(
									getActivity(),
									R.string.route_card_route_added_to_favorites,
									Toast.LENGTH_LONG
							).show();
							RouteCardFragment.this.getActivity().invalidateOptionsMenu();
						}

					}
			);
		else
			executeOrContinueRequestNoCache(
					new RouteUnubscribeRequest(mRoute.getId()),
					getOrCreateCacheKey(KEY_ROUTE_UNSUBSCRIBE),
					new PToastedRequestListener<PObjectResponse>(this){
						@Override
						public void onSuccess(PObjectResponse nothing){
							RouteCardFragment.this.mRoute.setSubscriber(false);
							Toast.makeText(
									getActivity(),
									R.string.route_card_route_removed_from_favorites,
									Toast.LENGTH_LONG
							).show();
							RouteCardFragment.this.getActivity().invalidateOptionsMenu();
						}

					}
			);
	}

	private void showSharingScreen(){
		// Does nothing until a route is loaded.
		if(mRoute == null)
			return;

		RoutePoint p1 = mRoute.getStartPoint();
		RoutePoint p2 = mRoute.getEndPoint();
		LatLng loc1 = new LatLng(p1.getLatitude(), p1.getLongitude());
		LatLng loc2 = new LatLng(p2.getLatitude(), p2.getLongitude());

		// Passes the current user id, the route id, the share text and both end coordinates to the
		// sharing screen.
		SharingFragment frag = SharingFragment.newInstance(
				PSessionInfo.getInstance().getCurrentUserId(),
				mRoute.getId(),
				SharingFragment.getMessageToShare(getActivity(), mRoute.getOwner(), mRoute),
				loc1,
				loc2
		);
		pushFragment(frag, false);
	}

	@Override
	public void onRefresh(){
		// Reruns the card request with the current adapter and list view; success then goes
		// through setData again.
		runAsyncRequest(getAdapter(), getListView());
	}
}
