/*
 * Profile editing screen. newInstance packs a user's fields into the fragment arguments, onCreate
 * copies them into the def* baseline fields, and onCreateView fills the views from that baseline
 * and wires each field to a chooser dialog. Every edit goes through mChangesListener, which
 * compares the view values with the baseline through userChanged and enables saving only when
 * something differs. Saving turns the avatar choice into a payload, may delete the old car first,
 * then sends the profile update and stores the returned user in the session. Back presses with
 * unsaved changes ask for confirmation.
 */
package com.obsaria.poputchik.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.PPreferences;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.carbrand.CarBrandListResponse;
import com.obsaria.poputchik.api.carbrand.GetCarBrandListRequest;
import com.obsaria.poputchik.api.user.DeleteUserCarRequest;
import com.obsaria.poputchik.api.user.UpdateUserProfileRequest;
import com.obsaria.poputchik.model.CarBrand;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.model.UserCar;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.dialogs.DatePickerDialog;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.dialogs.NumberPickerDialog;
import com.obsaria.poputchik.ui.dialogs.ProgressDialog;
import com.obsaria.poputchik.ui.dialogs.SimpleListDialog;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.ui.views.GenderView;
import com.obsaria.poputchik.ui.views.UserStatusView;
import com.obsaria.poputchik.ui.views.validatedTextViews.ChangesNotifier;
import com.obsaria.poputchik.utils.H;
import com.obsaria.poputchik.utils.JSONPair;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.fun.Func1;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements the back-press hook so the hosting activity can ask this screen whether it consumed a
 * back press; see onBackPressed for when it does.
 */
public class ProfileEditFragment extends NavigationFragment implements NavigationActivity.OnBackPressedListener {

    /**
     * Target longest side, in pixels, for the avatar decode in getSquareBitmap. It sets the
     * subsampling factor: a 3000-pixel longest side gives scale 275/3000 ≈ 0.092 and a requested
     * inSampleSize of 10.
     */
    private static final float MAX_SIDE = 275;
    private static final int CACHE_KEY_IMPORT_FRIENDS = 111;
    private static final int CACHE_KEY_LINK_NETWORK = 222;

    public static final String ARG_AVATAR_PATH = "avatar";
    public static final String ARG_USER_ID = "id";
    public static final String ARG_NAME = "name";
    public static final String ARG_GENDER = "gender";
    public static final String ARG_BIRTHDAY = "birthday";
    public static final String ARG_USER_IS_DRIVER = "status";
    public static final String ARG_USER_CAR = "car";
    public static final String ARG_DRIVING_AGE = "driving_age";
    public static final String ARG_ABOUT = "about";
    /**
     * Holds the Uri of the file the camera is asked to write to. It is put into the arguments just
     * before the camera starts, read back in onActivityResult and onCreateView, and removed when
     * the shot is cancelled.
     */
    public static final String ARG_TAKEN_PHOTO = "taken_photo";


    // Activity request codes and request cache keys
    public static final int SELECT_PHOTO = 100;
    public static final int TAKE_PHOTO = 200;
    /**
     * Each KEY_* value goes through getOrCreateCacheKey for its own request: profile update, car
     * brand list and car deletion.
     */
    public static final int KEY_UPDATE_USER = 9010;
    public static final int KEY_GET_CARS = 9020;
    public static final int KEY_DELETE_USER_CAR = 9030;

