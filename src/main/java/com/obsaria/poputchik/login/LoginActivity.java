/*
 * Login screen that enables its button only while both the email and password fields report a
 * valid state, then queues a LoginCommand through the shared service task. Results come back to
 * mClient.onResult. On success it stores the returned user and token and finishes with RESULT_OK;
 * otherwise it reacts to specific server error codes. Code 12 triggers a logout with the stored
 * token, and the logout result in turn drops the token and repeats the login with the current
 * field values. The activity starts as RESULT_CANCELED, so leaving it any other way reports a
 * cancel to the caller.
 */
package com.obsaria.poputchik.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.auth.LoginCommand;
import com.obsaria.poputchik.api.auth.LoginResponse2;
import com.obsaria.poputchik.api.auth.LogoutCommand;
import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.LoginInfo;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.validatedTextViews.EmailEditText;
import com.obsaria.poputchik.view.validatedTextViews.IStateChangedListener;
import com.obsaria.poputchik.view.validatedTextViews.PasswordEditText;

import java.sql.SQLException;

public class LoginActivity extends
		BaseActivity implements IStateChangedListener, View.OnClickListener, TextView.OnEditorActionListener {

	private Button loginBtn;
	private PasswordEditText passwordField;
	private EmailEditText emailField;
	private View forgetPassword;

	/**
	 * Keeps the login and password in the stored LoginInfo row, which a relogin reads; the token,
	 * user id and login type stay.
	 */
	public static void saveLoginPassword(Context context, String login, String password) {
		// Reads the current row first so its token, user id and login type can be copied into the
		// replacement row.
		LoginInfo info = LoginInfoDAO.getInfo();
		try {
			HelperFactory.getHelper().getLoginInfoDAO().createOrUpdate(new LoginInfo(login, password,
					info.getToken(), info.getCurentUserId(), info.getLoginType()));
		} catch (SQLException e) {
			// Database failures surface as an unchecked exception, so callers need no catch.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideSupportedActionBar();

		// Only processSuccessfulLogin switches this to RESULT_OK, which StartActivity checks for
		// LOG_IN_ACTIVITY_CODE to open the main screen.
		setResult(RESULT_CANCELED);

		setUpViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		hideKeyboard();
	}
	
	private void setUpViews(){
		setContentView(R.layout.screen_login_layout);

		emailField = (EmailEditText) findViewById(R.id.login_field);
		passwordField = (PasswordEditText) findViewById(R.id.password_field);
		loginBtn = (Button) findViewById(R.id.log_in_btn);
		forgetPassword = findViewById(R.id.forget_password);
		
		emailField.addStateChangedListener(this);
		passwordField.addStateChangedListener(this);
		passwordField.setOnEditorActionListener(this);
		
		forgetPassword.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
	}

	/**
	 * withWaitingDialog is false only on the automatic relogin after a logout, so that path shows
	 * no new waiting dialog; the command itself is queued from a Runnable handed to
	 * loadServiceTask.
	 */
	private void runRequestLogin(final String email, final String password, boolean withWaitingDialog) {

		Utils.hideKeyboard(this, passwordField.getWindowToken());

		if (withWaitingDialog) {
			dialogModel.getWaitingDialog(false).show();
		}
		loadServiceTask(new Runnable() {
			@Override
			public void run() {
				addTask(mClient, getActivityTag(), new LoginCommand(LoginActivity.this, email, password));
			}
		});
	}

	@Override
	public void onValidStateChanged(boolean isValidState) {
		// The callback argument is ignored and both fields are rechecked, so one field turning
		// valid while the other is invalid keeps the button disabled.
		if (passwordField.stateIsValid() && emailField.stateIsValid()) {
			loginBtn.setEnabled(true);
		} else {
			loginBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View view) {

		if (view == loginBtn) {
			// The email is trimmed of surrounding spaces, while the password is sent exactly as
			// typed.
			runRequestLogin(emailField.getText().toString().trim(), passwordField.getText().toString(), true);
		} else if (view == forgetPassword) {
			Intent intent = new Intent(this, RemindPasswordActivity.class);
			// Passes the raw, untrimmed field text so the reminder screen can prefill it.
			intent.putExtra(RemindPasswordActivity.EMAIL_INTENT_ID, emailField.getText().toString());
			startActivity(intent);
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the send action from the password field is consumed, returning true even when the
		// data is invalid and only a toast appears; every other action returns false and keeps
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			switch (v.getId()) {
				case R.id.password_field:
					if (passwordField.stateIsValid() && emailField.stateIsValid()) {
						runRequestLogin(emailField.getText().toString().trim(), passwordField.getText().toString(), true);
					} else {
						Toast.makeText(this, R.string.login_screen_data_not_full_message, Toast.LENGTH_SHORT).show();
					}
					return true;
			}
		}
		return false;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Server interaction
	// /////////////////////////////////////////////////////////////////////////
	private SuperCommand.Client mClient = new SuperCommand.Client() {

		@Override
		public void onResult(SuperCommand sc, boolean isRequestAndParsingSuccess) {
			ServerSuperCommand ssc = ((ServerSuperCommand) sc);
			// handleError returning false means the request succeeded without error; returning
			// true while the request and parsing succeeded means the server answered with an error
			// code, handled in the branch below.
			BaseResponse2 response = ssc.getBaseResponse2();

			// Handle request error
			if (!handleError(sc, isRequestAndParsingSuccess, dialogModel())) {

				// Handle request success for this concrete Activity
				if (sc instanceof LoginCommand) {
					processSuccessfulLogin((LoginCommand) sc);
				} else if (sc instanceof LogoutCommand) {
					// Log out and login again
					LoginInfoDAO.dropToken();
					// Second half of the logout-and-relogin sequence: the server reports code 12,
					// runCmdLogout sends a logout, and when that succeeds the stored token is
					// dropped and the login is repeated with the same field values, without a
					// waiting dialog.
					runRequestLogin(emailField.getText().toString().trim(), passwordField.getText().toString(), false);
				}

			} else if (isRequestAndParsingSuccess) {
				// Handle validation errors for concrete Activity
				if (response.getErrorCode() == 11
						&& sc instanceof LoginCommand) {
					// Error code 11 on a login is handled like a success, so
					// processSuccessfulLogin reads the token and user from that response too.
					processSuccessfulLogin((LoginCommand) sc);
				} else if (response.getErrorCode() == 12) {
					// Log out and login again
					runCmdLogout();
				} else if (response.getErrorCode() != 2) {
					// Any other error code except 2 clears the password so it must be typed again;
					// code 2 leaves both fields as they are.
					passwordField.setText("");
				}
			}

			// Runs for every result, including after a success already finished the activity and
			// after a logout has been queued.
			dismissDialog();
		}

		private void processSuccessfulLogin(LoginCommand lc) {
			// Dismissed before finish() so the dialog does not outlive the activity.
			dismissDialog();
			LoginResponse2 lr = (LoginResponse2) lc.getBaseResponse2();
			String token = lr.getToken();
			User_16 user = lr.getUser();

			// Credentials come from the command, not the fields, so what is stored matches what
			// the server accepted even if the fields changed while waiting.
			String login = lc.getEmail();
			String password = lc.getPassword();

			// Store data to DB
			UserDAO_16.createOrUpdateUser(user, User_16.UserModel.PROFILE_MODEL);
			// StartActivity skips its screen on later launches when LoginInfoDAO reports saved
			// info.
			LoginInfoDAO.storeInfo(login, password, token, user.getId());

			setResult(RESULT_OK);
			finish();
		}

		/**
		 * Logs out with the stored token; the result comes back to onResult
		 */
		private void runCmdLogout() {
			addTask(mClient, getActivityTag(), new LogoutCommand(LoginActivity.this, LoginInfoDAO.getToken()));
		}
	};
}
