/*
 * Shows one user's profile, either the signed-in user's own or someone else's, built from a user
 * passed in the arguments or from a bare id. On each resume it subscribes to its fragment tag and
 * draws any user already held. It then loads the profile from the local database on a background
 * task and, once that finishes, asks the server for a fresh copy. mClient handles profile, like
 * and unlike results, updates mUser and the views, and writes the user back to the database.
 * isMyProfile, fixed in onCreate, decides the title, menu, refresh, invite and contact buttons,
 * and where route and avatar taps lead.
 */
package com.obsaria.poputchik.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.api.user.GetUserProfileCommand;
import com.obsaria.poputchik.api.user.LikeCommand;
import com.obsaria.poputchik.api.user.LikeResponse;
import com.obsaria.poputchik.api.user.UnlikeCommand;
import com.obsaria.poputchik.api.user.UserResponse;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.Like_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.profile.edit.ProfileEditFragment;
import com.obsaria.poputchik.route.OtherUserRoutesFragment;
import com.obsaria.poputchik.route.my_routes.MyRoutesFragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.sharing.SharingHelper;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.BriefUserInfoCard;
import com.obsaria.poputchik.view.LikeFeedbackButtonsView;
import com.obsaria.poputchik.view.MainActionButton;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment<ISliding> {
	private static final String ARG_USER_ID = "user_id";
	private static final String ARG_USER = "user";

	/**
	 * Ten minutes in milliseconds (1000 * 60 * 10 = 600000); getNearestRouteTime colours a start
	 * nearer than this red and a later one blue.
	 */
	private static final long NEAREST_ROUTE_SOON = 1000 * 60 * 10;

	/**
	 * Extra drawable state given to a social button whose account id is empty.
	 */
	private static final int[] STATE_NOT_CONNECTED = { R.attr.state_not_connected };

	private BriefUserInfoCard vUserInfoCard;
	private TextView tvUserId;
	private LikeFeedbackButtonsView vLikeFeedback;
	private MainActionButton btnRoutes;
	private TextView tvAbout;
	private ImageButton btnVK;
	private ImageButton btnFB;
	private ImageButton btnTW;
	private ImageButton btnGPlus;
	private Button btnInvite;

	private Button btnSendMessage;
	private Button btnCall;
	/**
	 * Set once a social profile is opened, so repeated taps launch nothing more; onPause clears
	 * it.
	 */
	private boolean areSocialButtonsLocked;

	private User_16 mUser;
	private int mUserId;
	private boolean isMyProfile;

	/**
	 * Passing the whole user lets onResume draw the profile at once, before any database or server
	 * load.
	 */
	public static void showProfileFragment(ISliding controller, User_16 user, boolean wipeStack) {
		ProfileFragment f = new ProfileFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_USER, user);
		f.setArguments(args);

		controller.pushFragment(f, wipeStack);
	}

	public static void showProfileFragment(ISliding controller, int userId, boolean wipeStack) {
		ProfileFragment f = new ProfileFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_USER_ID, userId);
		f.setArguments(args);

		controller.pushFragment(f, wipeStack);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both factory methods set arguments, so a null bundle means the fragment was created some
		// other way.
		if (getArguments() == null) {
			throw new IllegalArgumentException("Must supply a user or userId for RouteDetailsFragmentBase");
		}

		// Arguments are read only while no user is held, so a user already loaded on this instance
		// is kept. With only an id argument, getInt gives 0 when the key is absent.
		if (mUser == null) {
			mUser = getArguments().getParcelable(ARG_USER);
			mUserId = mUser == null ? getArguments().getInt(ARG_USER_ID) : mUser.getId();
			isMyProfile = LoginInfoDAO.getCurrentUserId() == mUserId;
			// Refresh is offered only on other users' profiles.
			setRefreshEnabled(!isMyProfile);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_profile, container, false);

		vUserInfoCard = (BriefUserInfoCard) view.findViewById(R.id.vUserInfoCard);
		tvUserId = (TextView) view.findViewById(R.id.tvUserId);
		vLikeFeedback = (LikeFeedbackButtonsView) view.findViewById(R.id.vLikeFeedback);
		btnRoutes = (MainActionButton) view.findViewById(R.id.btnRoutes);
		tvAbout = (TextView) view.findViewById(R.id.tvAbout);
		btnVK = (ImageButton) view.findViewById(R.id.btnVK);
		btnFB = (ImageButton) view.findViewById(R.id.btnFB);
		btnTW = (ImageButton) view.findViewById(R.id.btnTW);
		btnGPlus = (ImageButton) view.findViewById(R.id.btnGPlus);

		btnSendMessage = (Button) view.findViewById(R.id.btnSendMessage);
		btnCall = (Button) view.findViewById(R.id.btnCall);
		btnInvite = (Button) view.findViewById(R.id.btnInvite);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Inside the task the held user is drawn first, so the screen is filled while the database
		// load is still running.
		loadServiceTask(new Runnable() {

			@Override
			public void run() {
				subscribe(getFragmentTag());

				if (mUser != null) {
					showUserProfile();
				}

				getUserFromDbAsync();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		unsubscribe(getFragmentTag());

		// Opening a social profile pauses this screen, so clearing the lock here lets the buttons
		// respond again after the user comes back.
		areSocialButtonsLocked = false;
	}

	private void showUserProfile() {
		// Called after resume, after the database load and after a server result; any of these may
		// come after detachment or with no user yet.
		if (!isAdded() || mUser == null)
			return;

		prepareActionBar();

		vUserInfoCard.setUser(mUser);

		vUserInfoCard.showSexAndAge(true);

		vUserInfoCard.showCarInfo(true);

		vUserInfoCard.setOnAvatarClickListener(new BriefUserInfoCard.OnAvatarClickListener() {

			@Override
			public void onAvatarClick(BriefUserInfoCard card) {
				if (isMyProfile)
					((ISliding) getController()).pushFragment(new ProfileEditFragment(), false);
			}
		});

		// The id goes into a different string for the own profile than for other users.
		tvUserId.setText(getString(isMyProfile ? R.string.profile_info_your_id : R.string.profile_info_user_id, mUser.getId()));

		// The label carries the size of the user's route list.
		btnRoutes.setText(getString(R.string.profile_routes, mUser.getRoutes().size()));
		btnRoutes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isMyProfile) {
					((ISliding) getController()).pushFragment(new MyRoutesFragment(), false);
				} else {
					((ISliding) getController()).pushFragment(OtherUserRoutesFragment.newInstance(mUser), false);
				}
			}
		});

		tvAbout.setText(TextUtils.isEmpty(mUser.getAbout()) ? getString(R.string.profile_info_user_not_typed_info_about_yourself) : mUser.getAbout());

		vLikeFeedback.setUser(mUser);
		vLikeFeedback.setListener(new LikeFeedbackButtonsView.LikeFeedbackListener() {

			@Override
			public void onLikeUnlikePressed(User_16 user, boolean like) {
				// Ignored while a command is busy, so a second like or unlike cannot be sent
				// before the first one answers.
				if (isBusy())
					return;

				runCmdLikeUnlike(like);
			}

			@Override
			public void onFeedbackPressed(User_16 user) {
				((ISliding) getController()).pushFragment(FeedbacksFragment.newInstance(user, User_16.UserModel.PROFILE_MODEL), false);
			}
		});

		showSocialButtons();

		showBottomButtons();

		showProgressView(false);
	}

	@SuppressWarnings("unused")
	private CharSequence getNearestRouteTime() {
		// -1 means there is no nearest route. Text is built only for a start in the future and
		// less than a day away. For example, a dt of 2 h 35 min gives hrs 2 and min 35 in blue,
		// and a dt of 5 min gives 0 and 5 in red.
		long time = mUser.getNearestRouteTime();
		if (time != -1L) {
			long dt = time - System.currentTimeMillis();
			if (dt > 0 && dt < DateUtils.DAY_IN_MILLIS) {
				long hrs = dt / DateUtils.HOUR_IN_MILLIS;
				long min = (dt - (hrs * DateUtils.HOUR_IN_MILLIS)) / DateUtils.MINUTE_IN_MILLIS;

				SpannableString string = new SpannableString(getString(R.string.profile_nearest_route_in, hrs, min));
				ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(dt > NEAREST_ROUTE_SOON ? R.color.blue : R.color.red));

				string.setSpan(span, 0, string.length(), 0);

				return string;
			}
		}

		return "";
	}

	private CharSequence getLastLoginTime() {
		long time = mUser.getLastLogin();

		// Empty for the own profile or when the last login is -1; otherwise the gender-specific
		// verb followed by a formatted date.
		return !isMyProfile && (time != -1L) ? getString(R.string.profile_last_login, getLoginVerb(), Utils.getNiceDateText(getActivity(), time)) : "";
	}

	private String getLoginVerb() {
		// Gender 0 picks the _m string, 1 the _f string, and any other value the _hz string.
		switch (mUser.getGender()) {
		case 0:
			return getString(R.string.profile_logged_in_m);
		case 1:
			return getString(R.string.profile_logged_in_f);
		default:
			return getString(R.string.profile_logged_in_hz);
		}
	}

	private void showSocialButtons() {
		List<ImageButton> buttons = new ArrayList<ImageButton>();
		buttons.add(btnVK);
		buttons.add(btnFB);
		buttons.add(btnTW);
		buttons.add(btnGPlus);

		// The hosting activity must be a SharingEnabledActivity, or this cast fails.
		SharingEnabledActivity activity = (SharingEnabledActivity) getActivity();

		for (final ImageButton btn : buttons) {

			// helperType selects the helper passed to getSharingHelper, 1 to 4 in the order btnVK,
			// btnFB, btnTW, btnGPlus. socialId takes the matching getSocial1 to getSocial4 value.
			int helperType = 0;
			String socialId = null;

			if (btn == btnVK) {
				helperType = 1;
				socialId = mUser.getSocial1();
			} else if (btn == btnFB) {
				helperType = 2;
				socialId = mUser.getSocial2();
			} else if (btn == btnTW) {
				helperType = 3;
				socialId = mUser.getSocial3();
			} else if (btn == btnGPlus) {
				helperType = 4;
				socialId = mUser.getSocial4();
			}

			final SharingHelper helper = activity.getSharingHelper(helperType);
			final String s = socialId;

			if (!TextUtils.isEmpty(socialId)) {
				// Passing null clears the not-connected state that an earlier draw of this button
				// may have set.
				btn.setImageState(null, false);

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!areSocialButtonsLocked) {
							areSocialButtonsLocked = true;

							startActivity(helper.getProfileViewIntent(s));
						}
					}
				});
			} else {
				btn.setImageState(STATE_NOT_CONNECTED, false);

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!areSocialButtonsLocked) {
							// The toast names the helper, so the user sees which account is not
							// connected.
							Toast.makeText(getActivity(), getString(R.string.profile_social_not_connected, helper.getName()), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}

		// Only the own profile shows the invite button, which opens SocialFragment.
		if (isMyProfile) {
			btnInvite.setVisibility(View.VISIBLE);
			btnInvite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ISliding) getController()).pushFragment(new SocialFragment(), false);
				}
			});
		} else {
			btnInvite.setVisibility(View.GONE);
		}
	}

	private void showBottomButtons() {
		// Message and call appear only for another user who is a companion; both go through
		// callUser, with sms true or false.
		if (isMyProfile || !mUser.isCompanion()) {
			btnSendMessage.setVisibility(View.GONE);
			btnCall.setVisibility(View.GONE);
		} else {
			btnSendMessage.setVisibility(View.VISIBLE);
			btnSendMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					callUser(true);
				}
			});

			btnCall.setVisibility(View.VISIBLE);
			btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					callUser(false);
				}
			});
		}
	}

	private void prepareActionBar() {
		if (isAdded()) {
			String name = "";
			if (isMyProfile) {
				name = getString(R.string.profile_screen_my_profile_title);
			} else if (mUser != null) {
				name = User_16.getNameForActionBar(getBaseActivity(), mUser);
			}
			getBaseActivity().prepareActionBar(getController(), true, name, Integer.MIN_VALUE, true, false);
			// Rebuilding the options menu makes onPrepareOptionsMenu run again with the current
			// isMyProfile.
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	public void callUser(boolean sms) {
		// Does nothing while busy or before a user is loaded. An empty mobile phone shows a dialog
		// instead of starting an intent.
		if (!isBusy() && mUser != null) {
			String phone = mUser.getMobilePhone();
			if (!TextUtils.isEmpty(phone)) {
				if (sms)
					startSmsIntent(phone, getActivity());
				else
					startPhoneIntent(phone, getActivity());
			} else
				showDialogEmptyPhone();
		}
	}

	private void startPhoneIntent(String phone, Activity activity) {
		// ACTION_CALL with a tel: URI places the call directly, while ACTION_VIEW with an sms: URI
		// opens a message composer.
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", phone))));
	}

	private void startSmsIntent(String phone, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("sms:%s", phone))));
	}

	// DB
	private void getUserFromDbAsync() {
		if (!isAdded())
			return;

		// The full-screen progress view is needed only when nothing is drawn yet.
		if (mUser == null)
			showProgressView(true);

		new AsyncTask<Void, Void, User_16>() {

			@Override
			protected User_16 doInBackground(Void... params) {
				return UserDAO_16.getUserProfileById(mUserId);
			}

			@Override
			protected void onPostExecute(User_16 result) {
				// mUser takes the database result even when it is null. The server request follows
				// either way, so the database copy only speeds up the first draw.
				mUser = result;

				if (mUser != null) {
					showUserProfile();
				}

				runCmdGetUser();
			}

		}.execute();

	}

	private void putUserToDbAsync(final User_16 user) {
		if (!isAdded())
			return;

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Stores the user under the profile model; the result is not used.
				UserDAO_16.createOrUpdateUser(user, User_16.UserModel.PROFILE_MODEL);

				return null;
			}

		}.execute();
	}

	// Server commands
	private void runCmdGetUser() {
		if (!isAdded())
			return;

		showProgress(true);

		if (mUser == null)
			showProgressView(true);

		addTask(mClient, getFragmentTag(), new GetUserProfileCommand(getBaseActivity(), LoginInfoDAO.getToken(), mUserId));
	}

	private void runCmdLikeUnlike(boolean like) {
		if (!isAdded())
			return;

		showProgress(true);

		// like chooses between the two commands. Both target the shown user and share mClient,
		// which tells them apart by class.
		TokenCommand2 command = like ? new LikeCommand(getBaseActivity(), LoginInfoDAO.getToken(), mUser.getId()) : new UnlikeCommand( //
				getBaseActivity(), LoginInfoDAO.getToken(), mUser.getId());

		addTask(mClient, getFragmentTag(), command);
	}

	/* Menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true while busy consumes the tap, so no edit screen opens during a request.
		if (isBusy())
			return true;

		switch (item.getItemId()) {
		case R.id.ab_edit_profile:
			((ISliding) getController()).pushFragment(new ProfileEditFragment(), false);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// On other users' profiles the edit item inflated from profile_menu is removed.
		if (!isMyProfile) {
			menu.removeItem(R.id.ab_edit_profile);
		}

		super.onPrepareOptionsMenu(menu);
	}

	private void showDialogEmptyPhone() {
		// getButtonDialog takes a listener for the OK button; this one does nothing itself.
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		dialogModel().getButtonDialog(null, getString(R.string.user_doesnt_fill_phone), new String[] { getString(android.R.string.ok) }, true, onClick).show();
	}

	@Override
	protected void onRefreshClicked() {
		// Refresh skips the database and asks the server directly.
		runCmdGetUser();
	}

	private SuperCommand.Client mClient = new SuperCommand.Client() {

		@Override
		public void onResult(SuperCommand sc, boolean isRequestAndParsingSuccess) {
			if (!isAdded())
				return;

			ServerSuperCommand ssc = (ServerSuperCommand) sc;
			BaseResponse2 response = ssc.getBaseResponse2();

			// On success the command class picks the branch. A profile replaces mUser and redraws
			// everything, while like and unlike change only the like state and the like buttons.
			// Each branch saves the user to the database.
			if (!handleError(sc, isRequestAndParsingSuccess, dialogModel())) {
				if (sc instanceof GetUserProfileCommand) {
					UserResponse userResponse = (UserResponse) response;
					mUser = userResponse.getUser();

					showUserProfile();
					putUserToDbAsync(mUser);
				} else if (sc instanceof LikeCommand) {
					LikeResponse likeResponse = (LikeResponse) response;
					Like_16 like = likeResponse.getLike();
					// The like's author is set to the current user from the database before the
					// like is added to mUser.
					like.setAuthor(UserDAO_16.getCurrentUser());
					mUser.like(like);
					vLikeFeedback.setUser(mUser);
					putUserToDbAsync(mUser);
				} else if (sc instanceof UnlikeCommand) {
					mUser.unlike();
					vLikeFeedback.setUser(mUser);
					putUserToDbAsync(mUser);
				}

				showProgress(false);
				showProgressView(false);
			} else if (!isRequestAndParsingSuccess) {
				showProgress(false);
				showProgressView(false);
			}
		}

	};

}