    /**
     * View references bound in onCreateView. The change check, save and back handlers read the
     * current form state straight from these views, not from separate fields.
     */
    private Button btnSave;
    private AvatarView mAvatarView;
    private EditText mNameView, mAboutView;
    private GenderView mGenderView;
    private TextView mBirthdayView;
    private UserStatusView mUserStatusView;

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.profile_edit_screen_title);
    }

    /**
     * Snapshots the user as it is when the screen opens. The car stored is getLastUserCarOrDefault
     * and the driver flag comes from userHasCar, so the screen edits at most one car.
     */
    public static ProfileEditFragment newInstance(User user) {
        ProfileEditFragment fr = new ProfileEditFragment();
        fr.putArg(ARG_AVATAR_PATH, user.getAvatarUrl())
                .putArg(ARG_USER_ID, user.getId())
                .putArg(ARG_NAME, user.getName())
                .putArg(ARG_GENDER, user.getGender())
                .putArg(ARG_BIRTHDAY, user.getBirthday())
                .putArg(ARG_USER_IS_DRIVER, user.userHasCar())
                .putArg(ARG_USER_CAR, user.getLastUserCarOrDefault())
                .putArg(ARG_DRIVING_AGE, user.getDrivingAge())
                .putArg(ARG_ABOUT, user.getAbout());
        return fr;
    }


    /**
     * Baseline values from the arguments, set once in onCreate and never updated afterwards.
     * userChanged measures edits against these values, and onSaveClick uses defIsDriver and defCar
     * to decide whether the old car must be deleted.
     */
    private String defAvatar, defName, defAbout;
    private int defGender, defDrivingAge;
    private long defBirthday;
    private boolean defIsDriver;
    private UserCar defCar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to "" for the name, -1 for gender, birthday and driving age,
        // and false for the driver flag. Avatar, car and about get no default here.
        defAvatar = getArg(ARG_AVATAR_PATH, String.class);
        defName = getArg(ARG_NAME, String.class, "");
        defGender = getArg(ARG_GENDER, Integer.class, -1);
        defBirthday = getArg(ARG_BIRTHDAY, Long.class, -1l);
        defIsDriver = getArg(ARG_USER_IS_DRIVER, Boolean.class, false);
        defCar = getArg(ARG_USER_CAR, UserCar.class);
        defDrivingAge = getArg(ARG_DRIVING_AGE, Integer.class, -1);
        defAbout = getArg(ARG_ABOUT, String.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lt_edit_profile, container, false);
        mAvatarView = (AvatarView)v.findViewById(R.id.avatar);
        mNameView = (EditText)v.findViewById(R.id.user_name);
        mGenderView = (GenderView) v.findViewById(R.id.gender);
        mBirthdayView = (TextView)v.findViewById(R.id.birthdat);
        mUserStatusView = (UserStatusView)v.findViewById(R.id.user_status);
        mAboutView = (EditText) v.findViewById(R.id.about);
        btnSave = (Button)v.findViewById(R.id.btnSave);

        // A stored camera Uri means a shot was started before this view was built, for example
        // when the view is rebuilt after the camera returns. That photo is then shown and counted
        // as an avatar edit instead of the saved avatar.
        if(hasArg(ARG_TAKEN_PHOTO)) {
            mAvatarView.loadExternalUserAvatar(getArg(ARG_TAKEN_PHOTO, Uri.class), defGender, true);
            mAvatarEditAction = LastAvatarEditAction.EDIT;
        }else {
            mAvatarView.loadInternalUserAvatar(defAvatar, defGender);
        }
        mNameView.setText(defName);
        mGenderView.setGender(defGender);

        // The birthday view keeps the real value in its tag as epoch milliseconds, with -1 meaning
        // unset; the text is only derived from it. Every reader casts the tag to Long, so it must
        // always hold a Long.
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
        mBirthdayView.setTag(defBirthday);
        mBirthdayView.setText(defBirthday == -1 ? "" : format.format(defBirthday));

        mUserStatusView.setCar(new UserCar(defCar));
        mUserStatusView.setIsDriver(defIsDriver);
        mUserStatusView.setDrivingAge(defDrivingAge);
        mAboutView.setText(defAbout);

        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarChoseDialog(mAvatarView);
            }
        });
        mGenderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are 0 and 1 for the two genders and -1 for the third entry. -1 is also the
                // default when no gender was passed, so an unset gender opens with that third
                // entry selected.
                final SimpleListDialog.ChooseList list = new SimpleListDialog.ChooseList(new JSONPair<>(0, getString(R.string.profile_edit_gender_male)), new JSONPair<>(1, getString(R.string.profile_edit_gender_female)),
                        new JSONPair<>(-1, getString(R.string.profile_edit_gender_alien)));
                SimpleListDialog.newInstance(getActivity(), getString(R.string.profile_edit_gender_list_title), list, list.getClass())
                        .setListener(new SimpleListDialog.SimpleListDialogListener<JSONPair<Integer, String>>() {
                            @Override
                            public void onItemClicked(DialogFragment dialogFragment, int item, JSONPair<Integer, String> pair) {
                                mGenderView.setGender(pair.first);
                                dialogFragment.dismiss();
                            }
                        }).select(new Func1<JSONPair<Integer, String>, Boolean>() {
                    @Override
                    public Boolean call(JSONPair<Integer, String> o) {
                        return o.first == mGenderView.getGender();
                    }
                }).setButtons(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only index 2 is handled here; this listener treats it as the single
                        // cancel button passed after it.
                        switch (which) {
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                }, SimpleListDialog.getCancelBtn(getActivity()))
                        .show(getChildFragmentManager());
            }
        });
        mBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The newest selectable birthday is today minus 14 years. The current tag value is
                // the starting date, so an existing birthday opens on itself.
                Calendar max= Calendar.getInstance();
                max.add(Calendar.YEAR, -14);
                DatePickerDialog.newInstance(getActivity(), getString(R.string.dialogs_birthday), (Long)mBirthdayView.getTag(), max.getTimeInMillis(), -1)
                        .setDateChangeListener(new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Each scroll of the picker writes straight into the tag and text,
                                // so the birthday changes before OK is pressed. That is why the
                                // cancel listener below must put the old value back.
                                Calendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                                SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
                                mBirthdayView.setTag(date.getTimeInMillis());
                                mBirthdayView.setText(format.format(date.getTimeInMillis()));
                            }
                        })
                        .setButtons(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 1 (OK) only dismisses, because the date was already
                                // applied live. Index 5 (clear) resets the tag to -1, which
                                // onSaveClick later sends as a null birthday.
                                switch (which) {
                                    case 1:
                                        dialog.dismiss();
                                        break;
                                    case 5:
                                        mBirthdayView.setTag(-1l);
                                        mBirthdayView.setText("");
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }, MessageDialog.getClearBtn(getActivity()), MessageDialog.getOkBtn(getActivity()))
                        .setListener(new PBaseDialogFragment.SimpleDialogListener() {
                            // Captured once when this listener object is built, which happens as
                            // the dialog opens, before any live change. Example: opened on 1 March
                            // of some year, scrolled two years on, then cancelled: the tag and
                            // text return to the 1 March value.
                            long defVal = (Long) mBirthdayView.getTag();
                            @Override
                            public void onCancel(DialogFragment dialogFragment) {
                                SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
                                mBirthdayView.setTag(defVal);
                                mBirthdayView.setText(defVal == -1 ? "" : format.format(defVal));
                            }
                        })
                        .show(getChildFragmentManager());
            }
        });
        mUserStatusView.setOnCarTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand list is fetched once and cached in brands. On success a fake brand is
                // put at index 0 before caching. On failure the list stays empty, so the next tap
                // tries the request again.
                if (brands.isEmpty()) {
                    final ProgressDialog progressDialog = ProgressDialog.newInstance();
                    progressDialog.show(getChildFragmentManager());
                    executeOrContinueRequestNoCache(new GetCarBrandListRequest(), getOrCreateCacheKey(KEY_GET_CARS),
                            new PToastedRequestListener<CarBrandListResponse>(ProfileEditFragment.this) {
                                @Override
                                public void onSuccess(CarBrandListResponse response) {
                                    progressDialog.dismiss();
                                    // Index 0 is the fake brand. Picking it in
                                    // showCarBrandsChooseDialog switches the driver flag off.
                                    response.add(0, CarBrand.getFakeBrand(getActivity()));
                                    brands = response;
                                    showCarBrandsChooseDialog(response, mUserStatusView);
                                }

                                @Override
                                public void onFailure(PResponse responseBase) {
                                    super.onFailure(responseBase);
                                    progressDialog.dismiss();
                                }
                            });
                } else {
                    showCarBrandsChooseDialog(brands, mUserStatusView);
                }
            }
        });
        mUserStatusView.setOnCarYearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year range runs from 25 years before the current year up to the current
                // year. An unset car year (-1) opens the picker on the current year.
                Calendar calendar = Calendar.getInstance();
                int cur = mUserStatusView.getCarYear();
                int max = calendar.get(Calendar.YEAR);
                int min = max - 25;
                NumberPickerDialog dialog =
                        NumberPickerDialog.newInstance(getActivity(), getString(R.string.profile_edit_screen_car_year_chooser_dlg_title), max, min, cur == -1 ? max : cur)
                                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                    @Override
                                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                        mUserStatusView.setCarYear(newVal);
                                    }
                                });
                // Scrolling already writes each value into the status view. Index 1 (OK) applies
                // the picker value again and dismisses; index 5 (clear) sets the year to -1.
                dialog.setButtons(dialog.new NumberPickerInterface() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 1:
                                        mUserStatusView.setCarYear(getPickerValue());
                                        dialog.dismiss();
                                        break;
                                    case 5:
                                        mUserStatusView.setCarYear(-1);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }, NumberPickerDialog.getClearBtn(getActivity()), NumberPickerDialog.getOkBtn(getActivity()))
                        .setListener(new PBaseDialogFragment.SimpleDialogListener() {
                            // Year shown when the dialog opens, captured before any scrolling, so
                            // cancelling undoes the live changes.
                            int defVal = mUserStatusView.getCarYear();

                            @Override
                            public void onCancel(DialogFragment dialogFragment) {
                                super.onCancel(dialogFragment);
                                mUserStatusView.setCarYear(defVal);
                            }
                        })
                        .show(getChildFragmentManager());
            }
        });

        // The four text fields and the status view all report to the same listener. Any keystroke,
        // pick or state change re-runs the full comparison, so no per-field dirty flags are kept.
        for (TextView field: Arrays.asList(mNameView, mGenderView, mBirthdayView, mAboutView)) {
            field.addTextChangedListener(mChangesListener);
        }
        mUserStatusView.addChangesWatcher(mChangesListener);
        mUserStatusView.addStateChangedListener(mChangesListener);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
        // Sets the save button's state before any user input. With an unchanged baseline the
        // button starts disabled, unless a stored camera photo already set the avatar action to
        // EDIT.
        mChangesListener.notifyChanges();
        return v;
    }

    /**
     * Brand list shared between taps; empty means not loaded yet, and it includes the fake brand
     * once loaded.
     */
    private List<CarBrand> brands = new ArrayList<>();

    /**
     * Picking a brand replaces the car with a new UserCar built from that brand, so year and other
     * car details reset. The fake brand also clears the driver flag. Index 2 calls cancel rather
     * than dismiss, so cancel listeners of the dialog run.
     */
    private void showCarBrandsChooseDialog(final List<CarBrand> brands, final UserStatusView statusView) {
        SimpleListDialog.newInstance(getActivity(), getString(R.string.profile_edit_screen_car_type_title), brands, brands.getClass())
                .setListener(new SimpleListDialog.SimpleListDialogListener<CarBrand>() {
                    @Override
                    public void onItemClicked(DialogFragment dialogFragment, int item, CarBrand brand) {
                        statusView.setCar(new UserCar(brand));
                        if (brand.isFake())
                            statusView.setIsDriver(false);
                        dialogFragment.dismiss();
                    }
                })
                .setButtons(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 2:
                                dialog.cancel();
                                break;
                        }
                    }
                }, SimpleListDialog.getCancelBtn(getActivity())).show(getChildFragmentManager());
    }

    /**
     * Reads the whole form again at click time instead of trusting the last change check. userID
     * falls back to -1 when the argument is missing.
     */
    private void onSaveClick() {
        final String userName = mNameView.getText().toString();
        final int  userID = getArg(ARG_USER_ID, Integer.class, -1);
        final int gender = mGenderView.getGender();
        final long birthday = (Long) mBirthdayView.getTag();
        final boolean isDriver = mUserStatusView.isDriver();
        final UserCar car = mUserStatusView.getCar();
        final int drivingAve = mUserStatusView.getDrivingAge();
        final String about = mAboutView.getText().toString();
        String base64 = null;
        // The avatar payload has three states: null leaves the avatar alone, "" removes it, and a
        // Base64 string replaces it. A replacement that fails to decode shows a toast and aborts
        // the save before any request is sent.
        if(mAvatarEditAction == LastAvatarEditAction.NO_CHANGES)
            base64 = null;
        else if(mAvatarEditAction == LastAvatarEditAction.DELETE)
            base64 = "";
        else {
                Bitmap avatar = getSquareBitmap(mAvatarView.getAvatarUrl());
                if (avatar == null) {
                    Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
                    return;
                }
                base64 = Utils.bitmapToBase64String(getActivity(), avatar);
        }
        final String userAvatar = base64;

        // A driver turning into a passenger has the old car deleted first. The profile is saved
        // only from that request's onSuccess, so if the deletion fails nothing else is sent.
        if (defIsDriver && !isDriver) {
            executeOrContinueRequestNoCache(new DeleteUserCarRequest(defCar.getId()), getOrCreateCacheKey(KEY_DELETE_USER_CAR),
                    new PToastedRequestListener<PObjectResponse>(this) {
                        @Override
                        public void onSuccess(PObjectResponse response) {
                            saveUser(userID, userAvatar, userName, birthday, gender, isDriver, car, drivingAve, about);
                        }
                    });
        } else {
            saveUser(userID, userAvatar, userName, birthday, gender, isDriver, car, drivingAve, about);
        }
    }

    /**
     * Builds the update request: an unset birthday (-1) is sent as null, and the car list is sent
     * only for a driver, as a single-car list. The final handler writes the response into the
     * session, persists it and leaves the screen.
     */
    private void saveUser(int userID, String userAvatar, String userName, long birthday, int gender, final boolean isDriver, final UserCar car,
                          int drivingAve, String about) {
        executeOrContinueRequestNoCache(new UpdateUserProfileRequest(userID, null, userName, birthday == -1 ? null : birthday,
                        gender, userAvatar, null, isDriver ? Arrays.asList(car) : null, drivingAve, about), getOrCreateCacheKey(KEY_UPDATE_USER),
                new PToastedRequestListener<User>(this) {
                    @Override
                    public void onSuccess(User response) {
                        // A fake brand or a passenger's (deleted) car is never written into the
                        // returned user. Otherwise the local car replaces the car list from the
                        // response before the session is stored and the screen is popped.
                        if(isDriver && !car.isFake())
                            response.setUserCars(Arrays.asList(car));
                        PSessionInfo.getInstance().setCurrentUser(response);
                        PSessionInfo.getInstance().save(PPreferences.getInstance());
                        popFragment();
                    }
                });
    }

    /**
     * Last avatar action chosen on this screen. EDIT is set when a photo loads and DELETE when the
     * avatar is removed. No code in this class sets it back to NO_CHANGES, so after any avatar
     * action the form always counts as changed.
     */
    private LastAvatarEditAction mAvatarEditAction = LastAvatarEditAction.NO_CHANGES;

    /**
     * Called by every watched field and after each avatar change. Saving needs both a difference
     * from the baseline and a valid state reported by the status view; a valid form with no
     * changes keeps the button disabled.
     */
    private ChangesNotifier mChangesListener = new ChangesNotifier() {
        @Override
        public void notifyChanges() {
            String userName = mNameView.getText().toString();
            final int gender = mGenderView.getGender();
            final long birthday = (Long) mBirthdayView.getTag();
            final boolean isDriver = mUserStatusView.isDriver();
            final UserCar car = mUserStatusView.getCar();
            final int drivingAve = mUserStatusView.getDrivingAge();
            String about = mAboutView.getText().toString();
            boolean changes = userChanged(mAvatarEditAction, userName, gender, birthday, isDriver, car, drivingAve, about);
            btnSave.setEnabled(changes && mUserStatusView.stateIsValid());
        }
    };

    /**
     * Compares one field at a time against the baseline. Because && binds tighter than ||, a
     * driver counts as changed by the car only if the car is not fake and the car or the driving
     * age differs. A passenger counts as changed if they were a driver. Example: a former driver
     * picks the fake brand, the driver flag drops, so defIsDriver makes the result true.
     */
    private boolean userChanged(LastAvatarEditAction avatarEditAction, String userName, int gender, long birthday, final boolean isDriver, final UserCar car,
                                int drivingAve, String about) {
        boolean is = avatarEditAction != LastAvatarEditAction.NO_CHANGES || !TextUtils.equals(defName, userName) || defGender != gender || defBirthday != birthday;
        if(isDriver)
            is = is || !car.isFake() && (!UserCar.equals(defCar, car) || defDrivingAge != drivingAve);
        else
            is = is || defIsDriver;
        is = is || !TextUtils.equals(defAbout, about);
        return is;
    }

    /**
     * Returns true, meaning the press is consumed, only when there are unsaved changes and the
     * confirmation dialog is shown. Otherwise it returns false so the host handles the back press
     * normally.
     */
    @Override
    public boolean onBackPressed() {
        String userName = mNameView.getText().toString();
        final int gender = mGenderView.getGender();
        final long birthday = (Long) mBirthdayView.getTag();
        final boolean isDriver = mUserStatusView.isDriver();
        final UserCar car = mUserStatusView.getCar();
        final int drivingAve = mUserStatusView.getDrivingAge();
        String about = mAboutView.getText().toString();
        boolean handled;
        if (userChanged(mAvatarEditAction, userName, gender, birthday, isDriver, car, drivingAve, about)) {
            MessageDialog.newInstance(getString(R.string.edit_profile_back_dialog_title), getString(R.string.edit_profile_back_dialog_subtitle))
                    .setButtons(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 1 (OK) leaves the screen and discards the edits; index 2
                            // (cancel) just closes the dialog and keeps editing.
                            switch (which) {
                                case 1:
                                    popFragment();
                                    break;
                                case 2:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }, MessageDialog.getCancelBtn(getActivity()), MessageDialog.getOkBtn(getActivity()))
                    .show(getChildFragmentManager());
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    private void showAvatarChoseDialog(final AvatarView viewAvatar) {
        SimpleListDialog.ChooseList choices;
        // Choice keys: 1 camera, 2 gallery, 5 delete, 3 cancel. Delete is offered only while the
        // view shows an avatar. The keys, not list positions, drive the switch below, so they must
        // stay in step with it.
        if (viewAvatar.hasAvatar())
            choices = new SimpleListDialog.ChooseList(new JSONPair<>(1, getString(R.string.profile_edit_screen_photo_dlg_take_picture)),
                    new JSONPair<>(2, getString(R.string.profile_edit_screen_photo_dlg_choose_from_gallery)),
                    new JSONPair<>(5, getString(R.string.profile_edit_screen_photo_dlg_delete_avatar)),
                    new JSONPair<>(3, getString(R.string.common_cancel)));
        else
            choices = new SimpleListDialog.ChooseList(new JSONPair<>(1, getString(R.string.profile_edit_screen_photo_dlg_take_picture)),
                    new JSONPair<>(2, getString(R.string.profile_edit_screen_photo_dlg_choose_from_gallery)),
                    new JSONPair<>(3, getString(R.string.common_cancel)));
        SimpleListDialog.newInstance(getActivity(), getString(R.string.photography), choices, choices.getClass())
                .setListener(new SimpleListDialog.SimpleListDialogListener<JSONPair<Integer, String>>() {
                    @Override
                    public void onItemClicked(DialogFragment dialogFragment, int item, JSONPair<Integer, String> choosePair) {
                        dialogFragment.dismiss();
                        switch (choosePair.first) {
                            case 1:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (canResolveIntent(getActivity(), cameraIntent)) {
                                    Uri takenPhotoUri;
                                    try {
                                        // The Uri is stored in the arguments before the camera
                                        // starts, so it is still known in onActivityResult or a
                                        // rebuilt view. If no file can be made, the camera is not
                                        // launched.
                                        takenPhotoUri = createImageFile();
                                        if (takenPhotoUri != null) {
                                            getArguments().putParcelable(ARG_TAKEN_PHOTO, takenPhotoUri);
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takenPhotoUri);
                                            startActivityForResult(cameraIntent, TAKE_PHOTO);
                                        }
                                    } catch (IOException e) {
                                        // no file for the photo, so the camera is not started
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Can't Resolve Intent", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 2:
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                // EXTRA_LOCAL_ONLY is added only from API level 11; it asks the
                                // picker to offer images already on the device.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                }
                                if (canResolveIntent(getActivity(), intent)) {
                                    startActivityForResult(intent, SELECT_PHOTO);
                                } else {
                                    Toast.makeText(getActivity(), "Can't Resolve Intent", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 5:
                                viewAvatar.deleteUserAvatar();
                                mAvatarEditAction = LastAvatarEditAction.DELETE;
                                mChangesListener.notifyChanges();
                                break;
                            case 3:
                                dialogFragment.dismiss();
                                break;
                        }
                    }
                }).show(getChildFragmentManager());
    }

    /**
     * True when some installed activity can handle the intent. It is checked before
     * startActivityForResult so an unhandled intent shows a toast instead of failing the launch.
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        H.notNull(context, intent);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Creates an empty, uniquely named .jpg in the public Pictures directory. The prefix is JPEG_
     * plus a second-level timestamp, and createTempFile adds a random part, so two shots in the
     * same second do not collide. Throws IOException when the file cannot be created.
     */
    private Uri createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return Uri.fromFile(image);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK loads a photo; any other result code takes the cancel branch at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PHOTO) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    // Converts the picked content Uri to a file Uri, because getSquareBitmap
                    // decodes by file path. The avatar action is set and the listener told before
                    // the new image is loaded into the view.
                    if (getGalleryPath(data.getData()) != null) {
                        mAvatarEditAction = LastAvatarEditAction.EDIT;
                        mChangesListener.notifyChanges();
                        mAvatarView.loadExternalUserAvatar(getGalleryPath(data.getData()), mGenderView.getGender(), true);
                    } else {
                        Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == TAKE_PHOTO) {
                // The camera writes to the Uri passed as EXTRA_OUTPUT, so the stored argument, not
                // the returned intent, tells where the photo is.
                if (hasArg(ARG_TAKEN_PHOTO)) {
                    mAvatarEditAction = LastAvatarEditAction.EDIT;
                    mChangesListener.notifyChanges();
                    Uri takenPhotoUri = getArg(ARG_TAKEN_PHOTO, Uri.class);
                    mAvatarView.loadExternalUserAvatar(takenPhotoUri, mGenderView.getGender(), true);
                } else {
                    Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(getActivity(), R.string.profile_edit_screen_avatar_error, Toast.LENGTH_LONG).show();
        } else {
            // A cancelled shot leaves no photo, so onCreateView must not show it as an edit.
            if (requestCode == TAKE_PHOTO)
                getArguments().remove(ARG_TAKEN_PHOTO);
            Toast.makeText(getActivity(), R.string.common_cancel, Toast.LENGTH_LONG).show();
        }
    }

    private Uri getGalleryPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        return path == null ? null : Uri.parse("file://" + path);
    }

    /**
     * Avatar state used by userChanged and onSaveClick: NO_CHANGES sends null, EDIT sends a new
     * image, DELETE sends "".
     */
    private enum LastAvatarEditAction{
        NO_CHANGES, EDIT, DELETE
    }
    /**
     * Decodes in two passes: first bounds only, then a subsampled decode. It then crops a centred
     * square on the shorter side and rotates it by the EXIF orientation. Example: 3000×2000 asks
     * for inSampleSize 10, which BitmapFactory rounds down to 8, giving 375×250. The crop is then
     * 250×250, starting at x = 62 and y = 0.
     */
    public Bitmap getSquareBitmap(Uri avatarUri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(avatarUri.getPath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            int maxSide = width > height ? width : height;
            // A picture smaller than MAX_SIDE gives a scale above 1, so 1/scale truncates to 0.
            // BitmapFactory treats that like 1 and decodes at full size.
            float scale = MAX_SIDE / maxSide;

            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            scaledOptions.inSampleSize = (int) (1 / scale);
            // If the file cannot be decoded, this returns null. The next line then throws, the
            // catch below takes it, and the method returns null, which onSaveClick reports as an
            // avatar error.
            Bitmap scaled = BitmapFactory.decodeFile(avatarUri.getPath(), scaledOptions);
            width = scaled.getWidth();
            height = scaled.getHeight();
            int sideSize = width < height ? width : height;
            // Only the 90, 180 and 270 degree EXIF values rotate the image; mirrored or missing
            // orientations keep angle 0.
            ExifInterface ei = new ExifInterface(avatarUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int angle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
            Matrix mat = new Matrix();
            mat.postRotate(angle);
            // Rotation is applied while the square is cut, so the output is always square.
            // Filtering is on for smoother scaling.
            bitmap = Bitmap.createBitmap(scaled, (width-sideSize)/2, (height-sideSize)/2, sideSize, sideSize, mat, true);
        } catch(Exception e){
            // decoding failed; null is returned
        }
        return bitmap;
    }
}
