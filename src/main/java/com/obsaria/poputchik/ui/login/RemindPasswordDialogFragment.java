/*
 * Lets the user ask for a password reminder by email. The email field's validity enables or
 * disables the send button. Either the button or the keyboard's send action calls remind, which
 * runs a RemindPasswordRequest under KEY_REMIND_PASSWORD through the base dialog's request
 * helpers. Success shows a toast and dismisses the dialog; failure shows the server's message as a
 * toast.
 */
package com.obsaria.poputchik.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.auth.RemindPasswordRequest;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.views.validatedTextViews.EmailEditText;
import com.obsaria.poputchik.ui.views.validatedTextViews.IStateChangedListener;
import com.obsaria.poputchik.utils.Utils;

public class RemindPasswordDialogFragment extends PBaseDialogFragment
		implements TextView.OnEditorActionListener, View.OnClickListener, IStateChangedListener {

	private static final int KEY_REMIND_PASSWORD = 0;

	private EmailEditText etEmail;
	private Button btnRemindPassword;
	private ProgressBar pbProgress;

	/**
	 * One shared listener instance is passed by both remind and onResume, so a result is handled
	 * the same way whichever call delivers it.
	 */
	private PRequestListener<PObjectResponse> mRemindPasswordListener =
			new PRequestListener<PObjectResponse>(this) {
				@Override
				public void onSuccess(PObjectResponse response) {
					Toast.makeText(RemindPasswordDialogFragment.this.getActivity(),
							R.string.send_password_result_screen_message, Toast.LENGTH_LONG).show();
					RemindPasswordDialogFragment.this.dismiss();
				}

				@Override
				public void onFailure(PResponse error) {
					Toast.makeText(RemindPasswordDialogFragment.this.getActivity(), error.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is set, so this runs
		// before the layout is inflated.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_remind_password, container, false);

		etEmail = (EmailEditText) view.findViewById(R.id.etEmail);
		etEmail.setOnEditorActionListener(this);
		// Subscribing here lets onValidStateChanged keep the button in step with the email field's
		// validity.
		etEmail.addStateChangedListener(this);

		btnRemindPassword = (Button) view.findViewById(R.id.btnRemindPassword);
		btnRemindPassword.setOnClickListener(this);

		pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);

		return view;
	}

	@Override
	protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume with the same key and listener that remind uses, so a reminder
		// request started earlier can still report to mRemindPasswordListener.
		continueRequest(PObjectResponse.class, getOrCreateCacheKey(KEY_REMIND_PASSWORD),
				mRemindPasswordListener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnRemindPassword:
				remind();
				break;
		}
	}

	/**
	 * Runs request to remind password
	 */
	private void remind() {
		// Does nothing while isBusy reports true, so repeated taps or send actions start no second
		// request.
		if (!isBusy()) {
			Utils.hideKeyboard(getActivity());
			resetCacheKey(KEY_REMIND_PASSWORD);
			// The email is trimmed, so leading or trailing spaces never reach the request.
			executeOrContinueRequest(new RemindPasswordRequest(etEmail.getText().toString().trim()),
					getOrCreateCacheKey(KEY_REMIND_PASSWORD), mRemindPasswordListener);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean res = false;

		// Only the send action on the email field is consumed; any other action returns false,
		// leaving it to the default handling. This path does not check the field's validity,
		// unlike the button.
		if (actionId == EditorInfo.IME_ACTION_SEND && v.getId() == R.id.etEmail) {
			remind();
			res = true;
		}

		return res;
	}

	@Override
	public void showProgress(boolean showProgress) {
		pbProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onValidStateChanged(boolean isValidState) {
		btnRemindPassword.setEnabled(isValidState);
	}
}
