/*
 * Lets the signed-in user edit their profile. It copies the current user row from the content
 * provider into validated fields and compares those fields with the stored row to decide when the
 * action-bar confirm item is enabled. On confirm it sends the changed fields to the server as a
 * profile-update command. Phone confirmation is a separate two-step server exchange (send an SMS
 * code, then check it), and its state decides which phone panel is visible. Car makes are read
 * from the local provider, or fetched from the server and cached there when the provider is empty.
 * Server replies arrive in onResult and are told apart by the command class's simple name, with
 * the subscription opened in onResume and closed in onPause.
 */
package com.obsaria.poputchik.profile.edit;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.AppUtils;
import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.common.Gender;
import com.obsaria.poputchik.db.CarMake;
import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.profile.ResponseProfile;
import com.obsaria.poputchik.profile.edit.animation.AnimationHelper;
import com.obsaria.poputchik.profile.edit.animation.BaseAnimationListener;
import com.obsaria.poputchik.reg.SmsSendedFunctionObject;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.slide.OnBackObserver;
import com.obsaria.poputchik.utils.AvatarHelper;
import com.obsaria.poputchik.utils.BaseItemImageLoadingListener;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.ViewUtils;
import com.obsaria.poputchik.view.YearPickerDialog;
import com.obsaria.poputchik.view.validatedTextViews.RegexValidator;
import com.obsaria.poputchik.view.validatedTextViews.StateChangedListener;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedEditText;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

/**
 * Implements the screen contract together with the click, avatar, server-command, year-picker and
 * back-press callbacks, so every one of them routes into this single fragment and works on its
 * shared field state.
 */
