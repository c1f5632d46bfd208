/*
 * Form section where the user picks driver or passenger and, as a driver, fills in a car's brand,
 * model, year and driving experience. Validity depends only on the role and the brand field: a
 * checked passenger is valid, and otherwise the brand field's own validity decides. initView wires
 * the role radio group and the brand field to recompute that validity and tell registered
 * listeners only when it flips, while the brand's validity also enables or disables the other car
 * fields. setCar must be called before the car setters and the year getter, since they write to
 * and read the held UserCar.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.CarBrand;
import com.obsaria.poputchik.model.UserCar;
import com.obsaria.poputchik.ui.common.SimpleTextWatcher;
import com.obsaria.poputchik.ui.views.validatedTextViews.ChangesNotifier;
import com.obsaria.poputchik.ui.views.validatedTextViews.IStateChangedListener;
import com.obsaria.poputchik.ui.views.validatedTextViews.IValidatedField;
import com.obsaria.poputchik.ui.views.validatedTextViews.IValidator;
import com.obsaria.poputchik.ui.views.validatedTextViews.NotEmptyTextView;
import com.obsaria.poputchik.ui.views.validatedTextViews.ValidatedEditText;
import com.obsaria.poputchik.ui.views.validatedTextViews.ValidatedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserStatusView extends FrameLayout implements IValidatedField {

    private RadioGroup rbStatus;

    /**
     * Set by addChangesWatcher; it is also notified on role changes, so a role switch counts as an
     * edit.
     */
    ChangesNotifier changesNotifier;

    private UserCar mCar;
    private NotEmptyTextView mCarBrand;
    private ValidatedTextView mCarYear;
    private ValidatedEditText mCarModel;
    private ValidatedEditText mDrivingAge;

    /**
     * Enables year, model and driving age only while the brand is valid, so they cannot be filled
     * in before a brand is chosen.
     */
    private IStateChangedListener fieldEnabler;

    public UserStatusView(Context context) {
        super(context);
        initView(context);
    }

    public UserStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private List<IStateChangedListener> mListeners = new ArrayList<>();

    /**
     * Last validity sent to mListeners; it starts false, so the first valid state is reported.
     */
    private boolean mIsValid = false;

    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.view_user_status, this, true);

        rbStatus = (RadioGroup) this.findViewById(R.id.rgStatus);
        mCarBrand = (NotEmptyTextView) this.findViewById(R.id.car_type);
        mCarModel = (ValidatedEditText) this.findViewById(R.id.car_model);
        mCarYear = (ValidatedTextView) this.findViewById(R.id.car_year);
        mDrivingAge = (ValidatedEditText) this.findViewById(R.id.driving_age);

        final LinearLayout carBlock = (LinearLayout) this.findViewById(R.id.car_block);

        fieldEnabler = new IStateChangedListener() {
            @Override
            public void onValidStateChanged(boolean isValidState) {
                mCarYear.setEnabled(isValidState);
                mCarModel.setEnabled(isValidState);
                mDrivingAge.setEnabled(isValidState);
            }
        };

        mCarModel.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing updates the held car directly, but only once setCar has supplied one.
                if (mCar == null || s == null) return;
                mCar.setModelName(s.toString());
            }
        });
        mCarBrand.addStateChangedListener(fieldEnabler);

        rbStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Listeners hear only real flips; e.g. switching to passenger with an empty brand
                // turns false into true and notifies them once.
                boolean newValidState = stateIsValid();
                if (mIsValid != newValidState) {
                    mIsValid = newValidState;
                    for (IStateChangedListener listener : mListeners) {
                        listener.onValidStateChanged(newValidState);
                    }
                }
                // The car block shows only for the driver choice; any other id, including -1 when
                // nothing is checked, hides it.
                carBlock.setVisibility(checkedId == R.id.rbDriver ? VISIBLE : GONE);
                if (changesNotifier != null) {
                    changesNotifier.notifyChanges();
                }
            }
        });

        mCarBrand.addStateChangedListener(new IStateChangedListener() {
            @Override
            public void onValidStateChanged(boolean isValidState) {
                boolean newValidState = stateIsValid();
                if (mIsValid != newValidState) {
                    mIsValid = newValidState;
                    for (IStateChangedListener listener : mListeners) {
                        listener.onValidStateChanged(newValidState);
                    }
                }
            }
        });

        // Model, year and driving age accept any value, and stateIsValid does not consult them.
        IValidator trueValidator = new IValidator() {
            @Override
            public boolean isValid(String value) {
                return true;
            }
        };
        for (IValidatedField field : Arrays.asList(mCarModel, mCarYear, mDrivingAge)) {
            field.setValidator(trueValidator);
        }
    }

    /**
     * Ignored: validity here comes from the role and the brand in stateIsValid.
     */
    @Override
    public void setValidator(IValidator validator) {
    }

    public void setIsDriver(boolean isDriver) {
        rbStatus.check(isDriver ? R.id.rbDriver : R.id.rbPassenger);
    }

    public boolean isDriver() {
        return (rbStatus.getCheckedRadioButtonId() == R.id.rbDriver);
    }

    public UserCar getCar() {
        return mCar;
    }

    public void setCar(UserCar car) {
        this.mCar = car;

        // car must not be null; a fake car disables the dependent fields.
        fieldEnabler.onValidStateChanged(!car.isFake());

        setCarBrand(car.getBrandId(), car.getBrandName());
        mCarModel.setText(car.getModelName());
        setCarYear(car.getYear());
    }

    private void setCarBrand(int id, String name) {
        setCarBrand(new CarBrand(id, name));
    }

    private void setCarBrand(CarBrand brand) {
        mCar.setBrandId(brand.getId());
        mCar.setBrandName(brand.getName());
        // A fake brand is still stored in the car but shown as a blank field.
        mCarBrand.setText(brand.isFake() ? "" : brand.getName());
    }

    public void setCarYear(int year) {
        mCar.setYear(year);
        // -1 means no year: it is stored as is and shown as blank.
        mCarYear.setText( (year == -1) ? "" : String.valueOf(year));
    }

    public int getCarYear() {
        return mCar.getYear();
    }

    public void setDrivingAge(int drivingAve) {
        // The raw value is kept as the field's tag, but getDrivingAge parses the text instead.
        mDrivingAge.setTag(drivingAve);
        mDrivingAge.setText( (drivingAve == -1) ? "" : String.valueOf(drivingAve));
    }

    public int getDrivingAge() {
        String text = mDrivingAge.getText().toString();
        // Blank or non-digit text yields -1, the same no-value marker the setter accepts; e.g.
        // "12" gives 12 and "1a" gives -1.
        if (!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)) {
            return Integer.valueOf(text);
        } else {
            return -1;
        }
    }

    public void setOnCarTypeClickListener(View.OnClickListener listener) {
        mCarBrand.setOnClickListener(listener);
    }

    public void setOnCarYearClickListener(View.OnClickListener listener) {
        mCarYear.setOnClickListener(listener);
    }

    @Override
    public boolean stateIsValid() {
        // A checked passenger is valid at once; otherwise, including when no role is checked, the
        // brand field decides.
        return (rbStatus.getCheckedRadioButtonId() == R.id.rbPassenger) || mCarBrand.stateIsValid();
    }

    public void addChangesWatcher(ChangesNotifier changesNotifier) {
        // The same notifier watches all four text fields and, through the stored reference, role
        // changes too.
        mCarBrand.addTextChangedListener(changesNotifier);
        mCarModel.addTextChangedListener(changesNotifier);
        mCarYear.addTextChangedListener(changesNotifier);
        mDrivingAge.addTextChangedListener(changesNotifier);
        this.changesNotifier = changesNotifier;
    }


    @Override
    public void addStateChangedListener(IStateChangedListener listener) {
        // The listener hears the overall validity changes, from the status radio and the brand.
        mListeners.add(listener);
    }
}
