/*
 * Password reminder screen: the email field, prefilled from an intent extra, enables the send
 * button only while valid, and sending queues a RemindPasswordCommand behind a waiting dialog that
 * cannot be cancelled. A successful result opens SuccessForgetPasswordActivity for a result. When
 * that screen returns RESULT_OK this activity finishes as well; any other outcome leaves the user
 * here to retry. Server errors go to the shared handleError.
 */
package com.obsaria.poputchik.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.auth.RemindPasswordCommand;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.validatedTextViews.EmailEditText;
import com.obsaria.poputchik.view.validatedTextViews.IStateChangedListener;

public class RemindPasswordActivity extends BaseActivity implements IStateChangedListener, View.OnClickListener, TextView.OnEditorActionListener {

	public final static String EMAIL_INTENT_ID = "EMAIL_INTENT_ID";

	/**
	 * Ties the success screen's result back to onActivityResult.
	 */
	private static final int SHOW_SUCCESS_RESULT_REQUEST_CODE = 1;

	private Button sendPasswordBtn;
	private EmailEditText emailField;
	private ImageView logoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideSupportedActionBar();
		setContentView(R.layout.screen_remind_password);

		logoView = (ImageView) findViewById(R.id.logo_image);
		emailField = (EmailEditText) findViewById(R.id.login_field);
		sendPasswordBtn = (Button) findViewById(R.id.send_password_btn);

		emailField.setOnEditorActionListener(this);
		emailField.addStateChangedListener(this);
		sendPasswordBtn.setOnClickListener(this);

		// LoginActivity puts the raw field text here; trimming happens only when the request is
		// sent.
		String email = getIntent().getStringExtra(EMAIL_INTENT_ID);
		emailField.setText(email);
	}

	private void runRequest() {
		Utils.hideKeyboard(this, emailField.getWindowToken());
		runCmdRemindPassword();
	}

	private void showSuccessResult() {
		Intent intent = new Intent(this, SuccessForgetPasswordActivity.class);
		startActivityForResult(intent, SHOW_SUCCESS_RESULT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the success screen closes this activity; backing out of it yields
		// the RESULT_CANCELED it sets in its onCreate, which keeps this screen open.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case SHOW_SUCCESS_RESULT_REQUEST_CODE:
						finish();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onValidStateChanged(boolean isValidState) {
		// The button follows the field's current validity; the callback argument is not used.
		if (emailField.stateIsValid()) {
			sendPasswordBtn.setEnabled(true);
		} else {
			sendPasswordBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the send button registers this listener, so no view check is needed.
		runRequest();
	}

	// Send the request by the IME 'send' action
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean isHandleKeyboard = false;

		// The send action on the email field is always consumed; when the email is invalid a toast
		// appears instead of a request.
		if (actionId == EditorInfo.IME_ACTION_SEND && view == emailField) {
			isHandleKeyboard = true;
			if (emailField.stateIsValid()) {
				runRequest();
			} else {
				Toast.makeText(this, R.string.login_screen_data_not_full_message, Toast.LENGTH_SHORT).show();
			}
		}

		return isHandleKeyboard;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Server interaction
	// /////////////////////////////////////////////////////////////////////////

	public void runCmdRemindPassword() {
		Dialog waitingDialog = dialogModel.getWaitingDialog();
		// Non-cancelable so the user cannot dismiss it while the request is pending; dismissDialog
		// in onResult closes it.
		waitingDialog.setCancelable(false);
		waitingDialog.show();

		addTask(mClient, getActivityTag(), new RemindPasswordCommand(this, emailField.getText().toString().trim()));
	}

	private SuperCommand.Client mClient = new SuperCommand.Client() {
		@Override
		public void onResult(SuperCommand sc, boolean isRequestAndParsingSuccess) {
			ServerSuperCommand command = (ServerSuperCommand) sc;

			// Handle request error
			if (!handleError(sc, isRequestAndParsingSuccess, dialogModel())) {
				// Handle request success for this concrete Activity
				if (sc instanceof RemindPasswordCommand) {
					// The success screen is started before dismissDialog below closes the waiting
					// dialog.
					showSuccessResult();
				}
			}

			dismissDialog();
		}
	};
}
