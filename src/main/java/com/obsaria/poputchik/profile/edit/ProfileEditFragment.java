/*
 * Edits the current user's profile: name, gender, birthday, phone, avatar, about text, four social
 * check boxes, and a car section (brand, model, year, driving experience) that is shown only when
 * the driver status is chosen. onCreateView fills the form from mUser and hands avatar, phone and
 * birthday to child fragments, which report edits back through the listener callbacks at the end.
 * Every edit goes through redrawBtnSave, which enables Save only when isDataDirty finds a
 * difference from mUser and allDataPassValidation passes. Saving queues an
 * UpdateUserProfileCommand, and onResult then either queues a DeleteUserCarCommand for a cleared
 * car or stores the returned user and navigates home. View tags hold the chosen brand id, year,
 * gender and social ids, with -1 meaning unset for the numeric ones.
 */
package com.obsaria.poputchik.profile.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.carbrand.CarBrandListResponse2;
import com.obsaria.poputchik.api.carbrand.GetCarBrandListCommand;
import com.obsaria.poputchik.api.user.UpdateUserProfileCommand;
import com.obsaria.poputchik.api.user.UserResponse;
import com.obsaria.poputchik.api.usercar.DeleteUserCarCommand;
import com.obsaria.poputchik.common.AvatarFragment;
import com.obsaria.poputchik.common.BirthdayFragment;
import com.obsaria.poputchik.common.PhoneFragment;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.UserCarDAO_16;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.CarBrand_16;
import com.obsaria.poputchik.db.v16.UserCar_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.dialogs.Base2ButtonDialogFragment;
import com.obsaria.poputchik.dialogs.SimpleListDialog;
import com.obsaria.poputchik.dialogs.SimpleYesNoDialog;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.fun.Proc;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.sharing.SharingHelper;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.slide.OnBackObserver;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.YearPickerDialog;
import com.obsaria.poputchik.view.validatedTextViews.RegexValidator;
import com.obsaria.poputchik.view.validatedTextViews.StateChangedListener;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedEditText;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Lifecycle: onCreate loads mUser, onCreateView builds and fills the form, onResume subscribes
 * under the fragment tag, starts the brand load and registers as a back observer, and onPause
 * undoes those steps. Results of all three server commands arrive through onResult.
 */
