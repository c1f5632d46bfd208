/*
 * Entry screen that routes the user to the main SlidingActivity. This happens directly when login
 * info is already stored, after LoginActivity or RegActivity2 report RESULT_OK, or after a guest
 * login made from this screen. The guest path sends a LoginCommand with fixed credentials and
 * stores the returned user and token the same way LoginActivity does. On the first app start a
 * welcome dialog is shown once, with a persisted flag preventing repeats. About and, from the
 * action bar, preferences screens are also reachable.
 */
package com.obsaria.poputchik.login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.about.AboutActivity;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.auth.LoginCommand;
import com.obsaria.poputchik.api.auth.LoginResponse2;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.StartAppInfo;
import com.obsaria.poputchik.db.StartAppInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.dialogs.Base1ButtonDialogFragment;
import com.obsaria.poputchik.preferences.PreferencesActivity;
import com.obsaria.poputchik.reg.RegActivity2;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.SlidingActivity;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.ResizeWatchedTextView;

public class StartActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes for the two child screens whose RESULT_OK both lead to the main screen.
	 */
	private static final int SIGN_UP_ACTIVITY_CODE = 1, LOG_IN_ACTIVITY_CODE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideSupportedActionBar();
		
		// User is already logged in
		if (LoginInfoDAO.isInfoSaved()) {
			Intent intent = new Intent(this, SlidingActivity.class);
			
			startActivity(intent);
			// finish() does not return from onCreate, so the layout and listeners below are still
			// set up for this closing instance.
			finish();
		}
		
		setContentView(R.layout.screen_start_layout);
		
		findViewById(R.id.sign_up_btn).setOnClickListener(this);
		findViewById(R.id.log_in_btn).setOnClickListener(this);
		findViewById(R.id.as_guest_btn).setOnClickListener(this);
		findViewById(R.id.info_btn).setOnClickListener(this);
		
		// When the guest button's text wraps to exactly two lines, it is swapped for a string
		// written for two lines.
		final ResizeWatchedTextView guestText = (ResizeWatchedTextView) findViewById(R.id.as_guest_btn);
		guestText.setOnSizeChangeListener(new ResizeWatchedTextView.OnSizeChangeListener() {
			
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (guestText.getLineCount() == 2){
					guestText.setText(R.string.start_screen_guest_two_lines);
				}
			}
		});
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		
		// Welcome dialog
		StartAppInfo startAppInfo = StartAppInfoDAO.getInfo();
		// Shown only on the first start while the dialog flag is unset; storing the flag below
		// keeps later onStart calls, such as returning from a child screen, from showing it again.
		if (startAppInfo.isFirstAppStart() && !startAppInfo.isStartAppDialogShowing()) {
			TextView msg = new TextView(this);
			msg.setGravity(Gravity.CENTER);
			msg.setText(R.string.dialogs_first_start_message);
			Resources res = getResources();
			msg.setPadding(
					res.getDimensionPixelOffset(R.dimen.padding_side_common), 
					res.getDimensionPixelOffset(R.dimen.padding_top_primary), 
					res.getDimensionPixelOffset(R.dimen.padding_side_common),
					res.getDimensionPixelOffset(R.dimen.padding_bottom_primary));
			// Final copy so the anonymous dialog subclass can return this view from getContent.
			final TextView finalMsgRef = msg;
			Base1ButtonDialogFragment fr = new Base1ButtonDialogFragment() {
				@Override
				protected CharSequence getTitle() {
					return getString(R.string.dialogs_first_start_title);
					}
				@Override
				protected CharSequence getButtonText() {
					return getString(R.string.dialogs_close);
					}
				@Override
				protected View getContent() {
					return finalMsgRef;
					}};
				fr.setListener(new Base1ButtonDialogFragment.SimpleButtonsDialogListener());
				showDialog(fr);
				startAppInfo.setIsStartAppDialogShowing(true);
				StartAppInfoDAO.createOrUpdateInfo(startAppInfo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case SIGN_UP_ACTIVITY_CODE:
					case LOG_IN_ACTIVITY_CODE:
						// Either child screen succeeding opens the main screen; cancelled results
						// leave the start screen in place.
						Utils.newActivity(this, SlidingActivity.class, true);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
	
	private void loginAsAnonymous() {
		loadServiceTask(new Runnable() {
			@Override
			public void run() {

				// This client exists only for the guest login; its success path mirrors
				// LoginActivity.processSuccessfulLogin but opens the main screen directly instead
				// of returning a result.
				SuperCommand.Client mClient = new SuperCommand.Client() {

					@Override
					public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
						ServerSuperCommand ssc = ((ServerSuperCommand) sc);
						BaseResponse2 response = ssc.getBaseResponse2();

						// Handle request error
						if (!handleError(sc, requestParsingSuccess, dialogModel())) {

							// Cast straight to LoginResponse2 because the only command sent with
							// this client is a LoginCommand.
							LoginResponse2 lr = (LoginResponse2) response;
							LoginCommand lc = (LoginCommand) sc;
							
							String token = lr.getToken();
							User_16 user = lr.getUser();

							String login = lc.getEmail();
							String password = lc.getPassword();

							// Store data to DB
							UserDAO_16.createOrUpdateUser(user,
									User_16.UserModel.PROFILE_MODEL);
							LoginInfoDAO.storeInfo(login, password, token,
									user.getId());

							Utils.newActivity(StartActivity.this,
									SlidingActivity.class, true);

						}

						dismissDialog();
					}
				};

				// Subscribes under this activity's tag, the same tag the command is queued with
				// below.
				subscribe(getActivityTag());
				dialogModel().getWaitingDialog().show();
				
				// The guest login uses fixed built-in credentials, and these are what gets stored
				// as the login info on success.
				addTask(mClient, getActivityTag(), new LoginCommand(StartActivity.this, "anonymous@anonymous.com", "12345"));
			}
		});
	}

	// Setup top AB menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to handled; only items not matched below take the base class result.
		boolean result = true;
		switch (item.getItemId()) {
			case com.obsaria.poputchik.R.id.ab_host: {
				// Skipped during monkey tests
				if (!Utils.isMonkeyTest()) {
					Utils.newActivity(this, PreferencesActivity.class, false);
				}
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.log_in_btn:
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, LOG_IN_ACTIVITY_CODE);
				break;
			case R.id.sign_up_btn: {
				Intent intentSignUp = new Intent(this, RegActivity2.class);
				startActivityForResult(intentSignUp, SIGN_UP_ACTIVITY_CODE);
				break;
			}
			case R.id.info_btn:
				Intent intentInfo = new Intent(this, AboutActivity.class);
				startActivity(intentInfo);
				break;
			case R.id.as_guest_btn:
				loginAsAnonymous();
				break;
			default:
				// Only the four buttons registered in onCreate reach this method, so any other
				// view id is treated as a programming error.
				throw new IllegalStateException("event from a wrong view, id = " + v.getId());
		}
	}
}
