/*
 * Runs a sign-up screen that collects name, gender, birthday, phone, email, password, an about
 * text and an optional avatar, then checks them, confirms the phone by SMS code and sends a
 * registration request. Each checked field reports changes in its valid state to listeners. These
 * listeners enable the menu's done item and switch the phone panel between its send, confirm and
 * confirmed views. Server calls are queued with addTask under the activity tag that onResume
 * subscribes, and onResult routes each finished command by comparing its tag with the simple name
 * of the command class. A successful registration stores the returned user, the credentials and
 * the token on a background thread, then closes the screen with an OK result.
 */
package com.obsaria.poputchik.reg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.common.Gender;
import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.login.LoginActivity;
import com.obsaria.poputchik.profile.edit.ResponseCodeConfirm;
import com.obsaria.poputchik.profile.edit.SimpleTextWatcher;
import com.obsaria.poputchik.profile.edit.SuperCommandAvatarUpload;
import com.obsaria.poputchik.profile.edit.SuperCommandCodeConfirm;
import com.obsaria.poputchik.profile.edit.SuperCommandCodeSend;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.AvatarHelper;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.validatedTextViews.IValidatedField;
import com.obsaria.poputchik.view.validatedTextViews.RegexValidator;
import com.obsaria.poputchik.view.validatedTextViews.StateChangedListener;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedEditText;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

public class RegActivity_1_5 extends BaseActivity implements IReg_1_4, View.OnClickListener, AvatarHelper.Callback, SuperCommand.Client {