public class ProfileEditFragment extends BaseFragment<ISliding> implements AvatarFragment.AvatarChangeListener,
                                                                           PhoneFragment.PhoneChangeListener,
                                                                           BirthdayFragment.BirthdayChangeListener,
                                                                           SuperCommand.Client, YearPickerDialog.YearSelectListener,
                                                                           OnBackObserver
{
    /**
     * Snapshot that isDataDirty compares the form against; it is replaced only by a successful
     * update result, so until then it holds the last saved values.
     */
    protected User_16 mUser;

    protected AvatarFragment avatarFragment;
    protected PhoneFragment phoneFragment;
    protected BirthdayFragment birthdayFragment;

    private ValidatedTextView tvGender;
    private ValidatedEditText etName;

    private ValidatedTextView tvCarType;
    private ValidatedEditText etCarModel;
    private ValidatedTextView tvCarYear;
    private ValidatedEditText etCarExp;

    private ValidatedEditText etAbout;

    private RadioGroup rgStatus;

    private View llCarInfoBlock;
    private View vCarBlockDivider;

    protected Button btnSave;

    protected CheckBox cbVK;
    protected CheckBox cbFB;
    protected CheckBox cbTW;
    protected CheckBox cbGPlus;

    /**
     * Guard shared by all four social boxes' listeners: 0 means idle, 1 means a user toggle is
     * being handled, 2 means the next callback comes from a programmatic setChecked and must be
     * absorbed.
     */
    private int  mSocialButtonsState;
    /**
     * Choices for the brand dialog; empty until the GetCarBrandListCommand result arrives, and
     * afterwards headed by the -1 placeholder that addEmptyCar inserts.
     */
    private FunList<CarBrand_16> carBrandList = FunList.newList();

    private AsyncTask<Void, Void, Boolean> mLoadCarsTask;

    public static final String REGEX_NAME = ".{1,40}";
    /**
     * Years subtracted from the user's age to cap driving experience in etCarExp's validator:
     * someone aged 30 may enter at most 16.
     */
    public static final int MIN_AGE = 14;

    /**
     * At least one character with optional surrounding whitespace; also reused for tvGender and as
     * REGEX_CAR_YEAR.
     */
    private static final String REGEX_CAR_TYPE = "^\\s?.+\\s?$";
    /**
     * Whole string of word characters and whitespace, so punctuation such as a hyphen fails the
     * model field.
     */
    private static final String REGEX_CAR_MODEL = "^(\\w|\\s)+$";
    private static final String REGEX_CAR_YEAR = REGEX_CAR_TYPE;
    /**
     * Digits only, so a sign or decimal point is rejected before the age check in the etCarExp
     * validator runs.
     */
    private static final String REGEX_CAR_EXP = "^\\d+$";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);
        // doOnCreate is a protected hook; an override must still leave mUser set, because
        // onCreateView and setupSocialButtons dereference it without checks.
        doOnCreate();
    }

    protected void doOnCreate()
    {
        mUser = UserDAO_16.getCurrentUserProfile();

        BaseActivity baseActivity = getBaseActivity();
        baseActivity.prepareActionBar(getController(), true, getBaseActivity().getString(R.string.profile_edit_screen_title),
                                      Integer.MIN_VALUE, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.screen_profile_edit, container, false);

        // Child fragments go through getChildFragmentManager so they live inside this fragment;
        // onDestroyView removes the same three instances.
        FragmentManager fm = getChildFragmentManager();

        // Fresh instances are created on every onCreateView, and these fields always point at the
        // current ones, which setGender, isDataDirty and the save path read.
        avatarFragment = new AvatarFragment();
        phoneFragment = new PhoneFragment();
        birthdayFragment = new BirthdayFragment();

        fm.beginTransaction()
          .add(R.id.flAvatarFragmentContainer, avatarFragment)
          .add (R.id.flPhoneFragmentContainer, phoneFragment)
          .add(R.id.flBirthdayFragmentContainer, birthdayFragment)
          .commit();

        etName = (ValidatedEditText) view.findViewById(R.id.prof_edit_id_et_names);

        tvCarType = (ValidatedTextView) view.findViewById(R.id.prof_edit_id_spi_car_type);
        tvCarYear = (ValidatedTextView) view.findViewById(R.id.prof_edit_id_sp_car_made);
        tvGender = (ValidatedTextView) view.findViewById(R.id.prof_edit_id_tv_gender);
        etCarModel = (ValidatedEditText) view.findViewById(R.id.prof_edit_id_et_car_model);
        etCarExp = (ValidatedEditText) view.findViewById(R.id.prof_edit_id_et_car_exp);

        etAbout = (ValidatedEditText) view.findViewById(R.id.prof_edit_id_et_about);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        rgStatus = (RadioGroup) view.findViewById(R.id.rgStatus);
        llCarInfoBlock = view.findViewById(R.id.llCarInfoBlock);
        vCarBlockDivider = view.findViewById(R.id.vCarBlockDivider);

        setupSocialButtons(view);

        etName.setValidator(new RegexValidator(REGEX_NAME));
        tvGender.setValidator(new RegexValidator(REGEX_CAR_TYPE, false));

        tvCarType.setValidator(new RegexValidator(REGEX_CAR_TYPE, false));
        etCarModel.setValidator(new RegexValidator(REGEX_CAR_MODEL, true));
        tvCarYear.setValidator(new RegexValidator(REGEX_CAR_YEAR, true));
        // The experience validator first applies REGEX_CAR_EXP and then caps the value by age:
        // experience may be at most the user's whole years of age minus MIN_AGE. An empty field
        // skips the age check and keeps whatever result the regex gave.
        etCarExp.setValidator(new RegexValidator(REGEX_CAR_EXP, true)
        {
            @Override public boolean isValid(String str)
            {
                boolean res = true;

                if (super.isValid(str))
                {
                    String expAsString = String.valueOf(etCarExp.getText());

                    if (!TextUtils.isEmpty(expAsString))
                    {
                        Integer expAsInt;
                        try
                        {
                            // Digit strings too long for an int, such as 9999999999, throw here
                            // and make the field invalid.
                            expAsInt = Integer.valueOf(expAsString);
                        } catch (NumberFormatException e)
                        {
                            return false;
                        }
                        // 31536000000 ms = 365 days
                        Long userAge = (System.currentTimeMillis() - birthdayFragment.getBirthday()) / 31536000000L;

                        if ((userAge - MIN_AGE) < expAsInt)
                        {
                            res = false;
                        }
                    }
                }
                else
                {
                    res = false;
                }

                return res;
            }
        });

        // Supplies the form's car values; a null getId() marks that no saved car exists, which
        // keeps the model, year and experience fields disabled below.
        UserCar_16 car = mUser.getLastUserCarOrDefault();

        setFieldName(mUser.getName());
        // Car type is set first because setFieldCarType with id -1 clears model, year and
        // experience; the calls after it then write the stored values back.
        setFieldCarType(car.getBrandName(), car.getBrandId());
        setFieldCarModel(car.getModelName());
        setYear(car.getYear());
        setFieldCarMade(car.getYear());
        // A driving age of -1 is shown as an empty field.
        setFieldCarExp(mUser.getDrivingAge());
        setFieldAbout(mUser.getAbout());

        enableAuxCarFields(car.getId() != null);

        //restore avatar;
        avatarFragment.setupFragment(Uri.parse(User_16.getFullAvatarUrl(getActivity(), mUser.getAvatarUrl())), mUser.getGender(), this);
        // setGender also pushes the value into avatarFragment and stores it in tvGender's tag,
        // which getGender and isDataDirty read.
        setGender(mUser.getGender());

        birthdayFragment.setupFragment(mUser.getBirthday(), this);
        phoneFragment.setupFragment(mUser.getMobilePhone(), mUser.userPhoneConfirmed(), this);

        // Registered before the initial setStatus call, so that call, when it changes the checked
        // button, also sets the car block's visibility.
        rgStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                // Only the driver option shows the car block; GONE also removes its space from the
                // layout.
                int visibility = (id == R.id.rbDriver) ? View.VISIBLE : View.GONE;

                llCarInfoBlock.setVisibility(visibility);
                vCarBlockDivider.setVisibility(visibility);

                redrawBtnSave();
            }
        });

        // The user starts as a driver when a brand id other than -1 was loaded into tvCarType's
        // tag.
        setStatus(getFieldCarType() != -1);
        // Model, year and experience follow the car type field's validity, so an empty brand
        // disables them.
        tvCarType.addStateChangedListener(new StateChangedListener()
        {
            @Override public void onValidStateChanged(boolean isValidState)
            {
                for (TextView carInfoView : Arrays.asList(tvCarYear, etCarModel, etCarExp))
                {
                    carInfoView.setEnabled(isValidState);
                }
            }
        });

        // A text change in any of these views re-evaluates Save; the child fragments report their
        // changes through the listener methods at the end instead.
        for (TextView validatedView : Arrays.asList(tvGender,
                                                    etName,
                                                    tvCarType,
                                                    etCarModel,
                                                    tvCarYear,
                                                    etCarExp,
                                                    etAbout))
        {
            validatedView.addTextChangedListener(new SimpleTextWatcher()
            {
                @Override public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    redrawBtnSave();
                }
            });
        }

        // Returning true consumes every touch, so the view never takes focus or the keyboard; only
        // the finger lift opens the picker. The brand and year fields below work the same way.
        tvGender.setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    hideKeyboard();
                    showGenderDialog();
                }
                return true;
            }
        });

        tvCarType.setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    hideKeyboard();
                    showCarAlertDialog();
                }
                return true;
            }
        });

        tvCarYear.setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    hideKeyboard();
                    showCarYearPicker();
                }
                return true;
            }
        });

        // Editor actions chain the form: the name's action opens the birthday dialog, closing it
        // focuses the phone, the phone's action opens the brand list, closing that focuses the
        // model, the model's action opens the year picker, and closing that focuses experience.
        final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
        {
            @Override public void onDismiss(DialogInterface dialog)
            {
                phoneFragment.requestFocus();
            }
        };

        birthdayFragment.setOnDismissListener(onDismissListener);

        etName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The id check limits the jump to the name field itself; returning true marks the
                // action handled in every case.
                if (v.getId() == R.id.prof_edit_id_et_names)
                {
                    birthdayFragment.showBirthdayDialog();
                }

                return true;
            }
        });

        phoneFragment.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (v.getId() == R.id.prof_edit_id_et_phone)
                {
                    showCarAlertDialog();
                }

                return true;
            }
        });

        etCarModel.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (v.getId() == R.id.prof_edit_id_et_car_model)
                {
                    showCarYearPicker();
                }

                return true;
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Checked again at click time, so a click still sends nothing if the form has
                // become clean or invalid since the last redraw.
                if (isDataDirty() && allDataPassValidation())
                {
                    runCommandOnSave();
                    hideKeyboard();
                }
            }
        });

        return view;
    }

    /**
     * Overridable save step; here it sends the profile update.
     */
    protected void runCommandOnSave()
    {
        runCmdProfileUpdate();
    }

    /**
     * Sets the three car-detail fields to one enabled state; the brand field itself stays enabled
     * so a brand can still be picked.
     */
    private void enableAuxCarFields(final boolean isEnabled)
    {
        FunList.newList(new TextView[]{etCarModel,
                                       tvCarYear,
                                       etCarExp})
               .foreach(new Proc<TextView>()
               {
                   @Override
                   public void call(TextView textView)
                   {
                       textView.setEnabled(isEnabled);
                   }
               });
    }

    /**
     * Each box's tag carries the social id sent on save: the stored id at first, the id returned
     * by the SharingHelper after an enable, and an empty string after a disable. getActivity()
     * must be a SharingEnabledActivity or the cast fails.
     */
    private void  setupSocialButtons(View view)
    {
        cbVK = (CheckBox) view.findViewById(R.id.cbVK) ;
        cbFB = (CheckBox) view.findViewById(R.id.cbFB);
        cbTW = (CheckBox) view.findViewById(R.id.cbTW);
        cbGPlus = (CheckBox) view.findViewById(R.id.cbGPlus);

        List<CheckBox> buttons = new ArrayList<CheckBox>();
        buttons.add(cbVK);
        buttons.add(cbFB);
        buttons.add(cbTW);
        buttons.add(cbGPlus);

        final SharingEnabledActivity activity = (SharingEnabledActivity) getActivity();

        for (final CheckBox cb : buttons)
        {
            final int sharingHelperType;
            final String socialId;

            if (cb == cbVK)
            {
                sharingHelperType = 1;
                socialId = mUser.getSocial1();
            } else if (cb == cbFB)
            {
                sharingHelperType = 2;
                socialId = mUser.getSocial2();
            } else if (cb == cbTW)
            {
                sharingHelperType = 3;
                socialId = mUser.getSocial3();
            } else if (cb == cbGPlus)
            {
                sharingHelperType = 4;
                socialId = mUser.getSocial4();
            } else
            {
                sharingHelperType = 0;
                socialId = null;
            }

            // Tag and checked state are set before the listener is attached, so this initial setup
            // fires no callback.
            cb.setTag(socialId);
            cb.setChecked(!TextUtils.isEmpty(socialId));

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, boolean checked)
                {
                    // State 1 means a toggle is already being handled, for example a box pressed
                    // while another waits for profile info; the change is undone with
                    // setChecked(!checked), which re-enters this listener at once with state 2.
                    if (mSocialButtonsState == 1)
                    {
                        mSocialButtonsState = 2;
                        compoundButton.setChecked(!checked);
                    } else if (mSocialButtonsState == 2)
                    {
                        // Absorbs the callback caused by a programmatic setChecked and returns to
                        // idle.
                        mSocialButtonsState = 0;
                    } else
                    {
                        mSocialButtonsState = 1;

                        final SharingHelper helper = activity.getSharingHelper(sharingHelperType);

                        if (checked)
                        {
                            // включаем кнопку (надо получить id профиля)
                            showProgress(true);
                            // State stays 1 until one of these callbacks runs, so toggling any box
                            // in the meantime is reverted.
                            helper.getProfileInfo(new SharingHelper.ShareListener()
                            {
                                @Override
                                public void onSuccess(Object result)
                                {
                                    showProgress(false);
                                    String socialId = (String) result;
                                    compoundButton.setTag(socialId);
                                    mSocialButtonsState = 0;

                                    Toast.makeText(getActivity(), getString(R.string.profile_edit_social_enabled, helper.getName()), Toast.LENGTH_LONG).show();
                                    redrawBtnSave();
                                }

                                @Override public void onError(final String errorMessage, boolean handled)
                                {
                                    showProgress(false);
                                    // State 2 is set before unchecking so the listener call caused
                                    // by setChecked(false) is absorbed rather than treated as a
                                    // user action.
                                    mSocialButtonsState = 2;
                                    compoundButton.setChecked(false);
                                }
                            });
                        } else
                        {
                            // выключаем кнопку
                            compoundButton.setTag("");
                            // The tag left here is an empty string, and isDataDirty compares with
                            // TextUtils.equals, which treats an empty string and null as
                            // different; turning a box on and off again when the stored id was
                            // null therefore still leaves the form dirty.
                            mSocialButtonsState = 0;

                            Toast.makeText(getActivity(), getString(R.string.profile_edit_social_disabled, helper.getName()), Toast.LENGTH_LONG).show();
                            redrawBtnSave();
                        }
                    }
                }
            });
        }
    }

    /**
     * The one place that enables Save; called by text watchers, the status radio group, the
     * pickers, the social boxes and the child fragment callbacks.
     */
    protected void redrawBtnSave()
    {
        btnSave.setEnabled(isDataDirty() && allDataPassValidation());
    }

    /**
     * Removes the three child fragments that onCreateView adds, since it creates new instances
     * each time; any exception from the transaction is ignored so view teardown goes on.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            fragmentTransaction
                    .remove(avatarFragment)
                    .remove(phoneFragment)
                    .remove(birthdayFragment)
                    .commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only the avatar fragment's request codes are forwarded to it; others are ignored.
        if ((requestCode == AvatarFragment.SELECT_PHOTO) || (requestCode == AvatarFragment.TAKE_PHOTO))
        {
            avatarFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void showCarYearPicker()
    {
        // tvCarYear's tag is -1 when no year is set; the third argument of initYearPicker is then
        // the current year, and otherwise the stored year.
        Integer selectedCarYear = (Integer) tvCarYear.getTag();

        YearPickerDialog yearPickerDialog = new YearPickerDialog(getActivity());
        yearPickerDialog.setYearSelectListener(this);

        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        if (selectedCarYear == -1)
        {
            yearPickerDialog.initYearPicker(currentYear, 1900, currentYear);
        }
        else
        {
            yearPickerDialog.initYearPicker(currentYear, 1900, selectedCarYear);
        }

        yearPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override public void onDismiss(DialogInterface dialog)
            {
                getBaseActivity().requestFocusAndShowKeyBoard(etCarExp);
            }
        });

        yearPickerDialog.show();
    }

    @Override
    public void onResume()
    {
        // The subscription, brand load and back-observer registration here are each undone in
        // onPause, which ties them to the resumed state.
        super.onResume();

        loadServiceTask(new Runnable()
        {
            @Override public void run()
            {
                subscribe(getFragmentTag());
            }
        });


        // Brands are requested again on every resume, and the result replaces carBrandList in
        // onResult.
        loadCars();

        if (getController() instanceof ISliding)
        {
            ((ISliding)getController()).addOnBackObserver(this);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unsubscribe(getFragmentTag());

        if (mLoadCarsTask != null)
        {
            mLoadCarsTask.cancel(true);
            mLoadCarsTask = null;
        }

        if (getController() instanceof ISliding)
        {
            ((ISliding)getController()).redrawNavigationOnUserChange();
            ((ISliding)getController()).removeOnBackObserver(this);
        }
    }

    /**
     * Called by YearPickerDialog with the chosen year, which ends up in tvCarYear's tag for
     * getFieldCarMade.
     */
    @Override
    public void onYearSet(int year)
    {
        setYear(year);
        redrawBtnSave();
    }

    /**
     * -1 means no year: the tag keeps -1 and the text is empty.
     */
    private void setYear(int year)
    {
        tvCarYear.setTag(year);
        tvCarYear.setText(year == -1 ? "" : String.valueOf(year));
    }

    /**
     * Returns true, consuming the back press, only when there are unsaved changes and the
     * confirmation dialog is shown; its positive button pops this fragment and drops the edits,
     * its negative button keeps the form. When clean it returns false so the back press proceeds
     * normally.
     */
    @Override
    public boolean onBackPressed()
    {
        boolean processed = true;

        if (isDataDirty())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.edit_profile_back_dialog_title);
            builder.setMessage(R.string.edit_profile_back_dialog_subtitle)
                    .setCancelable(true)
                    .setPositiveButton(R.string.edit_profile_back_dialog_pos_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            ((ISliding) getController()).popFragment();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.edit_profile_back_dialog_neg_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            processed = false;
        }

        return processed;
    }

    /**
     * Name, birthday and phone must always be valid; the car fields count only for drivers, who
     * also need a brand other than -1.
     */
    protected boolean allDataPassValidation()
    {
        return  etName.stateIsValid() &&
                birthdayFragment.isValidBirthday() &&
                phoneFragment.isPhoneValid() &&
               (!isDriver() || ((getFieldCarType() != -1) &&
                 etCarModel.stateIsValid() &&
                 tvCarYear.stateIsValid() &&
                 etCarExp.stateIsValid()));
    }

    /**
     * Compares every form value with mUser and its last car; any difference makes the form dirty.
     * Switching status counts on its own when isDriver differs from userHasCar, and the car fields
     * are compared only in driver mode. getFieldCarMade unboxes the year tag, which onCreateView
     * always sets.
     */
    public boolean isDataDirty()
    {
        UserCar_16 car = mUser.getLastUserCarOrDefault();
        boolean equal = (getFieldName().equals(mUser.getName()) &&
                         birthdayFragment.getBirthday() == mUser.getBirthday() &&
                         getGender().intValue() == mUser.getGender() &&
                         !phoneFragment.isPhoneChanged() &&
                         getFieldAbout().equals(Utils.getString(mUser.getAbout(), "")) && !avatarFragment.isAvatarChanged() &&
                         TextUtils.equals((String) cbVK.getTag(), mUser.getSocial1()) && TextUtils.equals((String) cbFB.getTag(), mUser.getSocial2()) &&
                         TextUtils.equals((String) cbTW.getTag(), mUser.getSocial3()) && TextUtils.equals((String) cbGPlus.getTag(), mUser.getSocial4())) &&
                         (isDriver() == mUser.userHasCar()) &&
                         (      !isDriver() ||
                                 (getFieldCarType()  == car.getBrandId()) &&
                                 getFieldCarModel().equals(car.getModelName()) &&
                                 getFieldCarMade().intValue() == car.getYear() &&
                                 getFieldCarExp().intValue() == mUser.getDrivingAge()
                         );

        return !equal;
    }

    private void setStatus(boolean isDriver)
    {
        rgStatus.check(isDriver ? R.id.rbDriver : R.id.rbPassenger);
    }

    protected boolean isDriver()
    {
        return rgStatus.getCheckedRadioButtonId() == R.id.rbDriver;
    }

    protected String getFieldAbout()
    {
        return etAbout.getText().toString();
    }

    private void setFieldAbout(String about)
    {
        etAbout.setText(about);
    }

    /**
     * Avatar argument: Base64 of the square bitmap for a new avatar, an empty string when the
     * avatar is being deleted, and null otherwise.
     */
    private void runCmdProfileUpdate()
    {
        String avatar = null;

        if (avatarFragment.isNewAvatar())
        {
            avatar = Utils.bitmapToBase64String(getActivity(), avatarFragment.getSquareBitmap());
        }
        else
        if (avatarFragment.isDeleteAvatar())
        {
            avatar = "";
        }

        int id =  mUser.getId() ;

        // For a passenger the car section is cleared first, which also sets experience to -1; the
        // command then carries -1 as experience and no car list, and onResult sees the -1 brand
        // and deletes any saved car.
        if (!isDriver())
        {
            setFieldCarType(null, -1);
        }

        List<UserCar_16> carMList = null;

        // A driver left on the -1 placeholder brand also sends no car list.
        if (isDriver() && (getFieldCarType() != -1))
        {
            // A copy of the last car of mUser, so mUser keeps the saved values until the server
            // answers.
            UserCar_16 car = new UserCar_16(mUser.getLastUserCarOrDefault());
            car.setBrandId(getFieldCarType());
            car.setYear(getFieldCarMade());
            car.setModelName(getFieldCarModel());

            carMList = new ArrayList<UserCar_16>();
            carMList.add(car);
        }

        // Progress stays visible until onResult hides it; the command is queued under this
        // fragment's tag, the same tag onResume subscribes to.
        showProgress(true);
        addTask(this, getFragmentTag(),
                      new UpdateUserProfileCommand(getBaseActivity(),
                                                   LoginInfoDAO.getToken(),
                                                   id,
                                                   phoneFragment.getPhone(),
                                                   getFieldName(),
                                                   birthdayFragment.getBirthday(),
                                                   getGender(),
                                                   avatar,
                                                   null,
                                                   carMList,
                                                   getFieldCarExp(),
                                                   getFieldAbout(),
                                                   (String) cbVK.getTag(),
                                                   (String) cbFB.getTag(),
                                                   (String) cbTW.getTag(),
                                                   (String) cbGPlus.getTag(),
                                                   null));
    }

    /**
     * handleError returns true when it dealt with a failure; only results it did not handle are
     * dispatched by command type. Progress is hidden after every result, handled or not.
     */
    @Override
    public void onResult(SuperCommand sc, boolean result)
    {
        ServerSuperCommand ssc = (ServerSuperCommand) sc;
        BaseResponse2 response = ssc.getBaseResponse2();

        if (!handleError(sc, result, dialogModel()))
        {
            if (sc instanceof UpdateUserProfileCommand)
            {
                UserResponse ur = (UserResponse)response;
                Integer carIdToDelete = mUser.getLastUserCarOrDefault().getId();

                // A saved car whose brand is now -1 must be deleted: the delete is queued and the
                // returned user is kept in memory only, while saving and going home wait for the
                // delete result. Otherwise the returned user is stored locally and the screen
                // closes at once.
                if ((carIdToDelete != null) && (getFieldCarType() == -1))
                {
                    addTask(this, getFragmentTag(), new DeleteUserCarCommand(getBaseActivity(),
                                                                             LoginInfoDAO.getToken(),
                                                                             carIdToDelete));

                    mUser = ur.getUser();
                }
                else
                {
                    mUser = ur.getUser();
                    UserDAO_16.createOrUpdateUser(mUser, User_16.UserModel.PROFILE_MODEL);
                    ((ISliding) getController()).onClickHome(this);
                }

            }
            else if (sc instanceof GetCarBrandListCommand)
            {
                CarBrandListResponse2 cblr = (CarBrandListResponse2)response;
                FunList<CarBrand_16> list = FunList.newList(cblr.getCarBrands());

                // Sorted by CarBrand_16's natural order before the placeholder goes in front, so
                // index 0 of the dialog is always the not-set entry.
                Collections.sort(list);
                addEmptyCar(list);
                carBrandList = list;
            }
            else if (sc instanceof  DeleteUserCarCommand)
            {
                // getIdTag gives the deleted car's id; the car is dropped from mUser and from the
                // local car table before mUser is saved, so the stored profile no longer lists it.
                DeleteUserCarCommand command = (DeleteUserCarCommand)sc;
                mUser.removeUserCar(command.getIdTag());
                UserCarDAO_16.deleteCarById(command.getIdTag());
                UserDAO_16.createOrUpdateUser(mUser, User_16.UserModel.PROFILE_MODEL);
                ((ISliding) getController()).onClickHome(this);
            }
        }

        showProgress(false);
    }

    /**
     * Removes any brand already carrying id -1 and inserts one placeholder with id -1 at index 0;
     * picking it in the dialog clears the car fields.
     */
    private void addEmptyCar(FunList<CarBrand_16> carMList)
    {
        carMList.removeMutable(new Func1<CarBrand_16, Boolean>()
            {
                @Override
                public Boolean call(CarBrand_16 carMake)
                {
                    return carMake.getId() == -1;
                }
            });

        carMList.add(0, new CarBrand_16(-1, getString(R.string.profile_edit_car_make_list_make_not_setted)));
    }

    protected String getFieldName()
    {
        return Utils.getString(etName.getText(), "");
    }

    private void setFieldName(String name)
    {
        etName.setText(name);
    }

    protected String getFieldCarModel()
    {
        return etCarModel.getText().toString();
    }

    private void setFieldCarModel(String model)
    {
        etCarModel.setText(Utils.getString(model, ""));
    }

    /**
     * Returns -1 for an empty or non-numeric field, matching the -1 that setFieldCarExp shows as
     * empty: "12" gives 12, "" gives -1.
     */
    protected Integer getFieldCarExp()
    {
        String ftext = etCarExp.getText().toString();

        Integer result = -1;
        try
        {
            result =  Integer.valueOf(ftext);
        } catch (NumberFormatException e)
        {
        }

        return result;
    }

    private void setFieldCarExp(Integer exp)
    {
        etCarExp.setText(-1 == exp ? "" : exp.toString());
    }

    /**
     * The year lives in the tag, not the text; -1 when unset.
     */
    protected Integer getFieldCarMade()
    {
        return (Integer)tvCarYear.getTag();
    }

    private void setFieldCarMade(Integer year)
    {
        tvCarYear.setTag(year);
        tvCarYear.setText(year == -1 ? "" : String.valueOf(year));
    }

    /**
     * A missing tag counts as -1, the same as the placeholder brand.
     */
    protected int getFieldCarType()
    {
        Integer val = (Integer) tvCarType.getTag();
        return val == null ? -1 : val;
    }

    /**
     * An id of -1 resets the whole car section: brand text, model, year and experience are cleared
     * and the detail fields disabled. Any other id stores the id as the tag and the brand name as
     * the text, and enables the detail fields.
     */
    private void setFieldCarType(String textValue, int textTag)
    {
        if (textTag == -1)
        {
            tvCarType.setText("");
            tvCarType.setTag(-1);
            etCarModel.setEnabled(false);
            setFieldCarModel("");
            setFieldCarMade(-1);
            setFieldCarExp(-1);
            enableAuxCarFields(false);
        }
        else
        {
            tvCarType.setTag(textTag);
            tvCarType.setText(textValue);
            enableAuxCarFields(true);
        }
    }

    /**
     * 0 and 1 select their short labels; any other value, including -1 from the gender dialog,
     * selects the third label. The raw value stays in the tag for getGender.
     */
    private void setGender(int gender)
    {
        tvGender.setTag(gender);
        int res;

        switch (gender)
        {
            case 0:
                res = R.string.profile_edit_gender_male_short;
                break;
            case 1:
                res = R.string.profile_edit_gender_female_short;
                break;
            default:
                res = R.string.profile_edit_gender_alien_short;
        }

        tvGender.setText(res);
        avatarFragment.setGender(gender);
    }

    protected Integer getGender()
    {
        return (Integer) tvGender.getTag();
    }

    private void loadCars()
    {
        // Progress turned on here is hidden in onResult when the brand list arrives.
        showProgress(true);

        addTask(this,
                getFragmentTag(),
                new GetCarBrandListCommand(getBaseActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The home button goes through the activity's back handling, the same path as a hardware back
     * press; unknown items fall to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                getBaseActivity().onBackPressed();
                break;

            case R.id.ab_delete:
                confirmProfileDeletion();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void showCarAlertDialog()
    {
        Integer selectedCarType = getFieldCarType();

        // Dialog positions match carBrandList indexes, because carNames is mapped from it in
        // order; the click handler reads the brand back by index.
        String[] carNames = carBrandList
                .map(new Func1<CarBrand_16, String>()
                {
                    @Override
                    public String call(CarBrand_16 carMake)
                    {
                        return carMake.getName();
                    }
                })
                .toArray(new String[]{});

        // An empty list, before the brand result has arrived, shows a toast instead of a dialog.
        if (!carBrandList.isEmpty())
        {
            SimpleListDialog listDialog = SimpleListDialog.newInstance(getString(R.string.profile_edit_car_make_list_title),
                                                                       carNames,
                                                                       new SimpleListDialog.SimpleListDialogListener()
                                                                       {
                                                                           @Override
                                                                           public void onItemClicked(DialogFragment dialogFragment,
                                                                                                     int item,
                                                                                                     String valule)
                                                                           {
                                                                               CarBrand_16 carMake = carBrandList.get(item);
                                                                               setFieldCarType(carMake.getName(), carMake.getId());
                                                                               // Picking a real brand switches the status to
                                                                               // driver, and picking the -1 placeholder switches it
                                                                               // to passenger.
                                                                               setStatus(getFieldCarType() != -1);

                                                                               redrawBtnSave();
                                                                               dialogFragment.dismiss();
                                                                           }

                                                                           @Override public void onDismiss(DialogFragment dialogFragment)
                                                                           {
                                                                               getBaseActivity().requestFocusAndShowKeyBoard(etCarModel);
                                                                           }
                                                                       });

            // Preselects the current brand; when its id is not in the list, no selection is set.
            int len = carBrandList.size();
            for(int i=0;  i < len; i++)
            {
                if (carBrandList.get(i).getId() == selectedCarType)
                {
                    listDialog.setSelection(i);
                    break;
                }
            }

            showDialog(listDialog);
        }
        else
        {
            Toast.makeText(getActivity(), R.string.empty_cities_list, Toast.LENGTH_SHORT).show();
        }
    }

    public void showGenderDialog()
    {
        // Items map to gender values 0, 1 and -1, and the preselection below maps back, with any
        // value but 0 or 1 selecting the third item. No explicit redraw is needed: setGender sets
        // tvGender's text, and its text watcher redraws Save.
        SimpleListDialog listDialog = SimpleListDialog.newInstance(getString(R.string.profile_edit_gender_list_title),
                          new String[]{
                              getString(R.string.profile_edit_gender_male),
                              getString(R.string.profile_edit_gender_female),
                              getString(R.string.profile_edit_gender_alien)
                          },

                          new SimpleListDialog.SimpleListDialogListener()
                          {
                              @Override
                              public void onItemClicked(DialogFragment dialogFragment, int item, String valule)
                              {
                                  int gender;

                                  switch (item)
                                  {
                                      case 0:
                                          gender = 0;
                                          break;
                                      case 1:
                                          gender = 1;
                                          break;
                                      default:
                                          gender = -1;
                                  }

                                  setGender(gender);
                                  dialogFragment.dismiss();
                              }
                          });

        int idx;
        switch (getGender())
        {
            case 0:
                idx = 0;
                break;
            case 1:
                idx = 1;
                break;
            default:
                idx = 2;
        }

        listDialog.setSelection(idx);

        showDialog(listDialog);
    }

    private void confirmProfileDeletion()
    {
        showDialog(SimpleYesNoDialog.newInstance(getString(R.string.edit_profile_delete_title),
                   getString(R.string.dialogs_confirm_profile_deletion, mUser.getName()),
                   new Base2ButtonDialogFragment.SimpleButtonsDialogListener()
                   {
                       @Override
                       public void onButtonOnePressed(DialogFragment dialogFragment)
                       {
                           dialogFragment.dismiss();
                       }
                   }
                  ));
    }

    /**
     * Child fragment callbacks: avatar, phone and birthday edits re-evaluate Save just as the text
     * fields do.
     */
    @Override
    public void onAvatarChanged() {
        redrawBtnSave();
    }

    @Override
    public void onPhoneChanged(String phone) {
        redrawBtnSave();
    }

    /**
     * SMS confirmation is stored at once, without the Save button, by marking mUser activated and
     * writing it to the local profile store.
     */
    @Override
    public void onSmsConfirmed(String phone, String code) {
        mUser.setSmsActivated(true);
        UserDAO_16.createOrUpdateUser(mUser, User_16.UserModel.PROFILE_MODEL);
    }

    @Override
    public void onBirthdayChanged(long bDay)
    {
        redrawBtnSave();
    }
}
