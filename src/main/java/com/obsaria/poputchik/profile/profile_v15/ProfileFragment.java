/*
 * Shows one user's profile: a header with the avatar, the names and one large action button, over
 * a card view that holds an info card and a routes card. initArgumentData reads the fragment
 * arguments once in onCreate. It decides whether a user object or only an id was passed, and
 * whether the profile is the signed-in user's own. On each resume, the cached user and routes are
 * read from the local content provider on a background thread, drawn if found, and then requested
 * from the server. The server reply redraws the screen and is written back to the cache. Bid and
 * companionship commands all end in a fresh profile request. While any command runs, the
 * isInProgress flag blocks the button, the route clicks and the options menu.
 */
package com.obsaria.poputchik.profile.profile_v15;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.UserUtils;
import com.obsaria.poputchik.bids.SuperCommandBid_D_A_R;
import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.Request;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.profile.ResponseProfile;
import com.obsaria.poputchik.profile.SuperCommandBidSend;
import com.obsaria.poputchik.profile.SuperCommandProfileGet;
import com.obsaria.poputchik.profile.SuperCommandRemoveFromHitchers;
import com.obsaria.poputchik.route.details.RouteDetailsFragmentBase;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.BaseItemImageLoadingListener;
import com.obsaria.poputchik.utils.ElementsWithPhotoCursorAdapter;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.obsaria.poputchik.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the command client that receives results in onResult, as the IProfile listener for
 * both cards and the template method, and as the click listener for the avatar and the big button.
 */
public class ProfileFragment extends BaseFragment<ISliding> implements SuperCommand.Client, IProfile, View.OnClickListener {
	/**
	 * These argument keys are written by the two showProfileFragment factories and read in
	 * initArgumentData. A parcelled user under EXTRA_USER takes precedence over EXTRA_USER_ID.
	 */
	public static final String EXTRA_USER = "EXTRA_USER";
	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
	public static final String EXTRA_ROUTE_ID = "EXTRA_ROUTE_ID";
	public static final String EXTRA_ROUTE_NAME = "EXTRA_ROUTE_NAME";
	/* Determines the state of the big button */
	private static enum ButtonState {
		/**
		 * getButtonStateByUser picks one value from the user. prepBigButton stores it as the big
		 * button's view tag, and onClick reads it back to choose the action.
		 */
		NOT_INITIALIZED, MY_PROFILE_U_GOT_N_HITCHERS, MY_PROFILE_FIND_HITCHERS, OTHER_PROFILE_ADD_HIM_TO_HITCHERS,
		OTHER_PROFILE_WAIT_FOR_CONFIRMATION, OTHER_PROFILE_CALL, OTHER_PROFILE_BID_SENT_TO_ME
	}

	private CardUiCustom mCardView;
	private ProfileRoutesCard mRoutesCard;
	private ProfileInfoCard mInfoCard;
	private TextView mFirstName;
	private TextView mLastName;
	private ImageView mAvatar;
	private Button mBigButton;
	private Activity mActivity;

	/**
	 * True when the shown userId equals the current user id held by the application object.
	 */
	private boolean isMyProfile;
	private User user;
	private int userId;
	/**
	 * Starts as an empty list so attachRoutesToView has a list before any load finishes.
	 */
	private List<Route> routes = new LinkedList<Route>();
	/**
	 * Stays -1 when the route id argument is absent.
	 */
	int routeId = -1;
	String mRouteName = "";

	private IProfile.ProfileStartedBy startedBy;

	/**
	 * This default is replaced in initArgumentData by ProfileTemplateMethod.factoryMethod, using
	 * the own-profile and guest flags.
	 */
	ProfileTemplateMethod mTemplateMethod = new ProfileMineTemplateMethod(this);
	/**
	 * Kept so that a click in the OTHER_PROFILE_BID_SENT_TO_ME state can show the comment of the
	 * pending request.
	 */
	private ResponseProfile mLastResponseProfile;
	
	/**
	 * Guards isInProgress. The flag is set when a command is queued and cleared when onResult
	 * runs.
	 */
	private Object mProgressLock = new Object();
	private boolean isInProgress = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Held until onDetach clears it. The cards are built with it, and onClick looks up the
		// current user through it.
		mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView and onResume, because both rely on startedBy, userId,
		// isMyProfile and the chosen template.
		initArgumentData();
		// Without this call, onPrepareOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.profile_v15, null);
		// The header views and cards must exist before attachUserToView or attachRoutesToView
		// write into them.
		prepAboveView(view);
		prepCardsView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Subscription under the fragment tag is deferred until the service task is loaded. It is
		// undone in onPause.
		loadServiceTask(new Runnable() {
			@Override
			public void run() {
				subscribe(getFragmentTag());
			}
		});
		