    /**
     * Saves the pair for later automatic login only when both strings are non-empty, so a null or
     * empty login or password leaves the stored values as they were.
     */
    public static void pushLoginPasswordForAutoLogin(Context context, String login, String password) {
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            LoginActivity.saveLoginPassword(context, login, password);
        }
    }

    /**
     * Avatar picked on this screen, or null for none; when set, getFieldsAsHashMap sends it
     * base64-encoded with the registration fields.
     */
    private Bitmap mAvatarTemp = null;
    private ImageView ivAvatar;

    private ValidatedEditText etName;
    private ImageButton btnGender;
    private ValidatedTextView etBirthday;
    private ValidatedEditText etPhone;
    private ValidatedEditText etCode;
    private Button btnSend;
    private Button btnConfirm;
    private ValidatedEditText etEmail;
    private ValidatedEditText etPassword;
    private ValidatedEditText etAbout;

    /**
     * Each array lists the views shown in one phone-panel state; the code holder view belongs to
     * both the send and the confirm arrays.
     */
    private View[] phonePanelDoSend;
    private View[] phonePanelDoConfirm;
    private View[] phonePanelConfirmedSuccess;
    private View mView;

    /**
     * Set in onPrepareOptionsMenu, so it stays null until the menu exists.
     */
    private MenuItem btnDone;

    /**
     * Exactly four digits, the form a received SMS code must have before the confirm button
     * appears.
     */
    private static final String REGEX_CODE = "^\\d{4}$";
    private static final String REGEX_NAME = ".{1,40}";
    /**
     * Requires only a non-empty value; the birthday validator below adds the date and age check.
     */
    private static final String REGEX_BDAY = "^.+$";
    /**
     * Needs a plus sign and one country digit, with optional spaces, parentheses and dashes, so
     * both "+7 (123) 456-78-90" and "+71234567890" match.
     */
    private static final String REGEX_PHONE = "^\\+\\d{1}\\s?\\(?\\d{3}\\)?\\s?\\d{3}-?\\d{2}-?\\d*$";
    private static final String SEP = ";";
    private static final String LOGPASS = "logpass";

    /**
     * Maps a phone returned by a successful code check to the code confirmed for it, so that code
     * can still be sent with registration after the code field has been cleared.
     */
    private Map<String, String> phoneToCodeConfirmed = new HashMap<String, String>();

    /**
     * Email and password taken when registration is submitted; doOnResultSuccess saves them once
     * the server accepts the request.
     */
    private String lastLogin = null;
    private String lastPassword = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole layout is built by onCreateView and set directly as the content view.
        setContentView(onCreateView(LayoutInflater.from(this), null, null));

        String title = getResources().getString(R.string.reg_screen_action_bat_title);
        ActionBar aBar = getSupportActionBar();
        aBar.setDisplayHomeAsUpEnabled(true);
        aBar.setTitle(title);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.register_v1_5, null);

        mView.findViewById(R.id.root).setOnClickListener(this);

        ivAvatar = (ImageView) mView.findViewById(R.id.reg_id_iv_ava);
        etName = (ValidatedEditText) mView.findViewById(R.id.reg_id_et_names);
        btnGender = (ImageButton) mView.findViewById(R.id.reg_id_btn_gender);
        etBirthday = (ValidatedTextView) mView.findViewById(R.id.reg_id_et_bday);
        etPhone = (ValidatedEditText) mView.findViewById(R.id.reg_id_et_phone);
        etCode = (ValidatedEditText) mView.findViewById(R.id.reg_id_et_pin);
        btnSend = (Button) mView.findViewById(R.id.reg_id_btn_send);
        btnConfirm = (Button) mView.findViewById(R.id.reg_id_btn_confirm);
        etEmail = (ValidatedEditText) mView.findViewById(R.id.reg_id_et_email);
        etPassword = (ValidatedEditText) mView.findViewById(R.id.reg_id_et_password);
        etAbout = (ValidatedEditText) mView.findViewById(R.id.reg_id_et_about);

        etName.setValidator(new RegexValidator(REGEX_NAME));
        // Passes only when the text parses as dd-MM-yyyy and falls before today minus 14 years.
        // maxDate keeps the current time of day while the parsed date is at midnight, so a
        // birthday exactly 14 years before today still passes. Text that does not parse throws a
        // RuntimeException instead of returning false.
        etBirthday.setValidator(new RegexValidator(REGEX_BDAY) {
            public boolean isValid(String value) {
                boolean isDate = super.isValid(value);
                boolean before = false;
                if (isDate) {
                    Calendar maxDate = Calendar.getInstance();
                    maxDate.set(maxDate.get(Calendar.YEAR) - 14, maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
                    Calendar currentDate = Calendar.getInstance();
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        currentDate.setTimeInMillis(df.parse(value).getTime());
                    } catch (ParseException ex) {
                        throw new RuntimeException(ex.getMessage(), ex);
                    }
                    before = currentDate.before(maxDate);
                }
                return before;
            }
        }); // check + age >= 14 years
        etPhone.setValidator(new RegexValidator(REGEX_PHONE));
        etCode.setValidator(new RegexValidator(REGEX_CODE));

        // events
        btnGender.setOnClickListener(onGenderClick);
        ivAvatar.setOnClickListener(this);

        phonePanelDoSend = new View[]{mView.findViewById(R.id.reg_id_ll_send), mView.findViewById(R.id.reg_id_ll_code_holder)};
        phonePanelDoConfirm = new View[]{mView.findViewById(R.id.reg_id_ll_confirm), mView.findViewById(R.id.reg_id_ll_code_holder)};
        phonePanelConfirmedSuccess = new View[]{mView.findViewById(R.id.reg_id_tv_phone_confirmed)};

        for (View v : Arrays.asList(new View[]{ivAvatar, btnSend, btnConfirm})) {
            v.setOnClickListener(this);
        }

        etBirthday.setOnTouchListener(onBtnBirthdayTouch);
        etPhone.addTextChangedListener(phoneFormatterWatcher);
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        // Keeps a lone "+" prefix while the field has focus. On gaining focus with empty text, the
        // "+" is written with the mask watcher removed so the watcher cannot rewrite it. On losing
        // focus, empty text or a bare "+" is cleared. Any other text is written back with the
        // watcher attached, so it passes through the mask again.
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String txt = etPhone.getText().toString();
                boolean isEmpty = etPhone.getText().toString().length() == 0;
                if (hasFocus && isEmpty) {
                    etPhone.removeTextChangedListener(phoneFormatterWatcher);
                    etPhone.setText("+");
                    etPhone.addTextChangedListener(phoneFormatterWatcher);
                } else if ((!hasFocus && isEmpty) || "+".equals(txt)) {
                    etPhone.removeTextChangedListener(phoneFormatterWatcher);
                    etPhone.addTextChangedListener(phoneFormatterWatcher);
                    etPhone.setText("");
                } else {
                    etPhone.removeTextChangedListener(phoneFormatterWatcher);
                    etPhone.addTextChangedListener(phoneFormatterWatcher);
                    etPhone.setText(txt);
                }
                // Puts the cursor after the prefix or number so that typing appends.
                if (hasFocus) {
                    etPhone.setSelection(etPhone.getText().length());
                }
            }
        });

        // Any change in the valid state of these five fields rechecks whether the done item may be
        // enabled; etCode and etAbout take no part in that check.
        for (TextView t : Arrays.asList(new TextView[]{etName, etBirthday, etPhone, etEmail, etPassword})) {
            ((IValidatedField) t).addStateChangedListener(onRedrawConfirmButton);
        }

        // Editing the phone clears any typed code, because a code belongs to the number it was
        // sent to; clearing etCode also returns the panel to the send state through the code
        // listener.
        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etCode.setText("");
                super.onTextChanged(s, start, before, count);
            }
        });
        // The send button follows phone validity. If the raw field text is already a key in
        // phoneToCodeConfirmed, the confirmed panel is shown instead.
        etPhone.addStateChangedListener(new StateChangedListener() {
            @Override
            public void onValidStateChanged(boolean isValidState) {
                btnSend.setEnabled(isValidState);
                boolean isPhoneConfirmed = phoneToCodeConfirmed.containsKey(etPhone.getText().toString());
                if (isPhoneConfirmed) {
                    setPhoneBottomPanelVisible(phonePanelConfirmedSuccess);
                }
            }
        });

        // A valid four-digit code shows the confirm button; any other text goes back to the send
        // button.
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

        // The editor action on the name field opens the birthday picker at the stored birthday, if
        // there is one; returning true consumes the action.
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v.getId() == R.id.reg_id_et_names) {
                    Long brthdate = (Long) etBirthday.getTag();
                    showBirthdayDialog(brthdate);

                    clearFocusFromPhoneEditText();
                }
                return true;//    consume.
            }
        });

        return mView;
    }

    /**
     * The null check is needed because validation listeners can fire before onPrepareOptionsMenu
     * has found the menu item.
     */
    private void redrawBtnAcceptByChanged() {
        if (btnDone != null) {
            if (allDataPassValidation()) {
                btnDone.setEnabled(true);
            } else {
                btnDone.setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing waits for the service task, so results of tasks queued under the same tag
        // reach onResult.
        loadServiceTask(new Runnable() {
            @Override
            public void run() {
                subscribe(getFragmentTag());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private StateChangedListener onRedrawConfirmButton = new StateChangedListener() {
        @Override
        public void onValidStateChanged(boolean isValidState) {
            redrawBtnAcceptByChanged();
        }
    };

    /**
     * The phone counts only by its format here; the done item can be enabled before the phone is
     * confirmed.
     */
    private boolean allDataPassValidation() {
        return etName.stateIsValid() && etBirthday.stateIsValid()
                && etPhone.stateIsValid() && etEmail.stateIsValid() && etPassword.stateIsValid();
    }

    /**
     * Disables send for 60 seconds (1000 * 60 ms). When the delay ends, the button is re-enabled
     * only if the phone is still valid at that moment.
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
        }, 1000 * 60);//	1 minute

        runCmdSendCode(phone);
    }

    @Override
    public void confirmReceivedCode(String phone, String code) {
        runCmdConfirmCode(phone, code);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        debug.log("onClick:" + getResources().getResourceName(id));
        switch (id) {
            case R.id.root:
                hideKeyboard();
                break;
            case R.id.reg_id_iv_ava:
                hideKeyboard();
                showPhotoDialog();
                break;
            case R.id.reg_id_btn_send:
                hideKeyboard();
                sendConfirmationCode(getFieldPhone());
                break;
            case R.id.reg_id_btn_confirm:
                hideKeyboard();
                confirmReceivedCode(getFieldPhone(), getFieldCodeConfirmed());
                break;
        }

        // Every click, handled or not, ends by clearing phone focus and hiding the keyboard, so a
        // tap on the empty root also dismisses input.
        clearFocusFromPhoneEditText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        btnDone = menu.findItem(R.id.ab_confirm);
        redrawBtnAcceptByChanged();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.onBackPressed();
                break;
            }

            case R.id.ab_confirm: {
                hideKeyboard();
                // Login and password are taken before the request so that doOnResultSuccess saves
                // exactly what was submitted, even if the fields change while the request runs.
                lastLogin = getFieldEmail();
                lastPassword = getFieldPassword();
                runCmdRegister(getFieldsAsHashMap());
                break;
            }

            default: {
                z = super.onOptionsItemSelected(item);
                break;
            }
        }
        return z;
    }

    /**
     * Shows only the given views among all panel views and hides the rest. For example,
     * phonePanelDoConfirm makes the confirm layout and the code holder visible, while the send
     * layout and the confirmed label are hidden.
     */
    private void setPhoneBottomPanelVisible(View... views) {
        List<View> viewsList = new ArrayList<>(Arrays.asList(views));
        for (View v : mergeArrays(phonePanelDoSend, phonePanelDoConfirm, phonePanelConfirmedSuccess)) {
            v.setVisibility(viewsList.contains(v) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Joins the arrays in order and skips items already added, so the shared code holder appears
     * only once in the result.
     */
    private static <T> List<T> mergeArrays(T[]... arrays) {
        List<T> result = new ArrayList<T>();
        for (T[] array : arrays) {
            for (T t : array) {
                if (!result.contains(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    @Override
    public void showPhotoDialog() {
        hideKeyboard();

        debug.log("onAvatarClick");
        // With an avatar the list has four entries and index 2 means delete. Without one it has
        // three entries and index 2 is cancel, which is why case 2 checks hasAvatar before
        // deleting.
        String[] options = hasAvatar() ? new String[]{getString(R.string.profile_edit_screen_photo_dlg_take_picture),
                getString(R.string.profile_edit_screen_photo_dlg_choose_from_gallery),
                getString(R.string.profile_edit_screen_photo_dlg_delete_avatar),
                getString(R.string.common_cancel)} : new String[]{getString(R.string.profile_edit_screen_photo_dlg_take_picture),
                getString(R.string.profile_edit_screen_photo_dlg_choose_from_gallery),
                getString(R.string.common_cancel)};

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        AvatarHelper.intentPicPhoto_(RegActivity_1_5.this, RegActivity_1_5.this);
                        break;
                    case 1:
                        AvatarHelper.intentPicGallery(RegActivity_1_5.this);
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
        dialogModel().getListDialog(getString(R.string.app_name), options, onClick).show();
    }

    private boolean hasAvatar() {
        return mAvatarTemp != null;
    }

    private void deleteAvatar() {
        // Dropping the bitmap means no image is sent; the placeholder background is restored.
        mAvatarTemp = null;
        ivAvatar.setBackgroundResource(R.drawable.avatar_big);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        debug.log("onActivityResult(int requestCode, int resultCode, Intent intent)");
        super.onActivityResult(requestCode, resultCode, intent);
        // AvatarHelper handles the requests it started and calls back onAvatarLoaded or one of the
        // error methods; its boolean result is not used here.
        if (!AvatarHelper.onActivityResult(getActivity(), this, requestCode, resultCode, intent)) {
        }
    }

    @Override
    public void onAvatarLoaded(Bitmap bm) {
        // Kept for registration and shown as the view background, the same property deleteAvatar
        // resets.
        mAvatarTemp = bm;

        BitmapDrawable ava = new BitmapDrawable(bm);
        ivAvatar.setBackgroundDrawable(ava);
    }

    @Override
    public void onAvatarError() {
        dialogModel().getErrorToast(getString(R.string.profile_edit_screen_avatar_error)).show();
    }

    @Override
    public void onAvatarError(String message) {
        dialogModel().getErrorToast(message).show();
    }

    @Override
    public void onAvatarCancelled() {
        dialogModel().getErrorToast(getString(R.string.common_cancel)).show();
    }

    /**
     * Stops a second picker from opening, since both the touch listener and the name editor action
     * can ask for one; it is reset when a date is set or the dialog is cancelled.
     */
    private boolean isDatepickerShowing = false;
    DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The timestamp stored in the tag is what gets sent as the birthday; the text is what
            // the birthday validator parses.
            Long ts = Utils.ymdToUtcTs(year, monthOfYear, dayOfMonth);
            String dateString = Utils.tsToUtcDateTimeString(ts);
            etBirthday.setText(dateString);
            etBirthday.setTag(ts);
            // Moves on to the phone field once a date is picked.
            requestFocusAndShowKeyBoard(etPhone);
            isDatepickerShowing = false;
        }
    };

    @Override
    public void showBirthdayDialog(Long brthday) {
        //  if not yet showing
        if (!isDatepickerShowing) {
            isDatepickerShowing = true;

            //  calendar with maxdate == today - 14 years
            Calendar maxDate = Calendar.getInstance();
            maxDate.set(maxDate.get(Calendar.YEAR) - 14, maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
            //  calendar which will actually show
            Calendar currentDate = Calendar.getInstance();
            // Opens on the stored birthday, or on the latest allowed date when none is set;
            // setMaxDate below keeps anyone younger than 14 from being picked.
            if (brthday != null) {
                currentDate.setTimeInMillis(brthday);
            } else {
                currentDate.setTimeInMillis(maxDate.getTimeInMillis());
            }

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), onDate, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    isDatepickerShowing = false;
                }
            });

            DatePicker datePicker = dialog.getDatePicker();
            datePicker.setMaxDate(maxDate.getTimeInMillis());

            dialog.show();
        }
    }

    private View.OnClickListener onGenderClick = new View.OnClickListener() {
        public void onClick(View v) {
            Gender currentGender = getSelectedGender();
            // Each click moves the choice DEFAULT to MISTER to MISSES and back to DEFAULT.
            switch (currentGender) {
                case DEFAULT: {
                    currentGender = Gender.MISTER;
                    break;
                }
                case MISTER: {
                    currentGender = Gender.MISSES;
                    break;
                }
                case MISSES: {
                    currentGender = Gender.DEFAULT;
                    break;
                }
                default: {
                }
            }
            setupGenderButton(currentGender);
        }

    };

    private void setupGenderButton(Gender gender) {
        debug.log(String.format("setButtonsByGender(%s)", gender.toString()));

        // The chosen gender lives in the button tag; getSelectedGender reads it back and treats an
        // empty tag as DEFAULT.
        btnGender.setTag(gender);
        btnGender
                .setImageResource(gender.getDrawableResourceId());
    }

    private Gender getSelectedGender() {
        Gender gender = (Gender) btnGender.getTag();
        if (gender == null) {
            gender = Gender.DEFAULT;
        }
        return gender;
    }

    private String getFragmentTag() {
        return getActivityTag();
    }

    private Activity getActivity() {
        return this;
    }

    private void runCmdRegister(HashMap<String, String> fields) {
        // Shows a waiting dialog, adds the signup operation to the field map and queues
        // SuperCommandReg under the activity tag so that onResult receives it.
        dialogModel().getWaitingDialog(false).show();
        fields.put("operation", SuperCommandReg.OPERATION_SIGNUP);
        addTask(this, getFragmentTag(), SuperCommandReg.class, fields);
    }

    private void runCmdSendCode(String phone) {
        dialogModel().getWaitingDialog(false).show();
        // A null phone is sent as an empty string; the confirm command below does the same for
        // phone and code.
        addTask(this, getFragmentTag(), SuperCommandCodeSend.class,
                "operation", "send_sms",
                "phone_number", Utils.getString(phone, ""));
    }

    private void runCmdConfirmCode(String phone, String code) {
        dialogModel().getWaitingDialog(false).show();
        addTask(this, getFragmentTag(), SuperCommandCodeConfirm.class,
                "operation", "check_sms",
                "phone_number", Utils.getString(phone, ""),
                "confirmation_number", Utils.getString(code, ""));
    }

    @Override
    public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
        ServerSuperCommand ssc = (ServerSuperCommand) sc;
        // The branch below handles success, when handleError returns false; the else branch
        // handles failed commands.
        if (!handleError(sc, requestParsingSuccess, dialogModel())) {
            BaseResponse response = ssc.getBaseResponse();
            if (SuperCommandAvatarUpload.class.getSimpleName().equals(ssc.getTag())) {
                //	avatar upload
            } else if (SuperCommandCodeSend.class.getSimpleName().equals(ssc.getTag())) {
                dismissDialog();
                SmsSendedFunctionObject.showToastSmsSended(this);
            } else if (SuperCommandCodeConfirm.class.getSimpleName().equals(ssc.getTag())) {
                dismissDialog();
                // Stores the code typed in etCode under the phone the server reports, then writes
                // that phone into the field. That write already clears etCode through the phone
                // watcher, and the panel is set to the confirmed state directly.
                ResponseCodeConfirm rcc = (ResponseCodeConfirm) response;
                String confirmedPhone = rcc.getPhone();
                phoneToCodeConfirmed.put(confirmedPhone, getFieldCodeConfirmed());
                //	reset phone code completely
                etPhone.setText(confirmedPhone);
                etCode.setText("");
                setPhoneBottomPanelVisible(phonePanelConfirmedSuccess);
            } else if (SuperCommandReg.class.getSimpleName().equals(ssc.getTag())) {
                dismissDialog();
                //	registration response
                doOnResultSuccess(response);
            }
        } else {
            // If the avatar upload fails, the bitmap is dropped and the screen still shows success
            // and closes.
            if (SuperCommandAvatarUpload.class.getSimpleName().equals(ssc.getTag())) {
                //	avatar upload
                mAvatarTemp = null;
                showToastRegOkAndQuitDelayed();
            } else if (SuperCommandCodeSend.class.getSimpleName().equals(ssc.getTag())) {
                etCode.setText("");
            } else if (SuperCommandCodeConfirm.class.getSimpleName().equals(ssc.getTag())) {
                etCode.setText("");
            } else if (SuperCommandReg.class.getSimpleName().equals(ssc.getTag()) && requestParsingSuccess) {
                BaseResponse response = ssc.getBaseResponse();
                // For a registration error whose response parsed, error code 7 or 13 clears the
                // password field.
                Integer errCodeEmailAlreadyExists = 7, errCodeEmailOrPasswordValidationFailed = 13;
                if (errCodeEmailAlreadyExists.equals(response.getErrorCode()) || errCodeEmailOrPasswordValidationFailed.equals(response.getErrorCode())) {
                    etPassword.setText("");
                }
            }
        }
    }

    private String getFieldName() {
        // Returns the first whitespace-separated word of the trimmed name: "first second third"
        // gives "first", and blank input gives "".
        String ftext = etName.getText().toString().trim();
        return !TextUtils.isEmpty(ftext) && ftext.split("\\s+").length > 0 ? ftext.split("\\s+")[0].trim() : "";
    }

    private String getFieldLastName() {
        // Returns everything after the first word, trimmed: "first second third" gives "second
        // third", and a single word gives "".
        String ftext = etName.getText().toString().trim();
        String[] arr = ftext.split("\\s+");
        return !TextUtils.isEmpty(ftext) && arr.length > 1 ? ftext.substring(arr[0].length()).trim() : "";
    }

    private String getFieldPhone() {
        String ftext = etPhone.getText().toString();
        // Keeps only digits and plus signs: "+7 (123) 456-78-90" becomes "+71234567890".
        return (!TextUtils.isEmpty(ftext)) ? ftext.replaceAll("[^\\d\\+]", "") : "";
    }

    private String getFieldCodeConfirmed() {
        String ftext = etCode.getText().toString();
        return ftext;
    }

    private Long getFieldBithday() {
        Long bdayTag = (Long) etBirthday.getTag();
        // -1 stands for no date picked, since only the date picker sets the tag.
        return (bdayTag != null) ? bdayTag : -1L;
    }

    private String getFieldEmail() {
        String ftext = etEmail.getText().toString();
        return ftext;
    }

    private String getFieldPassword() {
        String ftext = etPassword.getText().toString();
        return ftext;
    }

    private String getFieldAbout() {
        return etAbout.getText().toString();
    }

    @Override
    public void sendProfile(HashMap<String, String> vals) {
        //	not needed
    }

    private HashMap<String, String> getFieldsAsHashMap() {
        HashMap<String, String> hmap = Utils.hashOf(
                "first_name", getFieldName(),
                "last_name", getFieldLastName(),
                "birthday", getFieldBithday().toString(),
                "gender", getSelectedGender().toString(),
                "mobile_phone", getFieldPhone(),
                "about", getFieldAbout(),
                SuperCommandReg.EMAIL, getFieldEmail(),
                SuperCommandReg.PASSWORD, getFieldPassword()
        );

        // Choice of SMS code: a typed code that is valid now wins; otherwise the code stored for
        // this digits-only phone is used; if there is neither, no code entry is sent.
        String confirmedCode = phoneToCodeConfirmed.get(getFieldPhone());
        if (etCode.stateIsValid()) {
            hmap.put(SuperCommandReg.SMS_CODE, getFieldCodeConfirmed());
        } else if (confirmedCode != null) {
            hmap.put(SuperCommandReg.SMS_CODE, confirmedCode);
        }

        if (mAvatarTemp != null) {
            hmap.put("base64_image", Utils.bitmapToBase64String(mAvatarTemp));
        }

        return hmap;
    }

    private void clearFocusFromPhoneEditText() {
        etPhone.clearFocus();
        hideKeyboard();
    }

    /*
    PHONE MASK
     */
    private TextWatcher phoneFormatterWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Reformats the text through Utils.maskedPhone. The setText call runs this method
            // again, and the equality check ends that loop once the text already matches its mask.
            // While the field has focus, an empty result becomes "+" so the prefix stays.
            String text = s.toString();
            boolean hasFocus = etPhone.hasFocus();
            String formatted = Utils.maskedPhone(text);
            if ((hasFocus && TextUtils.isEmpty(formatted)) || "+".equals(formatted)) {
                formatted = "+";
            }
            if (!text.equals(formatted)) {
                etPhone.setText(formatted);
                Utils.setEditTextCursorToEnd(etPhone);
            }
        }
    };

    private View.OnTouchListener onBtnBirthdayTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled;
            // Opens the picker on the press-down event only and consumes that event; the rest of
            // the gesture returns false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Long brthdate = (Long) etBirthday.getTag();
                showBirthdayDialog(brthdate);

                clearFocusFromPhoneEditText();
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }
    };

    private void doOnResultSuccess(BaseResponse response) {

        // doInBackground runs off the main thread: it inserts the returned user, makes it the
        // current user, saves the credentials for auto-login and in the app, and stores the token.
        // onPostExecute runs on the main thread, dismisses the waiting dialog and closes the
        // screen.
        new AsyncTask<Void, Void, User>() {

            @Override
            protected User doInBackground(Void... params) {

                ResponseReg signUpResponse = (ResponseReg) response;
                User user = signUpResponse.getUser();
                getContentResolver().insert(PoputchikProvider.USER_URI, user.objectToContentValues());

                PoputchikApp application = (PoputchikApp) getApplication();

                application.setCurrentUserId(user.getId());

                pushLoginPasswordForAutoLogin(RegActivity_1_5.this, lastLogin, lastPassword);

                PoputchikApp.getInstance(RegActivity_1_5.this).saveLogin(lastLogin);
                PoputchikApp.getInstance(RegActivity_1_5.this).savePassword(lastPassword);

                String token = signUpResponse.getToken();
                application.saveToken(token);
                return user;

            }

            @Override
            protected void onPostExecute(User user) {
                dismissDialog();
                showToastRegOkAndQuitDelayed();

            }
        }.execute();

    }

    private void saveUserToApp(User user) {
        // Does the same two steps as the start of doOnResultSuccess, but on the calling thread.
        getContentResolver().insert(PoputchikProvider.USER_URI, user.objectToContentValues());
        PoputchikApp.getInstance(this).setCurrentUserId(user.getId());
    }

    /**
     * Shows the success toast, then after 200 ms sets result -1, which is Activity.RESULT_OK, and
     * finishes.
     */
    private void showToastRegOkAndQuitDelayed() {
        String text = getString(R.string.signup_screen_success_toast_message);
        Toast.makeText(RegActivity_1_5.this, text, Toast.LENGTH_SHORT).show();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                setResult(-1);
                finish();
            }
        };
        new Handler().postDelayed(r, 200);
    }

    private void prepareActionBar(boolean show, String title, int icon, boolean isUp, boolean showIcon) {
        ActionBar abar = getSupportActionBar();
        abar.setDisplayUseLogoEnabled(false);
        // When show is false the bar is hidden and the other arguments are ignored; with showIcon
        // false, a transparent ColorDrawable replaces the icon.
        if (show) {
            abar.setDisplayHomeAsUpEnabled(isUp);
            abar.setHomeButtonEnabled(isUp);
            abar.setDisplayShowTitleEnabled(true);
            abar.setTitle(title);
            if (showIcon) {
                abar.setIcon(icon);
            } else {
                abar.setIcon(new ColorDrawable(0));
            }
            abar.show();
        } else {
            abar.hide();
        }
    }

}