public class ProfileEdit_1_4 extends BaseFragment<ISliding> implements IProfileEdit_1_4,
		View.OnClickListener, AvatarHelper.Callback, SuperCommand.Client,
		YearPickerDialog.YearSelectListener, OnBackObserver {

	/**
	 * Any 1 to 40 characters. The name field holds first and last name together, and getFieldName
	 * and getFieldLastName split them on whitespace.
	 */
	public static final String REGEX_NAME = ".{1,40}";
	/**
	 * Accepts a plus sign and one digit, then three digits that may sit in parentheses, then three
	 * digits, two digits and any further digits, with optional spaces and dashes; for example "+7
	 * (123) 456-78-90" matches. It is tested against the masked text in the field, not the
	 * digits-only value that getFieldPhone returns.
	 */
	public static final String REGEX_PHONE = "^\\+\\d{1}\\s?\\(?\\d{3}\\)?\\s?\\d{3}-?\\d{2}-?\\d*$";
	/**
	 * Youngest allowed age in years. The birthday picker's latest selectable date is today minus
	 * this many years, and driving experience may not exceed the user's age minus this value.
	 */
	public static final int MIN_AGE = 14;// years
	/**
	 * Only requires non-empty text; the age check is done by the overriding isValid attached in
	 * onCreateView.
	 */
	public static final String REGEX_BDAY = "^.+$";
	/**
	 * Exactly four digits. Reaching a valid state switches the phone panel from the send row to
	 * the confirm row.
	 */
	public static final String REGEX_CODE = "^\\d{4}$";
	/**
	 * One or more characters with optional surrounding whitespace. This pattern is reused for the
	 * year field, which only ever holds picker output.
	 */
	private static final String REGEX_CAR_TYPE = "^\\s?.+\\s?$";
	private static final String REGEX_CAR_YEAR = REGEX_CAR_TYPE;
	/**
	 * Letters, digits, underscore and spaces only: "Golf GTI" passes, while "A-Class" fails
	 * because of the dash.
	 */
	private static final String REGEX_CAR_MODEL = "^(\\w|\\s)+$";
	/**
	 * Digits only. The validator set later in onCreateView also caps the value by the user's age.
	 */
	private static final String REGEX_CAR_EXP = "^\\d+$";

	// Widgets

	private ValidatedEditText etName, etPhone, etCode, etCarModel, etCarExp,
			etAbout;
	/**
	 * Filled by pickers rather than typing. The displayed text mirrors the chosen value, and the
	 * value itself is kept in selectedCarType, selectedCarYear or the birthday view's tag.
	 */
	private ValidatedTextView tvCarType, tvCarYear, tvBirthday;
	/**
	 * The button's tag holds the current Gender, which getFieldGender reads back.
	 */
	private ImageButton btnGender;
	private ImageView ivAvatar;
	private Button btnSend, btnConfirm;
	/**
	 * Groups of views shown together by setPhoneBottomPanelVisible. The code holder belongs to
	 * both the send and the confirm group.
	 */
	private View[] phonePanelDoConfirm, phonePanelDoSend,
			phonePanelConfirmedSuccess;
	/**
	 * Null until onPrepareOptionsMenu runs, so redrawBtnAcceptByChanged does nothing before the
	 * menu exists.
	 */
	private MenuItem btnDone;
	// Data
	private Bitmap mAvatarNew;
	/**
	 * Set when the user deletes the avatar. Together with mAvatarNew it makes isDataDirty report a
	 * change, and it decides the base64_image entry sent on save.
	 */
	private boolean mRemoveAvatar;

	// Other

	private View view;
	/**
	 * Aliases of the three car-detail fields. They are the targets of the chained fade animations
	 * in updateVisibility.
	 */
	private View modelDataHolderView;
	private View yearDataHolderView;
	private View carExpDataHolderView;
	/**
	 * Lets onResume copy the stored profile into the fields only the first time, so edits survive
	 * a pause and resume. It also gates enabling the confirm item.
	 */
	private boolean isUserLoaded = false;
	/**
	 * Set by assignCarsToView once the make list is filled, so later resumes skip reloading.
	 */
	private boolean isCarsLoaded = false;
	/**
	 * Parallel lists in which name i of carMakeStringlList belongs to make i of carMakeList. Index
	 * 0 is a placeholder with id -1, so a list-dialog position maps straight onto a car make.
	 */
	private final List<CarMake> carMakeList = new ArrayList<CarMake>();
	private final List<String> carMakeStringlList = new ArrayList<String>();
	/**
	 * Stored user used by the phone panel watcher. assignProfileData replaces it, and getLastUser
	 * queries it lazily when it is unset.
	 */
	private User lastUser = null;

	/**
	 * -1 means no car make or no year chosen. The getters return these values directly, and they
	 * are sent as "-1" on save.
	 */
	private int selectedCarType = -1;
	private int selectedCarYear = -1;

	/**
	 * Logger for this fragment with debug output switched on.
	 */
	private Debug debug = new Debug(this) {

		@Override
		protected boolean isDBG() {
			return true;
		}
	};

	/**
	 * Enabling the options menu is needed for onCreateOptionsMenu and onPrepareOptionsMenu to run,
	 * and those supply the confirm item.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		BaseActivity ac = getBaseActivity();
		ac.prepareActionBar(getController(), true, getBaseActivity()
				.getString(R.string.profile_edit_screen_title),
				Integer.MIN_VALUE, true, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; the views are looked up from this root below.
		view = inflater.inflate(R.layout.profile_edit_v1_5, null);
		// Tapping the empty background hides the keyboard through onClick.
		view.findViewById(R.id.root).setOnClickListener(this);
		ivAvatar = (ImageView) view.findViewById(R.id.prof_edit_id_iv_ava);
		etName = (ValidatedEditText) view
				.findViewById(R.id.prof_edit_id_et_names);
		btnGender = (ImageButton) view
				.findViewById(R.id.prof_edit_id_btn_gender);
		tvBirthday = (ValidatedTextView) view
				.findViewById(R.id.prof_edit_id_et_bday);
		etPhone = (ValidatedEditText) view
				.findViewById(R.id.prof_edit_id_et_phone);
		etCode = (ValidatedEditText) view.findViewById(R.id.prof_edit_id_et_pin);
		tvCarType = (ValidatedTextView) view
				.findViewById(R.id.prof_edit_id_spi_car_type);
		tvCarYear = (ValidatedTextView) view
				.findViewById(R.id.prof_edit_id_sp_car_made);
		etCarModel = (ValidatedEditText) view
				.findViewById(R.id.prof_edit_id_et_car_model);
		etCarExp = (ValidatedEditText) view
				.findViewById(R.id.prof_edit_id_et_car_exp);
		etAbout = (ValidatedEditText) view
				.findViewById(R.id.prof_edit_id_et_about);

		// Points the animation aliases at the actual car inputs.
		modelDataHolderView = etCarModel;
		yearDataHolderView = tvCarYear;
		carExpDataHolderView = etCarExp;

		btnSend = (Button) view.findViewById(R.id.prof_edit_id_btn_send);
		btnConfirm = (Button) view.findViewById(R.id.prof_edit_id_btn_confirm);

		// The send and confirm groups share the code holder, so the code input stays visible in
		// both states.
		phonePanelDoSend = new View[] {
				view.findViewById(R.id.prof_edit_id_ll_send),
				view.findViewById(R.id.prof_edit_id_ll_code_holder) };

		phonePanelDoConfirm = new View[] {
				view.findViewById(R.id.prof_edit_id_ll_confirm),
				view.findViewById(R.id.prof_edit_id_ll_code_holder) };

		phonePanelConfirmedSuccess = new View[] { view
				.findViewById(R.id.prof_edit_id_tv_phone_confirmed) };

		// Validation
		etName.setValidator(new RegexValidator(REGEX_NAME));
		etPhone.setValidator(new RegexValidator(REGEX_PHONE));
		etCode.setValidator(new RegexValidator(REGEX_CODE));
		tvCarType.setValidator(new RegexValidator(REGEX_CAR_TYPE));
		etCarModel.setValidator(new RegexValidator(REGEX_CAR_MODEL));
		tvCarYear.setValidator(new RegexValidator(REGEX_CAR_YEAR));
		etCarExp.setValidator(new RegexValidator(REGEX_CAR_EXP));
		// Parses the text as day-month-year and accepts it only when the date is strictly before
		// today minus fourteen years, so someone who turns fourteen today still fails. Text that
		// does not parse throws a RuntimeException instead of returning false.
		tvBirthday.setValidator(new RegexValidator(REGEX_BDAY) {

			@Override
			public boolean isValid(String value) {
				boolean isDate = super.isValid(value);
				if (isDate) {
					Calendar maxDate = Calendar.getInstance();
					maxDate.set(maxDate.get(Calendar.YEAR) - 14,
							maxDate.get(Calendar.MONTH),
							maxDate.get(Calendar.DAY_OF_MONTH));
					Calendar currentDate = Calendar.getInstance();
					DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
					try {
						currentDate
								.setTimeInMillis(df.parse(value).getTime());
					} catch (ParseException ex) {
						throw new RuntimeException(ex.getMessage(), ex);
					}
					return currentDate.before(maxDate);
				}
				return false;
			}
		});
		// Set listeners

		btnGender.setOnClickListener(onGenderClick);
		// Each text change re-evaluates whether the confirm item should be enabled.
		for (TextView tv : Arrays.asList(etName, tvBirthday, etPhone,
				tvCarType, etCarModel, tvCarYear, etCarExp, etAbout)) {
			tv.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					redrawBtnAcceptByChanged();
				}
			});
		}
		ivAvatar.setOnClickListener(this);
		// Opens the make list only on finger-up and consumes every touch event, so the field never
		// takes focus or brings up the keyboard.
		tvCarType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideKeyboard();
					clearFocusFromPhoneEditText();
					showCarAlertDialog();
				}
				return true;
			}
		});

		// Works the same way as the car type touch handler, but opens the year picker instead.
		tvCarYear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideKeyboard();
					clearFocusFromPhoneEditText();
					showCarYearPicker();
				}
				return true;
			}
		});

		for (Button b : Arrays.asList(btnSend, btnConfirm)) {
			b.setOnClickListener(this);
		}
		for (TextView tv : Arrays.asList(etName, tvBirthday, etPhone,
				tvCarType, tvCarYear, etCarModel, etCarExp, etAbout)) {
			tv.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					redrawBtnAcceptByChanged();
				}
			});

		}
		tvBirthday.setOnTouchListener(onBtnBirthdayTouch);

		// Driving experience must also fit into the user's age minus MIN_AGE
		etCarExp.setValidator(new RegexValidator(REGEX_CAR_EXP) {

			// Reads the experience from the field itself rather than the value argument. Age is
			// counted in whole 365-day years (31536000000 ms each) from the stored birthday
			// timestamp, so for a 30-year-old user an experience of 16 passes and 17 fails.
			// Non-numeric text counts as invalid, and empty text passes here only if the regex
			// accepts it.
			@Override
			public boolean isValid(String value) {
				boolean superValid = super.isValid(value);
				boolean isExpValid = true;
				String expAsString = String.valueOf(etCarExp.getText());
				if (superValid && !TextUtils.isEmpty(expAsString)) {
					try {
						Integer expAsInt = Integer.valueOf(expAsString);
						Long userAge = (System.currentTimeMillis() - getFieldBithday()) / 31536000000L;
						isExpValid = userAge - MIN_AGE >= expAsInt;
					} catch (NumberFormatException e) {
						isExpValid = false;
					}
				}
				if (!superValid || !isExpValid) {
					return false;
				} else {
					return true;
				}
			}
		});
		
		// Watchers run in the order they were added: the mask formatter first, then the panel
		// watcher that reads the formatted text.
		etPhone.addTextChangedListener(phoneFormatterWatcher);
		etPhone.addTextChangedListener(phonePanelBottomWatcher);

		etPhone.setFocusable(true);
		etPhone.setFocusableInTouchMode(true);
		// When the field gains focus while empty, it seeds a lone "+" with the formatter detached
		// so that the formatter cannot rewrite it. A lone "+", or empty text on losing focus, is
		// cleared. Any other text is set again so the formatter runs over it once more.
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String txt = etPhone.getText().toString();
				boolean isEmpty = etPhone.getText().toString().length() == 0;
				if (hasFocus && isEmpty) {
					etPhone.removeTextChangedListener(phoneFormatterWatcher);
					etPhone.setText("+");
					etPhone.addTextChangedListener(phoneFormatterWatcher);
				} else if ((!hasFocus && isEmpty || "+".equals(txt))) {
					etPhone.removeTextChangedListener(phoneFormatterWatcher);
					etPhone.addTextChangedListener(phoneFormatterWatcher);
					etPhone.setText("");
				} else {
					etPhone.removeTextChangedListener(phoneFormatterWatcher);
					etPhone.addTextChangedListener(phoneFormatterWatcher);
					etPhone.setText(txt);
				}
			}
		});
		
		// Any edit of the phone clears the code field, so a code entered for one number is never
		// checked against another.
		etPhone.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				etCode.setText("");
				super.onTextChanged(s, start, before, count);
			}
		});

		// The send button follows the phone validator, so a code can only be requested for a
		// number that matches REGEX_PHONE.
		etPhone.addStateChangedListener(new StateChangedListener() {

			
			@Override
			public void onValidStateChanged(boolean isValidState) {
				btnSend.setEnabled(isValidState);
				
			}
		});

		// A valid four-digit code brings up the confirm row; any other code text brings back the
		// send row.
		etCode.addStateChangedListener(new StateChangedListener() {

			@Override
			public void onValidStateChanged(boolean isValidState) {
				if (isValidState) {
					setPhoneBottomPanelVisible(phonePanelDoConfirm);
				} else {
					setPhoneBottomPanelVisible(phonePanelDoSend);
				}
			}
		});

		// The car type's validity sets the background of all four car fields at once. Padding is
		// applied again after each background change because setting a background resource can
		// replace the view's padding with the drawable's.
		tvCarType.addStateChangedListener(new StateChangedListener() {

			@Override
			public void onValidStateChanged(boolean isValidState) {

				float leftPadding = getResources().getDimension(
						R.dimen.input_field_padding_left);
				float rightPadding = getResources().getDimension(
						R.dimen.input_field_padding_left);

				int backgroundDrawable = isValidState ? R.drawable.selector_text_view_validation
						: R.drawable.text_field;
				for (TextView carInfoView : Arrays.asList(tvCarType, tvCarYear,
						etCarModel, etCarExp)) {
					carInfoView.setBackgroundResource(backgroundDrawable);
					carInfoView.setPadding((int) leftPadding, 0,
							(int) rightPadding, 0);
				}
			}
		});

		// action on the keyboard
		etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// The keyboard actions chain the input order: name opens the birthday picker; its
			// dismissal focuses the phone field; the phone action opens the make list; its
			// dismissal focuses the model; the model action opens the year picker; and its
			// dismissal focuses the experience field.
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (v.getId() == R.id.prof_edit_id_et_names) {
					Long brthdate = (Long) tvBirthday.getTag();
					showBirthdayDialog(brthdate);
					clearFocusFromPhoneEditText();
				}
				return true;
			}
		});
		etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (v.getId() == R.id.prof_edit_id_et_phone) {
					showCarAlertDialog();
				}
				return true;
			}
		});

		etCarModel.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (v.getId() == R.id.prof_edit_id_et_car_model) {
					showCarYearPicker();
				}
				return true;
			}
		});
		return view;
	}

	/**
	 * Offers years from 1900 to the current year and starts on the chosen year, or on the current
	 * year when none is chosen. Dismissal moves focus to the experience field, continuing the
	 * input chain.
	 */
	private void showCarYearPicker() {
		YearPickerDialog yearPickerDialog = new YearPickerDialog(getActivity());
		yearPickerDialog.setYearSelectListener(this);
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		if (selectedCarYear == -1) {
			yearPickerDialog.initYearPicker(currentYear, 1900, currentYear);
		} else {
			yearPickerDialog.initYearPicker(currentYear, 1900, selectedCarYear);
		}
		yearPickerDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						getBaseActivity().requestFocusAndShowKeyBoard(
								etCarExp);
					}
				});
		yearPickerDialog.show();
	}

	/**
	 * Loads the stored profile into the fields only once. It subscribes this fragment's tag for
	 * command results through loadServiceTask, loads car makes until that has succeeded, and
	 * registers for back presses.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isUserLoaded) {
			assignProfileData(getUser());
			isUserLoaded = true;
		}
		loadServiceTask(new Runnable() {
			@Override
			public void run() {
				subscribe(ProfileEdit_1_4.this.getFragmentTag());
			}
		});
		if (!isCarsLoaded) {
			loadCars();
		}
		getController().addOnBackObserver(this);

	}

	/**
	 * Undoes what onResume registered, so command results and back presses stop reaching this
	 * fragment while it is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unsubscribe(getFragmentTag());
		getController().redrawNavigationOnUserChange();
		getController().removeOnBackObserver(this);
	}

	/**
	 * Picker callback. It shows the year and re-evaluates the confirm item.
	 */
	@Override
	public void onYearSet(int year) {
		setYear(year);
		redrawBtnAcceptByChanged();
	}

	private void setYear(int year) {
		selectedCarYear = year;
		tvCarYear.setText(year == -1 ? "" : String.valueOf(year));
	}

	/**
	 * AND-accumulates equality between every field and a freshly queried user row, plus the two
	 * avatar flags, and returns true when anything differs. For example, a name field of "Ann Lee
	 * Smith" is compared as first name "Ann" and last name "Lee Smith". Each call runs a provider
	 * query, and it is called on every keystroke through redrawBtnAcceptByChanged.
	 */
	public boolean isDataDirty() {
		boolean isDataNotModif = true;

		User user = getUser();

		// first and last name
		isDataNotModif &= getFieldName().equals(user.getFirstName());
		isDataNotModif &= getFieldLastName().equals(user.getLastName());

		// bday
		debug.log(String
				.format("getFieldBithday() == user.getBirthday() === %d == %d",
						getFieldBithday(), user.getBirthday()));
		isDataNotModif &= getFieldBithday() == user.getBirthday();
		isDataNotModif &= getFieldGender() == Gender.fromInt(user.getGender());
		isDataNotModif &= getFieldPhone().equals(user.getMobilePhone());

		// car data
		isDataNotModif &= getFieldCarType() == user.getCarType();
		isDataNotModif &= getFieldCarModel().equals(user.getCarModel());
		isDataNotModif &= getFieldCarMade() == user.getCarYear();
		isDataNotModif &= getFieldCarExp() == user.getDrivingAge();

		// about
		isDataNotModif &= getFieldAbout().equals(Utils.getString(user.getAbout(), ""));

		// Gender
		isDataNotModif &= getFieldGender() == Gender.fromInt(user.getGender());

		isDataNotModif &= mAvatarNew == null;
		isDataNotModif &= !mRemoveAvatar;

		return !isDataNotModif;

	}

	/**
	 * When there are unsaved edits, it shows a confirm dialog whose positive button pops this
	 * fragment, and returns true. Otherwise it returns false without showing anything.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isDataChanged = isDataDirty();
		if (isDataChanged) {
			// warn that unsaved changes will be lost
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.edit_profile_back_dialog_title)
					.setMessage(R.string.edit_profile_back_dialog_subtitle)
					.setCancelable(true)
					.setPositiveButton(R.string.edit_profile_back_dialog_pos_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									getController().popFragment();
									dialog.cancel();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return isDataChanged;
	}

	/**
	 * Checks name and birthday, and checks model, year and experience only when a car make is
	 * chosen. Phone, code and about are not part of this check.
	 */
	private boolean allDataPassValidation() {
		boolean isDataPassed = true;
		isDataPassed &= etName.stateIsValid();
		isDataPassed &= tvBirthday.stateIsValid();
		isDataPassed &= etName.stateIsValid();

		boolean isCarTypeDetected = getFieldCarType() != -1;

		if (isCarTypeDetected) {
			isDataPassed &= etCarModel.stateIsValid();
			isDataPassed &= tvCarYear.stateIsValid();
			isDataPassed &= etCarExp.stateIsValid();
		}
		return isDataPassed;
	}

	/**
	 * Queries the row of the current user id and fills a new User from the cursor. Every call runs
	 * a new query, so it reflects any earlier setUser.
	 */
	private User getUser() {
		int currentUserId = ((PoputchikApp) getActivity().getApplication())
				.getCurrentUserId();
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(PoputchikProvider.USER_URI.buildUpon()
						.appendPath(String.valueOf(currentUserId)).build(),
						null, null, null, null);

		User u = new User();
		u.getDataFromCursor(cursor, true, true);
		return u;
	}

	/**
	 * Writes the whole user back through an insert on the user URI; onResult uses it after a
	 * profile update and after phone confirmation.
	 */
	private void setUser(User user) {
		getActivity().getContentResolver().insert(PoputchikProvider.USER_URI,
				user.objectToContentValues());
	}

	/**
	 * Clears any old code and disables the send button for 60 seconds. After that it re-enables
	 * the button only if the phone then in the field is still valid.
	 */
	@Override
	public void sendConfirmationCode(String phone) {
		etCode.setText("");
		btnSend.setEnabled(false);
		btnSend.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				btnSend.setEnabled(etPhone.stateIsValid());
			}
		}, 60 * 1000);
		runCmdSendCode(phone);
	}

	/**
	 * Sends the typed code together with the phone; the reply is handled in the code-confirm
	 * branch of onResult.
	 */
	@Override
	public void confirmReceivedCode(String phone, String code) {
		runCmdConfirmCode(phone, code);
	}

	@Override
	public void sendProfile(HashMap<String, String> vals) {

	}

	// Event

	@Override
	public void onClick(View v) {
		// Every click, whichever view it comes from, ends by clearing focus from the phone field.
		int id = v.getId();
		switch (id) {
		case R.id.root:
			hideKeyboard();
			break;
		case R.id.prof_edit_id_iv_ava:
			hideKeyboard();
			showPhotoDialog();
			break;
		case R.id.prof_edit_id_btn_send:
			hideKeyboard();
			sendConfirmationCode(getFieldPhone());
			break;
		case R.id.prof_edit_id_btn_confirm:
			hideKeyboard();
			confirmReceivedCode(getFieldPhone(), getFieldCode());
			break;
		default:
			break;
		}

		// For phone edit text
		clearFocusFromPhoneEditText();
	}

	// Other UI

	private void setPhoneBottomPanelVisible(View... views) {
		// Shows exactly the given views and hides every other view of the three groups. For
		// example, phonePanelDoConfirm shows the confirm row and the code holder and hides the
		// send row and the success text.
		List<View> vis = new ArrayList<View>(Arrays.asList(views));
		for (View v : mergeArrays(phonePanelDoSend, phonePanelDoConfirm,
				phonePanelConfirmedSuccess)) {
			v.setVisibility(vis.contains(v) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Order-preserving union without duplicates, judged by equals, so a view shared by two groups
	 * appears only once.
	 */
	private static <T> List<T> mergeArrays(T[]... arrays) {
		List<T> result = new ArrayList<T>();
		for (T[] arr : arrays) {
			for (T val : arr) {
				if (!result.contains(val)) {
					result.add(val);
				}
			}
		}
		return result;
	}

	@Override
	public void showPhotoDialog() {
		hideKeyboard();
		// Items are indexed as 0 camera, 1 gallery, 2 delete, 3 cancel when an avatar exists.
		// Without an avatar, index 2 is cancel, which the hasAvatar check in the handler turns
		// into a no-op.
		final String[] ss = hasAvatar() ? new String[] {
				getString(R.string.profile_edit_screen_photo_dlg_take_picture),
				getString(R.string.profile_edit_screen_photo_dlg_choose_from_gallery),
				getString(R.string.profile_edit_screen_photo_dlg_delete_avatar),
				getString(R.string.common_cancel) } : new String[] {
				getString(R.string.profile_edit_screen_photo_dlg_take_picture),
				getString(R.string.profile_edit_screen_photo_dlg_choose_from_gallery),
				getString(R.string.common_cancel) };
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					AvatarHelper.intentPicPhoto_(ProfileEdit_1_4.this,
							ProfileEdit_1_4.this);
					break;
				case 1:
					AvatarHelper.intentPicGallery(ProfileEdit_1_4.this);
					break;
				case 2:
					if (hasAvatar()) {
						deleteAvatar();
					}
					break;
				default:
					break;
				}
			}
		};
		dialogModel().getListDialog(
				getString(R.string.photography), ss, onClick).show();
	}

	/**
	 * Looks only at the stored avatar URL, not at a newly picked bitmap that has not been saved.
	 */
	private boolean hasAvatar() {
		User u = getUser();
		return !TextUtils.isEmpty(u.getAvatarUrl());
	}

	/**
	 * Shows the placeholder image and flags the removal. mAvatarNew is left as it is, so a picked
	 * bitmap still takes precedence in getFieldsAsHashMap.
	 */
	private void deleteAvatar() {
		ivAvatar.setBackgroundResource(R.drawable.avatar_big);
		mRemoveAvatar = true;
		redrawBtnAcceptByChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Camera and gallery results are handed to AvatarHelper with this fragment as the
		// callback.
		super.onActivityResult(requestCode, resultCode, intent);
		if (!AvatarHelper.onActivityResult(getActivity(), this, requestCode,
				resultCode, intent)) {
		}
	}

	/**
	 * Sets the loaded bitmap as the new avatar.
	 * 
	 * @param bm
	 *            Bitmap to set
	 */
	@Override
	public void onAvatarLoaded(Bitmap bm) {
		// Keeping the bitmap makes isDataDirty report a change, and getFieldsAsHashMap sends it
		// base64-encoded on save.
		mAvatarNew = bm;
		BitmapDrawable drawable = new BitmapDrawable(bm);
		ivAvatar.setBackgroundDrawable(drawable);
		redrawBtnAcceptByChanged();
	}

	/**
	 * Show simple toast
	 */
	@Override
	public void onAvatarError() {
		dialogModel().getErrorToast(
				getString(R.string.profile_edit_screen_avatar_error)).show();
	}

	/**
	 * Show simple toast
	 */
	@Override
	public void onAvatarError(String message) {
		dialogModel().getErrorToast(message).show();
	}

	/**
	 * Shows the avatar from the given url, or the default image when it is
	 * empty.
	 */
	private void setUpAvatar(String avatarUrl) {
		// Builds the full avatar URL and a tag from the user id and that URL. The tag is stored on
		// the image view and also given to the loading listener, together with the placeholder,
		// mask and size resources.
		if (!TextUtils.isEmpty(avatarUrl)) {
			String s = ProfileUtils.userAvatarUrl(getActivity(), avatarUrl);
			String tag = AppUtils.createTag(getUser().getId(), s);
			BaseItemImageLoadingListener listener = new BaseItemImageLoadingListener(R.integer.image_tag, tag,
					R.drawable.avatar_big, R.drawable.news_avatar_mask,
					getActivity().getResources().getDimensionPixelSize(R.dimen.request_screen_avatar_width),
					getActivity().getResources().getDimensionPixelSize(R.dimen.request_screen_avatar_height));
			ivAvatar.setTag(R.integer.image_tag, tag);
			
			ImageLoader.getInstance().displayImage(s, ivAvatar,
					listener);
		} else {
			ivAvatar.setBackgroundResource(R.drawable.avatar_big);
		}

	}

	/**
	 * Show simple toast
	 */
	@Override
	public void onAvatarCancelled() {
		dialogModel().getErrorToast(getString(R.string.common_cancel)).show();
	}

	@Override
	public void showBirthdayDialog(Long brthday) {
		// The latest selectable date is today minus MIN_AGE years. The picker starts on the stored
		// birthday, read in UTC to match the UTC midnight timestamps made by onDateSetListener, or
		// on that latest date when there is no tag.
		Calendar maxDate = Calendar.getInstance();
		maxDate.set(maxDate.get(Calendar.YEAR) - MIN_AGE,
				maxDate.get(Calendar.MONTH),
				maxDate.get(Calendar.DAY_OF_MONTH));
		Calendar currentDate = brthday != null ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
		if (brthday != null) {
			currentDate.setTimeInMillis(brthday);
		} else {
			currentDate.setTimeInMillis(maxDate.getTimeInMillis());
		}

		DatePickerDialog d = new DatePickerDialog(getActivity(),
				onDateSetListener, currentDate.get(Calendar.YEAR),
				currentDate.get(Calendar.MONTH),
				currentDate.get(Calendar.DAY_OF_MONTH));
		d.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		d.show();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				getBaseActivity().requestFocusAndShowKeyBoard(etPhone);
			}
		});
		d.show();
	}

	// ---- Field set and get ----

	private void setFieldAbout(String about) {
		// The about text is saved as typed, without trimming.
		etAbout.setText(about);
	}

	private String getFieldAbout() {
		return etAbout.getText().toString();
	}

	private void setFieldGender(Gender gender) {
		// The enum is kept in the button's tag, and the image comes from the enum's drawable.
		debug.log(String.format("setButtonsByGender(%s)", gender.toString()));
		btnGender.setTag(gender);
		btnGender.setImageResource(gender.getDrawableResourceId());
	}

	private Gender getFieldGender() {
		// A button that has never been given a gender reads as Gender.DEFAULT.
		Gender gender = (Gender) btnGender.getTag();
		if (gender == null) {
			gender = Gender.DEFAULT;
		}
		return gender;
	}

	private void runCmdProfileUpdate(HashMap<String, String> fields) {
		// Shows a waiting dialog, which the profile-update branch of onResult dismisses. It adds
		// operation=update to the field map and queues the command under this fragment's tag.
		dialogModel().getWaitingDialog().show();
		fields.put("operation", "update");
		addTask(this, getFragmentTag(),
				SuperCommandProfileUpdate.class, fields);
	}

	private void runCmdGetCarsAll() {
		// Runs without a waiting dialog; the reply fills and caches the make list in onResult.
		addTask(this, getFragmentTag(),
				SuperCommandGetCarBrands.class, "operation",
				"get_all");
	}

	/**
	 * The phone is sent as given, or as an empty string, under the send_sms operation.
	 */
	private void runCmdSendCode(String phone) {
		dialogModel().getWaitingDialog().show();
		addTask(this, getFragmentTag(),
				SuperCommandCodeSend.class, 
				"operation",
				"send_sms",
				"phone_number",
				Utils.getString(phone, ""));
	}
	
	/**
	 * Sends both the phone and the code, each defaulting to an empty string, under the check_sms
	 * operation.
	 */
	private void runCmdConfirmCode(String phone, String code) {
		dialogModel().getWaitingDialog().show();
		addTask(this, getFragmentTag(),
				SuperCommandCodeConfirm.class, 
				"operation",
				"check_sms",
				"phone_number",
				Utils.getString(phone, ""),
				"confirmation_number",
				Utils.getString(code, ""));
	}

	@Override
	public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
		ServerSuperCommand ssc = (ServerSuperCommand) sc;
		// Replies are matched by the command class's simple name. On success: a profile update
		// saves and shows the returned user and closes the screen; a make list is sorted, cached
		// and shown; a sent code shows a toast; and a confirmed code shows the success panel and
		// stores the phone as SMS-activated. When handleError reports an error, a failed send or
		// confirm returns the panel to the send row.
		if (!handleError(sc, requestParsingSuccess, dialogModel())) {
			BaseResponse response = ssc.getBaseResponse();
			if (SuperCommandProfileUpdate.class.getSimpleName().equals(
					ssc.getTag())) {
				dialogModel().dismiss();
				ResponseProfile rp = (ResponseProfile) response;
				User user = rp.getUser();
				setUser(user);
				assignProfileData(user);
				closeScreen();
			} else if (SuperCommandGetCarBrands.class.getSimpleName().equals(
					ssc.getTag())) {
				ResponseCar rp = (ResponseCar) response;
				List<CarMake> lcmake = rp.getCars();
				Collections.sort(lcmake, CarMake.CarMakeComparator);
				storeCarsToContentProvider(lcmake);
				assignCarsToView(lcmake);
			} else	if (SuperCommandCodeSend.class.getSimpleName().equals(ssc.getTag())) {
				dismissDialog();
				SmsSendedFunctionObject.showToastSmsSended(getBaseActivity());
			} else if (SuperCommandCodeConfirm.class.getSimpleName().equals(ssc.getTag())) {
				dismissDialog();
				ResponseCodeConfirm rcc = (ResponseCodeConfirm) response;
				etCode.setText("");
				setPhoneBottomPanelVisible(phonePanelConfirmedSuccess);
				String phone = rcc.getPhone();
				User user = getUser();
				user.setMobilePhone(phone);
				user.setSmsActivated(true);
				setUser(user);
			}
		} else if (SuperCommandCodeSend.class.getSimpleName().equals(ssc.getTag())) {
			etCode.setText("");
			setPhoneBottomPanelVisible(phonePanelDoSend);
		} else if (SuperCommandCodeConfirm.class.getSimpleName().equals(ssc.getTag())) {
			setPhoneBottomPanelVisible(phonePanelDoSend);
		}
	}

	/**
	 * Leaves the screen through the controller's home action.
	 */
	private void closeScreen() {
		((ISliding) getController()).onClickHome(this);
	}

	/**
	 * First whitespace-separated word of the trimmed name: "  Ann Lee Smith " gives "Ann", and
	 * empty text gives "".
	 */
	private String getFieldName() {
		String ftext = etName.getText().toString().trim();
		return !TextUtils.isEmpty(ftext) && ftext.split("\\s+").length > 0 ? ftext
				.split("\\s+")[0].trim() : "";
	}

	/**
	 * Everything after the first word, trimmed: "Ann Lee Smith" gives "Lee Smith", and a single
	 * word gives "".
	 */
	private String getFieldLastName() {
		String ftext = etName.getText().toString().trim();
		String[] arr = ftext.split("\\s+");
		return !TextUtils.isEmpty(ftext) && arr.length > 1 ? ftext.substring(
				arr[0].length()).trim() : "";
	}

	/**
	 * Joins the trimmed first and last name with a space, so the getters above can split them
	 * again.
	 */
	private void setFieldName(String name, String lastName) {
		String s = Utils.getString(name, "").trim();
		String s1 = Utils.getString(lastName, "").trim();
		etName.setText(Utils.join(" ", new String[] { s, s1 }));
	}

	/**
	 * Keeps only digits and plus signs, so "+7 (123) 456-78-90" gives "+71234567890". This is the
	 * form compared with the stored phone and sent to the server.
	 */
	private String getFieldPhone() {
		String ftext = etPhone.getText().toString();
		return !TextUtils.isEmpty(ftext) ? ftext.replaceAll("[^\\d\\+]", "")
				: "";
	}

	private void setFieldPhone(String phone) {
		etPhone.setText(Utils.getString(phone, ""));
	}

	private String getFieldCode() {
		String ftext = etCode.getText().toString();
		return ftext;
	}

	private String getFieldCarModel() {
		String ftext = etCarModel.getText().toString();
		return ftext;
	}

	private void setFieldCarModel(String model) {
		etCarModel.setText(Utils.getString(model, ""));
	}

	/**
	 * Returns -1 when the text is empty or not a number, matching the unset value stored for
	 * driving age.
	 */
	private Integer getFieldCarExp() {
		String ftext = etCarExp.getText().toString();
		Integer result = -1;
		try {
			result = Integer.valueOf(ftext);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * -1 shows as an empty field.
	 */
	private void setFieldCarExp(Integer exp) {
		etCarExp.setText(-1 == exp ? "" : exp
				.toString());
	}

	/**
	 * The tag holds the birthday in UTC milliseconds; a missing tag reads as -1.
	 */
	private Long getFieldBithday() {
		Long bdayTag = (Long) tvBirthday.getTag();
		return bdayTag != null ? bdayTag : -1;
	}

	/**
	 * A null birthday becomes -1 and an empty text. Otherwise the text is the UTC date string of
	 * the timestamp, and setting it fires the text watchers.
	 */
	private void setFieldBithday(Long bday) {
		Long ts = bday != null ? bday : -1;
		tvBirthday.setTag(ts);
		tvBirthday.setText(ts != -1 ? Utils.tsToUtcDateTimeString(ts) : "");
	}

	private Integer getFieldCarMade() {
		return this.selectedCarYear;
	}

	private void setFieldCarMade(Integer year) {
		selectedCarYear = year;
		tvCarYear.setText(year == -1 ? "" : String.valueOf(year));
	}

	private Integer getFieldCarType() {
		return this.selectedCarType;
	}

	/**
	 * An id of -1 empties the make text and hides and disables the car-detail fields through
	 * updateVisibility.
	 */
	private void setFieldCarType(String name, int id, boolean withAnimation) {
		this.selectedCarType = id;
		tvCarType.setText(id == -1 ? "" : name);
		updateVisibility(id != -1, withAnimation);
	}

	/**
	 * When a make is set, fade-in animations run one after another on model, year and experience,
	 * and each one's end calls ViewUtils.setFadeOut on its view. When the make is cleared, the car
	 * values are reset first and fade-out animations run in reverse order (experience, year,
	 * model), each ending with ViewUtils.setFadeIn. Without animation the same ViewUtils calls
	 * happen at once. In every case the three fields end up enabled only when a make is set.
	 */
	private void updateVisibility(boolean isCarTypeSetted, boolean withAnimation) {
		if (isCarTypeSetted) {
			if (withAnimation) {
				Animation animation1 = AnimationHelper.getFadeInAnimation();
				animation1.setAnimationListener(new BaseAnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						ViewUtils.setFadeOut(modelDataHolderView);
						Animation animation2 = AnimationHelper
								.getFadeInAnimation();
						animation2
								.setAnimationListener(new BaseAnimationListener() {

									@Override
									public void onAnimationEnd(
											Animation animation) {
										ViewUtils.setFadeOut(yearDataHolderView);
										Animation animation3 = AnimationHelper
												.getFadeInAnimation();
										animation3
												.setAnimationListener(new BaseAnimationListener() {

													@Override
													public void onAnimationEnd(
															Animation animation) {
														ViewUtils.setFadeOut(carExpDataHolderView);
													}

												});
										carExpDataHolderView
												.startAnimation(animation3);
									}

								});
						yearDataHolderView.startAnimation(animation2);
					}
				});
				modelDataHolderView.startAnimation(animation1);
			} else {
				ViewUtils.setFadeOut(modelDataHolderView);
				ViewUtils.setFadeOut(carExpDataHolderView);
				ViewUtils.setFadeOut(yearDataHolderView);
			}
		} else {

			// Clearing the values before hiding means isDataDirty compares empty and -1 values
			// with the stored car data, and the save sends them as unset.
			setFieldCarModel("");
			tvCarType.setText("");
			setFieldCarMade(-1);
			setFieldCarExp(-1);
			if (withAnimation) {
				Animation animation1 = AnimationHelper.getFadeOutAnimation();
				animation1.setAnimationListener(new BaseAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						ViewUtils.setFadeIn(carExpDataHolderView);
						Animation animation2 = AnimationHelper
								.getFadeOutAnimation();
						animation2
								.setAnimationListener(new BaseAnimationListener() {

									@Override
									public void onAnimationEnd(
											Animation animation) {
										ViewUtils.setFadeIn(yearDataHolderView);
										Animation animation3 = AnimationHelper
												.getFadeOutAnimation();
										animation3
												.setAnimationListener(new BaseAnimationListener() {

													@Override
													public void onAnimationEnd(
															Animation animation) {
														ViewUtils.setFadeIn(modelDataHolderView);
													}
												});
										modelDataHolderView
												.startAnimation(animation3);
									}

								});
						yearDataHolderView.startAnimation(animation2);
					}
				});
				carExpDataHolderView.startAnimation(animation1);
			} else {
				ViewUtils.setFadeIn(modelDataHolderView);
				ViewUtils.setFadeIn(carExpDataHolderView);
				ViewUtils.setFadeIn(yearDataHolderView);
			}
		}

		etCarModel.setEnabled(isCarTypeSetted);
		tvCarYear.setEnabled(isCarTypeSetted);
		etCarExp.setEnabled(isCarTypeSetted);
	}

	/**
	 * The car type must be set before model and year, because setting type -1 clears those fields
	 * in updateVisibility. Restoring them afterwards puts the stored values back.
	 */
	private void assignProfileData(User user) {
		setLastUser(user);
		setFieldName(user.getFirstName(), user.getLastName());
		setFieldBithday(user.getBirthday());
		setFieldGender(Gender.fromInt(user.getGender()));
		setFieldPhone(user.getMobilePhone());
		setFieldCarType(user.getCarName(), user.getCarType(), false);
		setFieldCarModel(user.getCarModel());
		setYear(user.getCarYear());
		setFieldCarMade(user.getCarYear());
		setFieldCarExp(user.getDrivingAge());
		
		setUpAvatar(user.getAvatarUrl());

		setFieldAbout(user.getAbout());
	}

	/**
	 * Every value is sent as a string, with unset numbers as "-1". base64_image is added only when
	 * the avatar changed: a new bitmap wins, and a removal sends an empty string.
	 */
	private HashMap<String, String> getFieldsAsHashMap() {
		HashMap<String, String> hmap = Utils.hashOf("first_name",
				getFieldName(), "last_name", getFieldLastName(), "birthday",
				getFieldBithday().toString(), "gender", getFieldGender()
						.toString(), "mobile_phone", getFieldPhone(),
				"car_type", getFieldCarType().toString(), "car_model",
				getFieldCarModel(), "car_year", getFieldCarMade().toString(),
				"driving_age", getFieldCarExp().toString(), "about",
				getFieldAbout(), "gender", getFieldGender().toString());

		if (mAvatarNew != null) {
			hmap.put("base64_image",
					Utils.bitmapToBase64String(mAvatarNew));
		} else if (mRemoveAvatar) {
			hmap.put("base64_image", "");
		}

		return hmap;
	}

	/**
	 * Reads the cached makes sorted by name off the main thread. When nothing is cached, or the
	 * fragment has lost its activity, it requests them from the server instead.
	 */
	private void loadCars() {
		new AsyncTask<Void, Void, ArrayList<CarMake>>() {

			@Override
			protected ArrayList<CarMake> doInBackground(Void... params) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					Cursor cursor = activity.getContentResolver().query(
							PoputchikProvider.CAR_MAKE_URI, null, null, null,
							"name");
					return CarMake.getObjectListByCursor(CarMake.class, cursor);
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<CarMake> carMakes) {
				if (carMakes != null && carMakes.size() > 0) {
					assignCarsToView(carMakes);
				} else {
					loadServiceTask(new Runnable() {
						@Override
						public void run() {
							runCmdGetCarsAll();
						}
					});
				}
			}
		}.execute();

	}

	private void assignCarsToView(List<CarMake> carMakes) {
		// Only while attached, because getString and the provider query need the activity. It puts
		// the "not set" placeholder with id -1 at index 0, then selects the stored user's make, if
		// found, without animation.
		if (isAdded()) {
			carMakeList.clear();
			carMakeStringlList.clear();
			carMakeList.add(new CarMake(-1, getString(
					R.string.profile_edit_car_make_list_make_not_setted)));
			carMakeList.addAll(carMakes);
			int len = carMakeList.size();
			CarMake userCarMake = null;
			int userCarType = getUser().getCarType();
			for (int i = 0; i < len; i++) {
				CarMake carMake = carMakeList.get(i);
				if (carMake.getId() == userCarType) {
					userCarMake = carMake;
				}
				carMakeStringlList.add(carMake.getName());
			}

			if (userCarMake != null) {
				setFieldCarType(userCarMake.getName(), userCarMake.getId(), false);
			}

			isCarsLoaded = true;
		}
	}

	private void storeCarsToContentProvider(List<CarMake> lcars) {
		// Caches the server's make list in the provider, so the next loadCars finds it locally.
		Utils.notNullObject(lcars);
		ContentValues[] contentValueses = new ContentValues[lcars.size()];
		for (int i = 0; i < lcars.size(); i++) {
			contentValueses[i] = lcars.get(i).objectToContentValues();
		}
		getActivity().getContentResolver().bulkInsert(
				PoputchikProvider.CAR_MAKE_URI, contentValueses);
	}

	private void clearFocusFromPhoneEditText() {
		this.etPhone.clearFocus();
		hideKeyboard();
	}

	// Other logic

	private void redrawBtnAcceptByChanged() {
		// The confirm item is enabled only after the profile is loaded, when a field differs from
		// the stored user and all checked fields are valid.
		if (btnDone != null) {
			if (isUserLoaded && getLastUser() != null) {
				boolean isDataDirty = isDataDirty();
				boolean isAllDataPassed = allDataPassValidation();
				if (isDataDirty && isAllDataPassed) {
					btnDone.setEnabled(true);
				} else {
					debug.log(String.format(
							"isDataDirty()=%b, allDataPassValidation()=%b",
							isDataDirty(), allDataPassValidation()));
					btnDone.setEnabled(false);
				}
			} else {
				btnDone.setEnabled(false);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu supplies the confirm item that onPrepareOptionsMenu captures.
		getActivity().getMenuInflater().inflate(R.menu.login_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Captures the item and sets its enabled state right away from the current fields.
		btnDone = menu.findItem(R.id.ab_confirm);
		redrawBtnAcceptByChanged();
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// The home button goes through the activity's back handling. Confirm rechecks dirtiness
		// and validity before sending, because the item may have been tapped in a stale state.
		switch (item.getItemId()) {
		case android.R.id.home:
			getBaseActivity().onBackPressed();
			break;
		case R.id.ab_confirm:
			if (isDataDirty() && allDataPassValidation()) {
				runCmdProfileUpdate(getFieldsAsHashMap());
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// Events
	private View.OnClickListener onGenderClick = new View.OnClickListener() {

		// Cycles through DEFAULT, MISTER, MISSES and back to DEFAULT on each tap.
		@Override
		public void onClick(View v) {
			Gender currentGender = getFieldGender();
			switch (currentGender) {
			case DEFAULT:
				currentGender = Gender.MISTER;
				break;
			case MISTER:
				currentGender = Gender.MISSES;
				break;
			case MISSES:
				currentGender = Gender.DEFAULT;
				break;
			default:
				break;
			}
			setFieldGender(currentGender);
			redrawBtnAcceptByChanged();
		}
	};

	public void showCarAlertDialog() {
		// List positions index carMakeList directly. Picking a real make animates only when no
		// make was chosen before, and picking the placeholder animates only when a make was
		// chosen. After showing the list, it scrolls to the current make; with an empty list it
		// only shows a toast.
		if (!carMakeStringlList.isEmpty()) {
			AlertDialog listDialog = (AlertDialog) dialogModel()
					.getListDialog(
							getString(R.string.profile_edit_car_make_list_title),
							carMakeStringlList.toArray(new String[0]),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									boolean withAnimation = true;

									CarMake carMake = carMakeList.get(which);
									if (carMake.getId() != -1) {
										withAnimation = selectedCarType == -1;
									} else {
										withAnimation = carMake.getId() == selectedCarType ? false
												: true;
									}
									setFieldCarType(carMake.getName(),
											carMake.getId(), withAnimation);
									redrawBtnAcceptByChanged();
								}
							});
			listDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							getBaseActivity().requestFocusAndShowKeyBoard(
									etCarModel);
						}
					});
			listDialog.show();
			//select item on list by default.
			ListView listView = listDialog.getListView();
			int len = carMakeList.size();
			for (int i = 0; i < len; i++) {
				if (carMakeList.get(i).getId() == selectedCarType) {
					listView.setSelection(i);
					break;
				}
			}
			

		} else {
			Toast.makeText(getActivity(),
					R.string.profile_edit_screen_car_makes_not_loaded,
					Toast.LENGTH_SHORT).show();
		}
	}

	// Getters and setters

	private User getLastUser() {
		// Falls back to querying the user only while no user has been assigned.
		if (lastUser == null) {
			lastUser = getUser();
		}
		return lastUser;
	}

	private void setLastUser(User lastUser) {
		this.lastUser = lastUser;
	}

	private View.OnTouchListener onBtnBirthdayTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			// Opens the picker on finger-down and consumes only that event; other touch events are
			// left unhandled.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Long brthdate = (Long) tvBirthday.getTag();
				showBirthdayDialog(brthdate);
				clearFocusFromPhoneEditText();
				handled = true;
			}
			return handled;
		}
	};

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the chosen date as a UTC midnight timestamp, and its text change re-evaluates the
		// confirm item.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// save changes
			Long ts = Utils.ymdToUtcTs(year, monthOfYear, dayOfMonth);
			setFieldBithday(ts);
		}
	};

	private TextWatcher phoneFormatterWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			boolean hasFocus = etPhone.hasFocus();
			String formatted = Utils.maskedPhone(text);
			if (hasFocus && TextUtils.isEmpty(formatted)
					|| "+".equals(formatted)) {
				formatted = "+";
			}
			if (!text.equals(formatted)) {
				etPhone.setText(formatted);
				Utils.setEditTextCursorToEnd(etPhone);
			}
		}
	};
	
	private TextWatcher phonePanelBottomWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			boolean isPhoneEq = getFieldPhone().equals(getLastUser().getMobilePhone());
			boolean isPhoneValid = etPhone.stateIsValid();
			boolean isPhoneConfirmed = getLastUser().getSmsActivated();
			
			if (isPhoneValid) {
				if (isPhoneEq && isPhoneConfirmed) {
					setPhoneBottomPanelVisible(phonePanelConfirmedSuccess);
				} else {
					setPhoneBottomPanelVisible(phonePanelDoSend);
				}
			}
			
			if (!isPhoneValid) {
				setPhoneBottomPanelVisible(phonePanelDoSend);
			}
			
		}
	};

}
