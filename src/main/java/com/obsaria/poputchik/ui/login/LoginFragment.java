package com.obsaria.poputchik.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.PPreferences;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PEmptyRequestListener;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.auth.LoginRequest;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.api.auth.LogoutRequest;
import com.obsaria.poputchik.api.auth.SignupRequest;
import com.obsaria.poputchik.api.social.SocialLoginRequest;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.obsaria.poputchik.ui.views.validatedTextViews.EmailEditText;
import com.obsaria.poputchik.ui.views.validatedTextViews.PasswordEditText;
import com.obsaria.poputchik.utils.Utils;

import java.util.List;

public class LoginFragment extends PBaseDialogFragment implements TextView.OnEditorActionListener,
		View.OnClickListener {

	public static final int KEY_LOGIN_OR_REGISTER = 0;
	public static final int KEY_LOGIN_SOCIAL = 1;
	public static final int KEY_LOGOUT = 2;

	private LoginDialogListener mListener;

	private EmailEditText etEmail;
	private PasswordEditText etPassword;
	private ProgressBar pbProgress;
	private TextView tvMessage;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	/**
	 * Prepares fragment before new request will be run
	 * @param cacheKey key to reset in cache
	 * @return true if new request can be safely run
	 */
	private boolean prepareForRequest(int cacheKey) {
		if (isBusy()) {
			return false;
		} else {
			Utils.hideKeyboard(getActivity());
			resetCacheKey(cacheKey);
			return true;
		}
	}

	/**
	 * Runs request to login or register user
	 * @param isLogin if true login request will be send otherwise register request will be send
	 * @param email login or email
	 * @param password user's password
	 */
	private void runLoginOrRegisterRequest(boolean isLogin, String email, String password) {
		if (prepareForRequest(KEY_LOGIN_OR_REGISTER)) {
			PRequestBase<LoginResponse> request;
			if (isLogin) {
				request = new LoginRequest(email, password);
			} else {
				request = new SignupRequest(email, password);
			}
			executeOrContinueRequest(request, getOrCreateCacheKey(KEY_LOGIN_OR_REGISTER),
					new LoginOrRegisterListener());
		}
	}

	/**
	 * Processes request to login or register that completed successfully
	 * @param response LoginResponse that represents server's response
	 * @param loginType login type (PSessionInfo.LOGIN_TYPE_NORMAL for email login or register, or the
	 *                  social network's LOGIN_TYPE_VK, LOGIN_TYPE_FB or LOGIN_TYPE_GPLUS)
	 */
	private void processSuccessfulLogin(LoginResponse response, int loginType) {
		String token = response.getToken();
		User user = response.getUser();
		String email = "";
		String password = "";
		if (loginType == 1) {
			PRequestBase<LoginResponse> req = response.getRequest();
			if (req instanceof LoginRequest) {
				LoginRequest request = (LoginRequest) req;
				email = request.getEmail();
				password = request.getPassword();
			} else {
				SignupRequest request = (SignupRequest) req;
				email = request.getEmail();
				password = request.getPassword();
			}
		}
		PSessionInfo info = PSessionInfo.getInstance();
		info.setLogin(email);
		info.setPassword(password);
		info.setLoginType(loginType);
		info.setToken(token);
		info.setCurrentUser(user);
		info.save(PPreferences.getInstance());
		dismiss();
		if (mListener != null) {
			mListener.onLoggedIn();
		}
	}

	/**
	 * Processes failed server's response
	 * @param error server's error response
	 */
	private void processFailedRequest(PResponse error) {
		tvMessage.setVisibility(View.VISIBLE);
		tvMessage.setText(error.getMessage());
		etPassword.setText("");
	}

	/**
	 * Runs request to login
	 * @param email email
	 * @param password password
	 */
	private void runLoginRequest(String email, String password) {
		runLoginOrRegisterRequest(true, email, password);
	}

	/**
	 * Runs request to register
	 * @param email email
	 * @param password password
	 */
	private void runRegisterRequest(String email, String password) {
		runLoginOrRegisterRequest(false, email, password);
	}

	/**
	 * Runs request to login with account on some social network
	 * @param socialType social network id:
	 *                     for VK: "vk"
	 *                     for FaceBook: "facebook"
	 *                     for Google: "google"
	 * @param userInfo info about profile on social network
	 * @param friends list of user's friends on social network
	 */
	private void runSocialLoginRequest(String socialType, SharingHelper.UserInfo userInfo,
			List<SharingHelper.UserInfo> friends) {
		if (prepareForRequest(KEY_LOGIN_SOCIAL)) {
			SocialLoginRequest request = new SocialLoginRequest(socialType, userInfo.mToken,
					userInfo.mFirstName, userInfo.mLastName, userInfo.mName, userInfo.mGender,
					userInfo.mBirthday, userInfo.mPhotoUrl, friends);
			executeOrContinueRequest(request, getOrCreateCacheKey(KEY_LOGIN_SOCIAL),
					new SocialLoginListener());
		}
	}

	/**
	 * Runs request to logout
	 */
	private void runLogoutRequest() {
		if (prepareForRequest(KEY_LOGOUT)) {
			executeOrContinueRequest(new LogoutRequest(), getOrCreateCacheKey(KEY_LOGOUT),
					new PEmptyRequestListener(this));
		}
	}

	public LoginFragment setListener(LoginDialogListener listener) {
		mListener = listener;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		PSessionInfo.getInstance().setLoginDialogShown(true);
		View view = inflater.inflate(R.layout.dialog_login, container, false);

		Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
		Button btnRegister = (Button) view.findViewById(R.id.btnRegister);
		etEmail = (EmailEditText) view.findViewById(R.id.etEmail);
		etPassword = (PasswordEditText) view.findViewById(R.id.etPassword);
		pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);
		tvMessage = (TextView) view.findViewById(R.id.tvMessage);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		etPassword.setOnEditorActionListener(this);
		view.findViewById(R.id.btnLoginVK).setOnClickListener(this);
		view.findViewById(R.id.btnLoginFB).setOnClickListener(this);
		view.findViewById(R.id.btnLoginGP).setOnClickListener(this);
		view.findViewById(R.id.tvForgotPassword).setOnClickListener(this);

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

		if (cacheKeyExists(KEY_LOGIN_OR_REGISTER)) {
			continueRequest(LoginResponse.class, getOrCreateCacheKey(KEY_LOGIN_OR_REGISTER),
					new LoginOrRegisterListener());
		}

		if (cacheKeyExists(KEY_LOGIN_SOCIAL)) {
			continueRequest(LoginResponse.class, getOrCreateCacheKey(KEY_LOGIN_SOCIAL),
					new SocialLoginListener());
		}

		if (cacheKeyExists(KEY_LOGOUT)) {
			continueRequest(PObjectResponse.class, getOrCreateCacheKey(KEY_LOGOUT),
					new PEmptyRequestListener(this));
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Activity act = getActivity();
		if (act instanceof NavigationActivity) {
			((NavigationActivity) act).closeSideBar();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PSessionInfo.getInstance().setLoginDialogShown(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnLogin:
				if (checkFields()) {
					runLoginRequest(etEmail.getText().toString().trim(),
							etPassword.getText().toString());
				}
			break;
			case R.id.btnRegister:
				if (checkFields()) {
					runRegisterRequest(etEmail.getText().toString().trim(),
							etPassword.getText().toString());
				}
				break;
			case R.id.btnLoginVK:
				loginSocial(1);
				break;
			case R.id.btnLoginFB:
				loginSocial(2);
				break;
			case R.id.btnLoginGP:
				loginSocial(4);
				break;
			case R.id.tvForgotPassword:
				gotoRemindPassword();
				break;
		}
	}

	/**
	 * Checks if required fields are set correctly
	 * @return true if all required fields are set
	 */
	private boolean checkFields() {
		boolean res = true;

		if (!etEmail.stateIsValid() || !etPassword.stateIsValid()) {
			Toast.makeText(getActivity(), R.string.login_dialog_enter_correct_credentials,
					Toast.LENGTH_LONG).show();
			res = false;
		}

		return res;
	}

	/**
	 * Shows dialog that allows to remind password
	 */
	private void gotoRemindPassword() {
		dismiss();
		new RemindPasswordDialogFragment().show(getActivity().getSupportFragmentManager());
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean res = false;

		if (actionId == EditorInfo.IME_ACTION_SEND && v.getId() == R.id.etPassword) {
			if (etPassword.stateIsValid() && etEmail.stateIsValid()) {
				runLoginRequest(etEmail.getText().toString().trim(), etPassword.getText().toString());
			} else {
				Toast.makeText(getActivity(), R.string.login_screen_data_not_full_message,
						Toast.LENGTH_SHORT).show();
			}
			res = true;
		}

		return res;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onCanceled();
		}
	}

	/**
	 * Login user using specific social network account
	 * @param socialTypeId social id:
	 *                     for VK: 1
	 *                     for FaceBook: 2
	 *                     for Google: 4
	 */
	private void loginSocial(final int socialTypeId) {
		final String socialType;
		switch (socialTypeId) {
			case 1:
				socialType = "vk";
				break;
			case 2:
				socialType = "facebook";
				break;
			case 4:
				socialType = "google";
				break;
			default:
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText("Unsupported social network");
				return;
		}
		showProgress(true);
		SharingEnabledActivity activity = (SharingEnabledActivity) getActivity();
		final SharingHelper helper = activity.getSharingHelper(socialTypeId);
		final String network = socialType;
		helper.getMyProfile(new SharingHelper.ShareListener() {
			@Override
			public void onSuccess(final Object result) {
				if (isAdded()) {
					// friends are only requested for VK
					if (socialTypeId == 1) {
						helper.getFriends(new SharingHelper.ShareListener() {
							@Override
							public void onSuccess(Object friends) {
								if (isAdded()) {
									runSocialLoginRequest(network, (SharingHelper.UserInfo) result,
											(List<SharingHelper.UserInfo>) friends);
								}
							}

							@Override
							public void onError(String message, boolean dialogProvided) {
								if (isAdded()) {
									runSocialLoginRequest(network, (SharingHelper.UserInfo) result,
											null);
								}
							}
						});
					} else {
						runSocialLoginRequest(network, (SharingHelper.UserInfo) result, null);
					}
				}
			}

			@Override
			public void onError(String message, boolean dialogProvided) {
				if (isAdded()) {
					tvMessage.setVisibility(View.VISIBLE);
					tvMessage.setText(message);
					showProgress(false);
				}
			}
		});
	}

	@Override
	public void showProgress(boolean show) {
		pbProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Listener that processes different results of requests to login
	 */
	private class SocialLoginListener extends PRequestListener<LoginResponse> {

		protected SocialLoginListener() {
			super(LoginFragment.this);
		}

		@Override
		public void onSuccess(LoginResponse response) {
			String network = ((SocialLoginRequest) response.getRequest()).getNetwork();
			processSuccessfulLogin(response, SocialLoginRequest.FB.equals(network) ? PSessionInfo.LOGIN_TYPE_FB
					: SocialLoginRequest.GPLUS.equals(network) ? PSessionInfo.LOGIN_TYPE_GPLUS : PSessionInfo.LOGIN_TYPE_VK);
		}

		@Override
		public void onFailure(PResponse error) {
			processFailedRequest(error);
		}
	}

	/**
	 * Listener that processes different results of requests to login or register
	 */
	private class LoginOrRegisterListener extends PRequestListener<LoginResponse> {

		protected LoginOrRegisterListener() {
			super(LoginFragment.this);
		}

		@Override
		public void onSuccess(LoginResponse response) {
			processSuccessfulLogin(response, 1);
		}

		@Override
		public void onFailure(PResponse error) {
			if (error.getCode() == 12) {
				runLogoutRequest();
			} else if (error.getCode() != 2) {
				processFailedRequest(error);
			}
		}
	}

	/**
	 * Interface that must be implemented by a listener that responds on dialog interaction
	 */
	public interface LoginDialogListener {
		/**
		 * Calls after user successfully logged in.
		 */
		void onLoggedIn();

		/**
		 * Calls when user cancels the dialog
		 */
		void onCanceled();
	}

	/**
	 * Abstract class that implements LoginDialogListener and provides an empty onCanceled
	 */
	public static abstract class SimpleLoginDialogListener implements LoginDialogListener {

		@Override
		public abstract void onLoggedIn();

		@Override
		public void onCanceled() {

		}
	}
}
