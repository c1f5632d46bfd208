/*
 * A screen for entering a phone number, requesting an SMS code for it and confirming that code.
 * setupFragment stores the phone, its confirmed flag and a listener, and can be called before or
 * after the view exists. onCreateView wires validators to the phone and code fields and ties each
 * button's enabled state to its field's validity. The send and confirm clicks queue SendSmsCommand
 * or CheckSmsCommand under the fragment tag, and onResult applies their outcome. The tag is
 * subscribed in onResume and unsubscribed in onPause. Editing the phone clears the code, refreshes
 * the confirmed message and reports the new text to the listener.
 */
package com.obsaria.poputchik.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.InnerFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.user.CheckSmsCommand;
import com.obsaria.poputchik.api.user.SendSmsCommand;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.profile.edit.SimpleTextWatcher;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.validatedTextViews.RegexValidator;
import com.obsaria.poputchik.view.validatedTextViews.StateChangedListener;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedEditText;

public class PhoneFragment extends InnerFragment implements View.OnClickListener, SuperCommand.Client{

	/**
	 * Accepts a plus sign and one digit, then three digits that may be in parentheses, then three
	 * digits, two digits and any further digits, with optional spaces and dashes; for example "+7
	 * (912) 345-67-89" matches.
	 */
	private static final String REGEX_PHONE = "^\\+\\d{1}\\s?\\(?\\d{3}\\)?\\s?\\d{3}-?\\d{2}-?\\d*$";
	
	/**
	 * Exactly four digits, for example "1234".
	 */
	private static final String REGEX_CODE = "^\\d{4}$";
	
	/**
	 * When the view doesn't exist yet, the values are only stored, and onViewCreated later copies
	 * mPhone into the field.
	 */
	public void setupFragment(String phone, boolean isConfirmed, PhoneChangeListener changeListener) {
		mPhone = phone;
		isPhoneConfirmed = isConfirmed;
		this.changeListener = changeListener;
		if (etPhone != null) {
			etPhone.setText(phone);
		}
	}
	
	public interface PhoneChangeListener {
		public void onPhoneChanged(String phone);
		public void onSmsConfirmed(String phone, String smsCode);
	}
	
	/**
	 * Compares the stored phone as given with the field's text reduced to digits and '+'; mPhone
	 * must be set, since equals is called on it.
	 */
	public boolean isPhoneChanged() {
		return !mPhone.equals(getPhone());
	}
	
	/**
	 * Before the view exists, the stored phone is checked against the same phone regex.
	 */
	public boolean isPhoneValid() {
		return etPhone != null ? etPhone.stateIsValid() : mPhoneValidator.isValid(mPhone);
	}
	
	private PhoneChangeListener changeListener;
	private RegexValidator mPhoneValidator = new RegexValidator(REGEX_PHONE);
	private RegexValidator mCodeValidator = new RegexValidator(REGEX_CODE);
	
	// entered code
	private ValidatedEditText etCode;
	// phone number, accept only numbers, + and characters to parse it
	private ValidatedEditText etPhone;
	// button, sends code user 
	private Button btnSend;
	// button to confirm received from sms code
	private Button btnConfirm;
	
	/**
	 * The phone given through setupFragment, replaced by the phone of a successful
	 * CheckSmsCommand; used as the reference for isPhoneChanged.
	 */
	private String mPhone;
	
	/**
	 * Kept so that a listener set before the view exists can still be attached in onViewCreated.
	 */
	private TextView.OnEditorActionListener mPhoneOnEditorActionListener;
	private boolean isPhoneConfirmed;
	