		// Both USER_ID branches do the same thing: read the cache, which then triggers the server
		// request.
		if (ProfileStartedBy.USER_ID == startedBy && isMyProfile) {
			getUserDataFromDbAsync(getActivity());
		} else if (ProfileStartedBy.USER_ID == startedBy && !isMyProfile) {
			getUserDataFromDbAsync(getActivity());
		} else if (ProfileStartedBy.USER_OBJECT == startedBy) {
			// On later resumes the user already loaded is kept. Only the first time does the
			// parcelled argument fill it, so the header shows at once with an empty route list
			// while the cache read runs.
			setUser(user != null ? user : (User) getArguments().getParcelable(EXTRA_USER));
			setRoutes(new LinkedList<Route>());
			attachUserToView();
			attachRoutesToView();
			getUserDataFromDbAsync(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unsubscribe(getFragmentTag());
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	private void initArgumentData() {
		// If neither a user nor EXTRA_USER_ID is present, userId becomes -1 and the exception
		// stops creation. For example, arguments holding only EXTRA_ROUTE_ID fail here.
		if (isAdded()) {
			Bundle args = getArguments();
			user = args.getParcelable(EXTRA_USER);
			if (user != null) {
				userId = user.getId();
				startedBy = ProfileStartedBy.USER_OBJECT;
			} else {
				userId = args.getInt(EXTRA_USER_ID, -1);
				startedBy = ProfileStartedBy.USER_ID;
				if (userId == -1) {
					throw new IllegalStateException("User id must be a positive number!");
				}
			}

			// Comparing with the app's current user id selects between the own-profile and
			// other-profile button states and menus.
			isMyProfile = (((PoputchikApp) getActivity().getApplication()).getCurrentUserId() == userId);
			
			routeId = args.getInt(EXTRA_ROUTE_ID, -1);
			mRouteName = Utils.getString(args.getString(EXTRA_ROUTE_NAME), "");
			
			boolean isGuest = UserUtils.isUserGuest(getBaseActivity());
			mTemplateMethod = ProfileTemplateMethod.factoryMethod(this, isMyProfile, isGuest);
		}
	}

	// /////////// User
	private void attachUserToView() {
		// Requires a non-null user, since the names are read without a check. Callers invoke it
		// only after a user object has been set. The action bar is refreshed first so the subtitle
		// and menu match the new user.
		if (isAdded()) {
			final User user = getUser();
			prepareActionBar();
			setupAvatar();

			// An empty first or last name is shown as an empty string.
			setTextToTextView(mFirstName, TextUtils.isEmpty(user.getFirstName()), user.getFirstName(), "");
			setTextToTextView(mLastName, TextUtils.isEmpty(user.getLastName()), user.getLastName(), "");

			prepBigButton();
			mInfoCard.setUser(user, isMyProfile);
		}
	}

	/**
	 * Three styles are used. OTHER_PROFILE_CALL gets green with a phone icon,
	 * OTHER_PROFILE_ADD_HIM_TO_HITCHERS gets a white filled button, and every other state,
	 * including NOT_INITIALIZED used while waiting, gets the transparent bordered style.
	 */
	private void chandeBigButtonColors(ButtonState stateId) {
		if (stateId == ButtonState.OTHER_PROFILE_CALL) {
			mBigButton.setBackgroundResource(R.drawable.selector_button_solid_green);
			mBigButton.setTextColor(getResources().getColor(android.R.color.white));
			mBigButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.telephone_button, 0, 0, 0);
		} else if (stateId == ButtonState.OTHER_PROFILE_ADD_HIM_TO_HITCHERS) {
			mBigButton.setBackgroundResource(R.drawable.selector_button_white_solid_onclick_transparent_white_boarder);
			mBigButton.setTextColor(getResources().getColorStateList(R.color.selector_text_color_white_onclick_blue));
			mBigButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			mBigButton.setBackgroundResource(R.drawable.selector_button_transparent_white_boarder);
			mBigButton.setTextColor(getResources().getColor(R.color.selector_text_color_button_transparent_white_boarder));
			mBigButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/** Big button state depends on the user's "status"<br/>
	 * 		and on "hitchers count" (needed only for my profile) */
	private void prepBigButton() {
		if (isAdded()) {
			final User user = getUser();
			
			// With no user yet, the button is disabled and blank, and its tag is NOT_INITIALIZED,
			// so onClick does nothing.
			if (user == null) {
				mBigButton.setEnabled(false);
				mBigButton.setText("");
				mBigButton.setTag(ButtonState.NOT_INITIALIZED);
			}

			if (user != null) {
				// set state
				ButtonState bstate = getButtonStateByUser(user);
				mBigButton.setTag(bstate);
				chandeBigButtonColors(bstate);
				// The switch reads back the tag just set, so the text always matches what onClick
				// will dispatch on.
				switch ((ButtonState) mBigButton.getTag()) {
					case MY_PROFILE_FIND_HITCHERS:
						mBigButton.setEnabled(true);
						mBigButton.setText(R.string.profile_to_find_hitchers);
						break;
					case MY_PROFILE_U_GOT_N_HITCHERS:
						mBigButton.setEnabled(true);
						// The count is passed twice: once to pick the plural form, and once as the
						// format argument.
						mBigButton.setText(getResources().getQuantityString(R.plurals.profile_you_have_n_hitchers, user.getCompanionshipCount(), user.getCompanionshipCount()));
						break;
					case OTHER_PROFILE_CALL:
						mBigButton.setEnabled(true);
						mBigButton.setText(R.string.profile_screen_call_btn_title);
						break;
					case OTHER_PROFILE_WAIT_FOR_CONFIRMATION:
						mBigButton.setEnabled(true);
						mBigButton.setText(R.string.profile_wait_for_confirmation);
						break;
					case OTHER_PROFILE_ADD_HIM_TO_HITCHERS:
						mBigButton.setEnabled(true);
						mBigButton.setText(R.string.profile_add_to_hitchers);
						break;
					case OTHER_PROFILE_BID_SENT_TO_ME:
						mBigButton.setEnabled(true);
						mBigButton.setText(R.string.profile_sent_bid_to_you);
						break;
					case NOT_INITIALIZED:
					default:
						mBigButton.setEnabled(false);
						mBigButton.setText("");
				}
			}
		}
	}

	/**
	 * Disables the button and shows the waiting text in the neutral style. prepBigButton restores
	 * it after a profile reply or a failed command.
	 */
	private void prepBigButtonInProgress() {
		if (isAdded()) {
			mBigButton.setEnabled(false);
			mBigButton.setText(getString(R.string.profile_waiting));
			chandeBigButtonColors(ButtonState.NOT_INITIALIZED);
		}
	}

	private void prepareActionBar() {
		if (isAdded()) {
			// For your own profile the subtitle is the fixed "my profile" title. For another user
			// it is their name, or an empty string while no user is loaded.
			String subTitle = "";
			if (isMyProfile) {
				subTitle = getString(R.string.profile_screen_my_profile_title);
			} else {
				final User user = getUser();
				if (user != null) {
					subTitle = ProfileUtils.getName(getBaseActivity(), user.getFirstName(), user.getLastName());
				}
			}

			getBaseActivity().prepareActionBar(getController(), true, subTitle, Integer.MIN_VALUE, true, false);
			// Invalidating the menu makes onPrepareOptionsMenu run again, so the edit or remove
			// item follows the current user's status.
			ActivityCompat.invalidateOptionsMenu(getBaseActivity());
		}
	}

	@Deprecated
	private void setupAvatar() {
		if (isAdded()) {
			// A tap on the avatar reaches onClick, which opens editing only on your own profile.
			mAvatar.setOnClickListener(this);

			String avaUrl = user.getAvatarUrl();

			if (!TextUtils.isEmpty(user.getAvatarUrl())) {
				avaUrl = ProfileUtils.userAvatarUrl(getActivity(), avaUrl);

				// The tag built from the user id and URL is set on the view under the image_tag
				// key and handed to the loading listener, together with the placeholder, the mask
				// and the avatar size.
				String tag = ElementsWithPhotoCursorAdapter.createTag(user.getId(), avaUrl);
				mAvatar.setTag(R.integer.image_tag, tag);
				ImageLoader.getInstance().displayImage(avaUrl, mAvatar, new BaseItemImageLoadingListener(R.integer.image_tag, tag, R.drawable.profile_screen_no_avatar, R.drawable.profile_avatar_mask, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_avatar_width), getActivity().getResources().getDimensionPixelSize(R.dimen.profile_avatar_height)));

			} else {
				// With no avatar URL, the mask is drawn over the no-avatar background instead of
				// loading an image.
				mAvatar.setImageResource(R.drawable.profile_avatar_mask);
				mAvatar.setBackgroundResource(R.drawable.profile_screen_no_avatar);
			}
		}
	}

	private void attachRoutesToView() {
		// The routes card also receives the template method along with the list.
		mRoutesCard.setRoutes(getRoutes(), mTemplateMethod);
	}

	private void setUser(User user) {
		this.user = user;
	}

	User getUser() {
		return user;
	}

	private void setRoutes(List<Route> routes) {
		this.routes = routes;
	}

	List<Route> getRoutes() {
		return this.routes;
	}

	/**
	 * @param isDbConnected true if the user was found in the local database
	 */
	private void onUserLoadedFromDb(boolean isDbConnected) {
		// A server request follows either way. Cached data is drawn first only when the user row
		// was found.
		if (isDbConnected) {
			attachUserToView();
			attachRoutesToView();
			runCmdGetUser();
		} else {
			runCmdGetUser();
		}
	}

	/**
	 * Runs on a background thread. If the fragment is no longer added, or no user row exists for
	 * userId, it returns a pair with a null user and an empty list.
	 */
	private Utils.Touple2<User, List<Route>> getUserDataFromDb(final Context context) {

		User user = null;
		List<Route> routes = new ArrayList<Route>();
		
		if (!isAdded()) {
			return new Utils.Touple2<User, List<Route>>(user, routes);
		}

		// The user URI gets userId appended as a path segment to select a single row.
		Cursor cursor = context.getContentResolver().query(PoputchikProvider.USER_URI.buildUpon().appendPath(String.valueOf(userId)).build(), null, null, null, null);
		if (cursor.getCount() > 0) {
			user = new User();
			user.getDataFromCursor(cursor, true, true);
			// The user cursor is closed before the variable is reused for the routes query. The
			// final close then releases whichever cursor is still open.
			cursor.close();
			// Routes are selected by the user_id column. If none match, the empty ArrayList is
			// returned unchanged.
			cursor = context.getContentResolver().query(PoputchikProvider.ROUTE_URI, null, String.format("%s=?", "user_id"), new String[] { String.valueOf(userId) }, null);
			if (cursor.getCount() > 0) {
				routes = Route.getObjectListByCursor(Route.class, cursor);
			}
		}
		cursor.close();
		
		return new Utils.Touple2<User, List<Route>>(user, routes);
	}

	@SuppressWarnings("unchecked")
	private void getUserDataFromDbAsync(final Context context) {
		if (isAdded()) {
			Utils.notNullObject(context);
			new AsyncTask<Void, Void, Utils.Touple2<User, List<Route>>>() {

				@Override
				protected Utils.Touple2<User, List<Route>> doInBackground(Void... params) {
					return getUserDataFromDb(context);
				}

				@Override
				protected void onPostExecute(Utils.Touple2<User, List<Route>> result) {
					final boolean isUserLoaded = result.first != null;
					debug.log(result.toString());
					if (isUserLoaded) {
						ProfileFragment.this.setUser(result.first);
						ProfileFragment.this.setRoutes(result.second);
						ProfileFragment.this.onUserLoadedFromDb(true);
					} else {
						ProfileFragment.this.setUser(null);
						ProfileFragment.this.setRoutes(new LinkedList<Route>());
						ProfileFragment.this.onUserLoadedFromDb(false);
					}
				}
			}.execute();
		}
	}

	private void putUserToDb(Context context, User user) {
		if (isAdded()) {
			// Replaces the cached user by deleting the row for the field userId and then inserting
			// the given object's values.
			context.getContentResolver().delete(PoputchikProvider.USER_URI, String.format(Locale.US, "%s = %d", "user_id", userId), null);
			context.getContentResolver().insert(PoputchikProvider.USER_URI, user.objectToContentValues());
		}
	}

	private void putRoutesToDb(Context context, int userId, List<Route> routes) {
		if (isAdded()) {
			Utils.notNull(context, routes);
			Utils.asssert(userId != -1);
			// Deletes every cached route of this user before the bulk insert. An empty list
			// therefore leaves no rows for them.
			context.getContentResolver().delete(PoputchikProvider.ROUTE_URI, String.format(Locale.US, "%s = %d", "user_id", userId), null);
			if (routes.size() > 0) {
				ContentValues[] cvs = new ContentValues[routes.size()];
				for (int i = 0; i < routes.size(); i++) {
					cvs[i] = routes.get(i).objectToContentValues();
				}
				context.getContentResolver().bulkInsert(PoputchikProvider.ROUTE_URI, cvs);
			}
		}
	}

	/**
	 * Both writes run off the main thread, in order. The routes are keyed by the passed user's id.
	 */
	private void putUserAndRoutesToDbAsync(final Context context, final User user, final List<Route> routes) {
		if (isAdded()) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					putUserToDb(context, user);
					putRoutesToDb(context, user.getId(), routes);
					return null;
				}
			}.execute();
		}
	}

	// ///////////////////////// Business logic
	private void runCmdGetUser() {
		if (isAdded()) {
			// Shows the waiting button and sets the progress flag. The queued
			// SuperCommandProfileGet carries the user id as a string, and its reply comes back
			// through onResult.
			prepBigButtonInProgress();
			setInProgress(true);
			addTask(this, getFragmentTag(), SuperCommandProfileGet.class, "operation", SuperCommandProfileGet.GET, SuperCommandProfileGet.ID, Integer.toString(userId));
		}
	}
	
	/**
	 * The reply goes to the given callback and client tag, which need not be this fragment. The
	 * waiting dialog is shown on the passed activity.
	 */
	public  void runCmdBidSend(BaseActivity activity, String clientTag, SuperCommand.Client callback, String toUserId, String routeId, String comment) {
		if (isAdded()) {
			prepBigButtonInProgress();
			setInProgress(true);
			activity.dialogModel().getWaitingDialog().show();
			HashMap<String, String> args = Utils.hashOf("operation", "send"
					, "to_user_id", toUserId
					, "route_id", routeId
					, "comment", comment
					);
			activity.addTask(callback, clientTag, SuperCommandBidSend.class, args);
		}
	}

	/**
	 * The operation comes from the dialogs: "delete" from showDialogBidCancel, and "accept" or
	 * "reject" from showDialogBidAccept. The request id is taken from the current user.
	 */
	public void runCmdBidOperation(String operation) {
		if (isAdded()) {
			prepBigButtonInProgress();
			setInProgress(true);
			dialogModel().getWaitingDialog().show();
			addTask(this, getFragmentTag(), SuperCommandBid_D_A_R.class, "operation", operation, "request_id", String.valueOf(getUser().getRequestId()));
		}
	}

	public void runCmdRemoveFromHitchers() {
		if (isAdded()) {
			prepBigButtonInProgress();
			setInProgress(true);
			dialogModel().getWaitingDialog().show();
			// Removal is addressed by the shown user's id.
			addTask(this, getFragmentTag(), SuperCommandRemoveFromHitchers.class, "operation", "delete_companionship", "id", String.valueOf(getUser().getId()));
		}
	}

	@Override
	public void onResult(SuperCommand sc, boolean isSuccess) {
		if (isAdded()) {
			// Cleared first so clicks work again whatever the outcome.
			setInProgress(false);
			// When handleError returns false, the command is treated as a server command and its
			// response is processed. When it returns true, a success still refreshes after bid or
			// removal commands, and a failure restores the button from the current user.
			if (!handleError(sc, isSuccess, dialogModel())) {
				final ServerSuperCommand ssc = (ServerSuperCommand)sc;
				final BaseResponse baseResponse = ssc.getBaseResponse();

				final Activity activity = getActivity();
				final boolean isAdded = isAdded();

				if (isAdded) {
					if (sc instanceof SuperCommandProfileGet) {
						dismissDialog();
						ResponseProfile response = (ResponseProfile) baseResponse;
						{
							// A profile reply replaces user and routes, redraws both, and caches
							// them in the background, so the next resume can show them before the
							// server answers.
							mLastResponseProfile = response;
						}
						User u = response.getUser();
						List<Route> r = response.getRoutes();
						setUser(u);
						setRoutes(r);
						attachUserToView();
						attachRoutesToView();
						putUserAndRoutesToDbAsync(activity, user, routes); // save to db
						// if I made request, I only update data
					} else if (sc instanceof SuperCommandBidSend) {
						// After any bid or removal command, the profile is requested again so the
						// button reflects the new status.
						runCmdGetUser();
					} else if (sc instanceof SuperCommandBid_D_A_R) {
						runCmdGetUser();
					} else if (sc instanceof SuperCommandRemoveFromHitchers) {
						runCmdGetUser();
					}
				}
			} else {
				if (isSuccess) {
					if (sc instanceof SuperCommandBidSend) {
						runCmdGetUser();
					} else if (sc instanceof SuperCommandBid_D_A_R) {
						runCmdGetUser();
					} else if (sc instanceof SuperCommandRemoveFromHitchers) {
						runCmdGetUser();
					}
				} else {
					prepBigButton();
				}
			}
		}
	}

	// /////////////////////////////// call backs ///////////////////////////////////////////////
	@Override
	public void onClickRouteCreate() {
		if (isAdded()) {
			// If route creation is not allowed, the cause is chosen in order: an unconfirmed phone
			// first, then a missing car. Example: a confirmed phone but no car shows the car
			// message.
			if (canUserCreateRoute()) {
				Bundle args = new Bundle();
				// A null route under this key is passed to the controller to start the route
				// editor.
				args.putParcelable("ROUTE_TO_EDIT_EXTRA", null);
				getController().onClickRoute(args);
			} else {
				String cause = "";
				if (!ProfileUtils.userPhoneConfirmed(this.user)) {
					cause = getString(R.string.profile_dialog_your_phone_nimber_not_confirmed);
				} else if (!ProfileUtils.userHasCar(this.user)) {
					cause = getString(R.string.profile_dialog_not_filled_car);
				}
				showDialogCannotCreateRoute(cause);
			}
		}
	}

	@Override
	public void onClickFindHitchers() {
		getController().onClickMap();
	}

	@Override
	public void onClickEditProfile() {
		getController().onClickEdit();
	}

	@Override
	public boolean canUserCreateRoute() {
		final User user = getUser(); 
		// All three conditions must hold: a loaded user, a confirmed phone and a car.
		return 	   (user != null)
				&& ProfileUtils.userPhoneConfirmed(user) 
				&& ProfileUtils.userHasCar(user);
	}

	@Override
	public void showDialogCannotCreateRoute(String cause) {
		dialogModel().getInfoDialog(getString(R.string.profile_dialog_cannot_add_route), cause, getString(R.string.common_yes)).show();
	}

	@Override
	public void showDialogBidCancel() {
		dialogModel().getButtonDialog(getString(R.string.profile_dialog_cancel_bid), getString(R.string.profile_dialog_if_you_wrong_no_worry), new String[] { getString(R.string.common_yes), getString(R.string.common_no) }, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button cancels the bid. Any other choice leaves it in place.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					runCmdBidOperation("delete");
				}
			}
		}).show();
	}

	/** Starts a call to the user, or tells that the phone number is missing */
	@Override
	public void onClickCallToUser() {
		// Requires a loaded user. An empty phone shows a dialog instead of dialing.
		final User user = getUser();
		final String phone = user.getMobilePhone();
		if (!TextUtils.isEmpty(phone)) {
			startPhoneIntent(phone, getActivity());
		} else {
			showDialogEmptyPhone();
		}
	}

	@Override
	public void showDialogRemoveUserFromHitchers() {
		dialogModel().getButtonDialog(getString(R.string.profile_dialog_remove_from_hitchers), getString(R.string.profile_dialog_are_you_sure_to_delete_user_from_hitchers), new String[] { getString(R.string.profile_dialog_btn_finish_him), getString(R.string.profile_dialog_no_i_dont_wanna) }, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					onClickRemoveUserFromHitchers();
				}
			}
		}).show();
	}

	// Факт удаления из хичекров
	@Override
	public void onClickRemoveUserFromHitchers() {
		runCmdRemoveFromHitchers();
	}

	@Override
	public void showDialogBidSend() {
		mTemplateMethod.showDialogBidSend();
	}

	@Override
	public void showDialogBidAccept(String comment) {
		// An empty comment is replaced with a placeholder. Positive accepts and negative rejects,
		// and any other dismissal sends nothing.
		comment = TextUtils.isEmpty(comment) ? getString(R.string.profile_dialog_user_not_put_info) : comment;
		dialogModel().getButtonDialog(getString(R.string.profile_dialog_title_accept_bid), comment, new String[] { getString(R.string.profile_dialog_btn_accept), getString(R.string.profile_dialog_btn_reject) }, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					runCmdBidOperation("accept");
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					runCmdBidOperation("reject");
				}
			}
		}).show();
	}

	@Override
	public void onClickInfoHasHitchers() {
		/* Stub */
	}

	@Override
	public void onClickRouteDetailed(Route route) {
		debug.log("onClickRouteDetailed:" + route.toString());
		showRouteDetails(route);
	}

	private void showRouteDetails(Route route) {
		// Ignored while a command runs. The details screen gets an owner flag, true when the route
		// belongs to the current user, along with both user ids.
		if (isAdded() && !isInProgress()) {
			final int currentUserId = ((PoputchikApp)getActivity().getApplication()).getCurrentUserId();
			RouteDetailsFragmentBase fb = RouteDetailsFragmentBase.newInstance(route.getUserId() == currentUserId, route, currentUserId, userId);
			((ISliding)getController()).pushFragment(fb, false);
		}
	}

	private void prepCardsView(View view) {
		if (isAdded()) {
			// The info card goes to index 0 and the routes card to index 1. setPosition(1) then
			// selects the routes index.
			mCardView = (CardUiCustom) view.findViewById(R.id.profile_v15_cardsview);

			mRoutesCard = new ProfileRoutesCard(mActivity);
			mRoutesCard.setListener(this);
			mCardView.addCardAtPosition(mRoutesCard, 1);

			mInfoCard = new ProfileInfoCard(mActivity);
			mInfoCard.setListener(this);
			mCardView.addCardAtPosition(mInfoCard, 0);

			mCardView.setPosition(1);
		}
	}

	private void prepAboveView(View v) {
		if (isAdded()) {
			mAvatar = (ImageView) v.findViewById(R.id.profile_v15_iv_avatar);
			mFirstName = (TextView) v.findViewById(R.id.profile_v15_tv_first_name);
			mLastName = (TextView) v.findViewById(R.id.profile_v15_tv_second_name);
			mBigButton = (Button) v.findViewById(R.id.profile_v15_btn_big);
			mBigButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// All clicks are ignored while a command runs. The button tag is null until prepBigButton
		// has run.
		if (isAdded() && !isInProgress()) {
			debug.log(v.getContext().getResources().getResourceName(v.getId()));

			switch (v.getId()) {
				case R.id.profile_v15_iv_avatar:
					if (isMyProfile) {
						onClickEditProfile();
					}
					break;
				case R.id.profile_v15_btn_big:
					ButtonState bstate = (ButtonState) v.getTag();
					if (bstate != null) {
						switch (bstate) {
							case MY_PROFILE_FIND_HITCHERS:
								onClickFindHitchers();
								break;
							case MY_PROFILE_U_GOT_N_HITCHERS:
									getController().onClickHitchers();
									break;
							case OTHER_PROFILE_CALL:
								onClickCallToUser();
								break;
							case OTHER_PROFILE_WAIT_FOR_CONFIRMATION:
								showDialogBidCancel();
								break;
							case OTHER_PROFILE_ADD_HIM_TO_HITCHERS:
								// Sending a bid requires the current user to have SMS activation.
								// Otherwise a dialog explains this. If the activity is detached or
								// no current user is found, nothing happens.
								if (mActivity != null) {
									final User myUser = ProfileUtils.getCurrentUser(mActivity);
									if (myUser != null) {
										if (myUser.getSmsActivated()) {
											showDialogBidSend();
										} else {
											showDialogNotConfirmedFhone();
										}
									}
								}
								break;
							case OTHER_PROFILE_BID_SENT_TO_ME:
									// The comment comes from the request in the last server reply.
									// Without one an empty string is passed, which
									// showDialogBidAccept turns into the placeholder text.
									Request r = null;
									if (mLastResponseProfile != null) {
										r = mLastResponseProfile.getRequest();
									}
									String message = r != null ? r.getComment() : "";
								showDialogBidAccept(message);
								break;
						}
					}
					break;
			}
		}
	}

	@Override
	public void showDialogNotConfirmedFhone() {
		dialogModel().getInfoDialog(getString(R.string.profile_dialog_cannot_send_bid), getString(R.string.profile_dialog_your_phone_nimber_not_confirmed), getString(R.string.common_yes)).show();
	}

	// /////////////////////////////////////// static utils ////////////////////////
	public static void setTextToTextView(TextView v, boolean isNull, String text, String defaultNull) {
		if (v != null) {
			v.setText(isNull ? defaultNull : text);
		}
	}

	private boolean isInProgress() {
		// The lock makes writes from one thread visible to readers on another.
		synchronized (mProgressLock) {
			return isInProgress;
		}
	}
	
	private void setInProgress(boolean inProgress) {
		synchronized (mProgressLock) {
			isInProgress = inProgress;
		}
	}
	
	/**
	 * Own profile: a positive companionship count gives MY_PROFILE_U_GOT_N_HITCHERS, and zero
	 * gives MY_PROFILE_FIND_HITCHERS. Other profile: status -1 gives add, 0 gives call, 1 gives
	 * wait, and 2 gives bid-to-me. Any other status gives NOT_INITIALIZED, which disables the
	 * button.
	 */
	private ButtonState getButtonStateByUser(final User user) {
		ButtonState bstate;
		if (isMyProfile) {
			final int hitchersCount = user.getCompanionshipCount();
			bstate = (hitchersCount > 0) ? ButtonState.MY_PROFILE_U_GOT_N_HITCHERS : ButtonState.MY_PROFILE_FIND_HITCHERS;
		} else {
			final int status = user.getStatus();
			if (-1 == status) {
				bstate = ButtonState.OTHER_PROFILE_ADD_HIM_TO_HITCHERS;
			} else if (status == 0) {
				bstate = ButtonState.OTHER_PROFILE_CALL;
			} else if (1 == status) {
				bstate = ButtonState.OTHER_PROFILE_WAIT_FOR_CONFIRMATION;
			} else if (2 == status) {
				bstate = ButtonState.OTHER_PROFILE_BID_SENT_TO_ME;
			} else {
				bstate = ButtonState.NOT_INITIALIZED;
			}
		}
		return bstate;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is consumed, even while in progress. Home goes to the controller. Any other
		// item is the single item added in onPrepareOptionsMenu: edit on your own profile, the
		// remove dialog otherwise.
		if (!isInProgress()) {
			if (item.getItemId() == android.R.id.home) {
				((ISliding) getController()).onClickHome(this);
			} else {
				if (isMyProfile) {
					getController().onClickEdit();
				} else {
					showDialogRemoveUserFromHitchers();
				}
			}
		}
		return true;
	}
	
	public @Override
	void onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time. Your own profile gets edit, another user
		// with status 0 gets remove, and anyone else gets no item.
		menu.clear();
		MenuItem mi = null;
		final User user = getUser();
		if (isMyProfile) {
			mi = menu.add(getString(R.string.profile_screen_edit_profile_menu_hint));
			mi.setIcon(R.drawable.ic_edit_profile);
		} else {
			if (user != null) {
				final int status = user.getStatus();
				if (status == 0) {
					mi = menu.add(getString(R.string.profile_screen_remove_from_hitchers_menu_hint));
					mi.setIcon(R.drawable.ic_remove_from_hitchers);
				}
			}
		}
		if (mi != null) {
			MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			try {
				// The item is hidden while the controller's menu is showing. An exception from
				// this lookup is swallowed, leaving the item visible.
				mi.setVisible(!getController().isMenuShowing());
			} catch (Exception e) {}
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	private static void startPhoneIntent(String phone, Activity activity) {
		// ACTION_CALL places the call directly rather than opening the dialer, which the platform
		// allows only with the call-phone permission.
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", phone))));
	}

	private void showDialogEmptyPhone() {
		// The single OK button only closes the dialog.
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		dialogModel().getButtonDialog(null, getString(R.string.user_doesnt_fill_phone), new String[] { getString(android.R.string.ok) }, true, onClick).show();
	}

	/**
	 * Starts the profile in USER_OBJECT mode, so the passed user is drawn before the cache and
	 * server loads finish.
	 */
	public static void showProfileFragment(ISliding controller, User user, boolean withDraw) {
		ProfileFragment pf = new ProfileFragment();
		Bundle ag = new Bundle();
		ag.putParcelable(ProfileFragment.EXTRA_USER, user);
		pf.setArguments(ag);
		controller.pushFragment(pf, withDraw);
	}

	/**
	 * Starts the profile in USER_ID mode. The header stays empty until the cache or the server
	 * supplies the user.
	 */
	public static void showProfileFragment(ISliding controller, int userId, int routeId, String routeName, boolean withDraw) {
		ProfileFragment pf = new ProfileFragment();
		Bundle ag = new Bundle();
		ag.putInt(ProfileFragment.EXTRA_USER_ID, userId);
		ag.putInt(ProfileFragment.EXTRA_ROUTE_ID, routeId);
		ag.putString(ProfileFragment.EXTRA_ROUTE_NAME, routeName);
		pf.setArguments(ag);
		controller.pushFragment(pf, withDraw);
	}
}