	/**
	 * The confirmation block is shown while the phone is unconfirmed, and tvPhoneConfirmed is
	 * shown once it is confirmed.
	 */
	private View llConfirmationBlock, tvPhoneConfirmed;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.fragment_phone_view, container, false);
		
		etCode = (ValidatedEditText)view.findViewById(R.id.prof_edit_id_et_pin);
		etPhone = (ValidatedEditText)view.findViewById(R.id.prof_edit_id_et_phone);
		btnSend = (Button)view.findViewById(R.id.prof_edit_id_btn_send);
		btnConfirm = (Button)view.findViewById(R.id.prof_edit_id_btn_confirm);
		llConfirmationBlock = view.findViewById(R.id.llConfirmationBlock);
		tvPhoneConfirmed = view.findViewById(R.id.tvPhoneConfirmed);
		
		etCode.setValidator(mCodeValidator);
		etPhone.setValidator(mPhoneValidator);
		
		btnSend.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		// reset code value if phone is changed
		etPhone.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				etCode.setText("");
				super.onTextChanged(s, start, before, count);
				// The confirmed message returns only when the text again matches the confirmed
				// phone; for example, deleting one digit and retyping it shows the message again.
				showConfirmationMessage(isPhoneConfirmed && !isPhoneChanged());
				if (changeListener != null) {
					// Reports the raw field text with its formatting, not the stripped form that
					// getPhone returns.
					changeListener.onPhoneChanged(Utils.getString(s, ""));
				}
			}
		});
		
		// state of phone changed
		etPhone.addStateChangedListener(new StateChangedListener() {
			
			@Override
			public void onValidStateChanged(boolean isValidState) {
				// Send is enabled exactly while the phone matches REGEX_PHONE.
				btnSend.setEnabled(isValidState);
			}
		});
		
		etCode.addStateChangedListener(new StateChangedListener() {
			
			@Override
			public void onValidStateChanged(boolean isValidState) {
				// Confirm is enabled exactly while the code is four digits.
				btnConfirm.setEnabled(isValidState);				
			}
		});
		
		return view;		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (etPhone != null) {
			// Reapplies a phone given through setupFragment before the view was created.
			if (mPhone != null) etPhone.setText(mPhone);
			etPhone.setOnEditorActionListener(mPhoneOnEditorActionListener);		
		}
	}
	
	/**
	 * @return phone number without any characters except digits and '+'
	 */
	public String getPhone() {
		// For example, "+7 (912) 345-67-89" becomes "+79123456789"; before the view exists, the
		// stored phone is stripped the same way.
		return Utils.getString(etPhone != null ? etPhone.getText().toString() : mPhone, "")
				.replaceAll("[^\\d\\+]", "");
	}

	private String getCode() {
		// Returns an empty string when the view hasn't been created.
		return Utils.getString(etCode != null ? (CharSequence) etCode.getText() : "", "");
	}
	
	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {	

		case R.id.prof_edit_id_btn_send:
			hideKeyboard();
			sendConfirmationCode(getPhone());
			break;

		case R.id.prof_edit_id_btn_confirm:
			hideKeyboard();
			confirmReceivedCode(getPhone(), getCode());
			break;

		case R.id.root:
			hideKeyboard();
			break;

		default:
			break;
		}
	}
	
	public void confirmReceivedCode(String phone, String code) {
		runCmdConfirmCode(phone, code);
	}
	
	public void sendConfirmationCode(String phone) {
		runCmdSendCode(phone);
	}
	
	private void runCmdSendCode(final String phone) {

		// Disabled at once so a second tap can't send again; onResult decides when the button
		// comes back.
		btnSend.setEnabled(false);

		showProgress(true);
		loadServiceTask(new Runnable() {

			@Override
			public void run() {
				// Queued under the fragment tag, the same tag that onResume subscribes and onPause
				// unsubscribes.
				addTask(PhoneFragment.this, getFragmentTag(),
						new SendSmsCommand(getBaseActivity(), 
								LoginInfoDAO.getToken(),
								phone));
			}
		});
	}

	private void runCmdConfirmCode(final String phone, final String code) {

		showProgress(true);
		loadServiceTask(new Runnable() {

			@Override
			public void run() {
				addTask(PhoneFragment.this, getFragmentTag(), 
						new CheckSmsCommand(getBaseActivity(), 
								LoginInfoDAO.getToken(), 
								phone,
								code));				
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unsubscribes from the tag while paused; onResume subscribes again.
		unsubscribe(getFragmentTag());
	}

	@Override
	public void onResume() {
		super.onResume();

		loadServiceTask(new Runnable() {			
			@Override
			public void run() {
				subscribe(getFragmentTag());
			}
		});
	}

	@Override
	public void onResult(SuperCommand sc, boolean requestParsingSuccess) {

		// A false return from handleError is treated as success.
		if (!handleError(sc, requestParsingSuccess, dialogModel())) {

			if (sc instanceof SendSmsCommand) {

				etCode.setText(""); // empty code edit box
				btnSend.setEnabled(false);

				// Lock button send for minute
				btnSend.postDelayed(new Runnable() {

					@Override
					public void run() {
						btnSend.setEnabled(isPhoneValid() && !(isPhoneConfirmed && !isPhoneChanged()));
					}
				}, 60000);

				Toast.makeText(getActivity(), R.string.sms_sent, Toast.LENGTH_SHORT).show();
			} else if (sc instanceof CheckSmsCommand) {
				
				CheckSmsCommand csc = (CheckSmsCommand)sc;

				etCode.setText("");  // Empty code
				showConfirmationMessage(true);
				
				// The listener must be set by this point. It receives the phone and code stored in
				// the command, and the state is updated afterwards so that later edits are
				// compared with the confirmed number.
				changeListener.onSmsConfirmed(csc.getPhone(), csc.getSmsCode());
				isPhoneConfirmed = true;
				mPhone = csc.getPhone();
			}

		} else if (requestParsingSuccess) {			
			if (sc instanceof SendSmsCommand) {
				btnSend.setEnabled(true);
			}
		}

		// The progress indicator is hidden in every outcome.
		showProgress(false);
	}

	/**
	 * Stored so that onViewCreated can attach it if the view doesn't exist yet.
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		mPhoneOnEditorActionListener = l;
		if (etPhone != null) {
			etPhone.setOnEditorActionListener(mPhoneOnEditorActionListener);
		}
	}

	public void requestFocus() {
		if (etPhone != null) {
			getBaseActivity().requestFocusAndShowKeyBoard(etPhone);
			// Puts the cursor after the last character.
			etPhone.setSelection(etPhone.getText().length());
		}
	}
	
	private void showConfirmationMessage(final boolean show) {
		// Posted to the view's message queue, so the change runs after the current callback
		// returns.
		llConfirmationBlock.post(new Runnable() {
			
			@Override
			public void run() {
				// When show is false, the confirmation block is visible and the confirmed label is
				// hidden; when show is true, it's the other way round.
				llConfirmationBlock.setVisibility(!show ? View.VISIBLE : View.GONE);
				tvPhoneConfirmed.setVisibility(show ? View.VISIBLE : View.GONE);
				btnSend.setEnabled(!show && isPhoneValid());
				
			}
		});
		
	}
}
