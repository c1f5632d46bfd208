/*
 * Binds a route-editing form to a temporary route that the controller supplies. Each widget writes
 * its edits into controller.getTempRoute() as the user types or picks values, and fillUpRouteView
 * copies that route back into the widgets. Address, name, time, cost and once-date fields report
 * validity changes to one shared listener, which recomputes whether the save button is enabled.
 * The time, date and seat pickers are dialogs whose callbacks write the chosen value into the
 * route and refresh the matching text. A controller must be set, through the constructor or
 * setController, before any click or fill, because nearly every handler dereferences it.
 */
package com.obsaria.poputchik.route.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.profile.edit.SimpleTextWatcher;
import com.obsaria.poputchik.utils.DialogModel;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.YearPickerDialog;
import com.obsaria.poputchik.view.validatedTextViews.IStateChangedListener;
import com.obsaria.poputchik.view.validatedTextViews.IValidatedField;
import com.obsaria.poputchik.view.validatedTextViews.IValidator;
import com.obsaria.poputchik.view.validatedTextViews.NotEmptyEditText;
import com.obsaria.poputchik.view.validatedTextViews.NotEmptyTextView;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedTextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

/**
 * Acts as its own listener for week-day changes, for clicks on the once-mode button and the
 * once-date view, for time-picker results and for cleared time fields.
 */
public class RouteEditView
        extends ScrollView
        implements RouteWeekView.DayChooseListener, View.OnClickListener, TimePickerFragment.RoutePointTimeSetListener, TimeEditRouteView.TimeViewListener {

    /**
     * Supplies the temporary and initial routes and handles address picking and saving; it stays
     * null after the XML constructors until setController is called.
     */
    private RouteEditViewController controller;

    private ValidatedTextView pointAAddress, pointBAddress;
    private RouteWeekView routeWeekView;
    private NotEmptyTextView timeAView, routeOnceView;
    /**
     * The cost field shows bare digits while focused and the digits plus a "p." suffix after focus
     * leaves.
     */
    private NotEmptyEditText routeName, mRouteCost;
    EditText routeComment;
    private TextView mSeatCounter;
    private RadioGroup rgRouteType;
    private RadioButton weekModeBtn, onceModeBtn;
    private Button mSaveButton;
    private TimePickerFragment timePickerFragment;
    /**
     * Used only to post the delayed focus clearing after an IME Done action.
     */
    private Handler handler = new Handler();


    /**
     * Leaves controller null, so setController must follow before any listener fires or
     * fillUpRouteView runs.
     */
    public RouteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        customInit(context);
    }

    public RouteEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        customInit(context);
    }

    public RouteEditView(Context context, RouteEditViewController controller) {
        super(context);
        this.controller = controller;
        customInit(context);
    }

    /**
     * Inflates the layout into this ScrollView, then looks up each widget and attaches its
     * listeners; the listeners only capture fields and never run during this method.
     */
    private void customInit(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.route_edit_layout, this);
        }

        pointAAddress = (ValidatedTextView) findViewById(R.id.point_a_address);
        pointAAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws IllegalStateException when no controller is set, before the press is
                // forwarded.
                tempMethodToThrowException();
                controller.onPointAViewPressed();
            }
        });
        pointAAddress.setValidator(new IValidator() {

            @Override
            public boolean isValid(String value) {
                // The address counts as valid only when its text is non-empty and the controller
                // reports that the point exists, so shown text alone is not enough.
                return !TextUtils.isEmpty(value) && controller.hasAddressA();
            }
        });
        pointBAddress = (ValidatedTextView) findViewById(R.id.point_b_address);
        pointBAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempMethodToThrowException();
                controller.onPointBViewPressed();
            }
        });
        pointBAddress.setValidator(new IValidator() {

            @Override
            public boolean isValid(String value) {
                return !TextUtils.isEmpty(value) && controller.hasAddressB();
            }
        });
        routeName = (NotEmptyEditText) findViewById(R.id.route_name);
        routeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // Clears focus 50 ms after Done, which makes the focus-change listener below
                // decorate the name and hide the keyboard; returning false keeps the default Done
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RouteEditView.this.routeName.clearFocus();
                        }
                    }, 50);
                }
                return false;
            }
        });
        routeName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips guillemets so that the decorated form set by setRouteName is stored bare;
                // for example "«Home» " is trimmed to "«Home»" and stored as "Home".
                String routeNameString = routeName.getText().toString().trim().replaceAll("[«»]", "");
                controller.getTempRoute().setName(routeNameString);
            }
        });
        routeName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tempMethodToThrowException();
                // On focus gain the bare stored name replaces the decorated text. On focus loss
                // the trimmed text is stored, then setRouteName wraps it in guillemets, and the
                // resulting text change makes the watcher above store the bare name again.
                if (hasFocus) {
                    routeName.setText(controller.getTempRoute().getName());
                } else {
                    controller.getTempRoute().setName(routeName.getText().toString().trim());

                    setRouteName();
                    Utils.hideKeyboard(getContext(), routeName.getWindowToken());
                }

            }
        });
        mRouteCost = (NotEmptyEditText) findViewById(R.id.route_edit_cost_holder);
        rgRouteType = (RadioGroup) findViewById(R.id.edit_route_route_type);
        rgRouteType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // set while a rejected choice is being reverted and its dialog is open
            private boolean flag;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbDriver: {
                        // Driver mode is allowed only if the current profile has a car. Otherwise
                        // check(rbPassenger) reverts the choice, which re-enters this listener
                        // synchronously, and flag stops a second dialog from opening while the
                        // first is shown.
                        if (UserDAO_16.getCurrentUserProfile().userHasCar()) {
                            controller.getTempRoute().setIsFooter(false);
                            mRouteCost.setBackgroundResource(R.drawable.selector_text_view_validation);

                        } else {
                            if (!flag) {
                                flag = true;

                                rgRouteType.check(R.id.rbPassenger);
                                new AlertDialog.Builder(getContext())
                                        .setMessage(R.string.dialogs_cant_change_route_type_to_driver)
                                        .setPositiveButton(R.string.dialogs_close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                flag = false;
                                            }
                                        }).show();
                            }
                        }
                        break;
                    }
                    case R.id.rbPassenger: {
                        final Route_16 tr = controller.getTempRoute();
                        // Switching to passenger is allowed only when no seat is taken; the seats
                        // are then reset to 1 of 1. With 3 seats and 1 free, 2 are taken, so the
                        // choice is reverted to driver and a dialog is shown.
                        if (tr.getSeatCount() == tr.getFreeSeatCount()) {
                            tr.setIsFooter(true);
                            mRouteCost.setBackgroundResource(R.drawable.input_field);
                            mSeatCounter.setText("1");
                            tr.setSeatCount(1);
                            tr.setFreeSeatCount(1);

                        } else if (!flag) {
                            flag = true;

                            rgRouteType.check(R.id.rbDriver);
                            new AlertDialog.Builder(getContext())
                                    .setMessage(R.string.dialogs_cant_change_route_type_to_footer)
                                    .setPositiveButton(R.string.dialogs_close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            flag = false;
                                        }
                                    }).show();
                        }
                        break;
                    }
                }
                // Recomputes the save button after every switch, because passenger routes do not
                // require a cost.
                mSaveButtonSwitcher.onValidStateChanged(true);
            }
        });
        weekModeBtn = (RadioButton) findViewById(R.id.week_route);
        weekModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCalendarControl(true);
            }
        });
        onceModeBtn = (RadioButton) findViewById(R.id.once_route);
        onceModeBtn.setOnClickListener(this);
        routeWeekView = (RouteWeekView) findViewById(R.id.route_week_view);
        routeWeekView.setListener(this);
        routeOnceView = (NotEmptyTextView) findViewById(R.id.route_once_view);
        routeOnceView.setOnClickListener(this);
        timeAView = (NotEmptyTextView) findViewById(R.id.route_edit_time_holder);
        timeAView.setOnClickListener(new OnRouteTimeClick());
        timePickerFragment = new TimePickerFragment();
        timePickerFragment.setListener(this);
        routeComment = (EditText) findViewById(R.id.route_edit_description);
        routeComment.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                controller.getTempRoute().setComment(s.toString().trim());
            }
        });
        mRouteCost = (NotEmptyEditText) findViewById(R.id.route_edit_cost_holder);
        mRouteCost.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RouteEditView.this.mRouteCost.clearFocus();
                        }
                    }, 50);
                }
                return false;
            }
        });
        mRouteCost.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On focus the stored cost is shown without the suffix and the cursor is put
                    // at the end; a cost of -1 means unset, so the field text is left unchanged.
                    final String strText = String.valueOf(controller.getTempRoute().getCost());
                    if (!"-1".equals(strText)) {
                        mRouteCost.setText(strText);
                        mRouteCost.setSelection(strText.length());
                    }
                    Utils.showKeyboard(getContext(), mRouteCost);
                } else {

                    boolean  isEmptyString = TextUtils.isEmpty(mRouteCost.getText());
                    if (!isEmptyString) {
                        final String val = mRouteCost.getText().toString();
                        // Appending "p." does not change the stored cost, because the text watcher
                        // strips non-digits: "150p." is stored as 150.
                        mRouteCost.setText(val + "p.");
                    }
                    Utils.hideKeyboard(getContext(), mRouteCost.getWindowToken());
                }
            }
        });

        mRouteCost.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-digits are removed before parsing, so "1a2" becomes 12. Empty text stores
                // -1. Text with no digits gives an empty string, and a number too large for int
                // also fails to parse; both reach the catch and store -1.
                boolean  isEmptyString = TextUtils.isEmpty(s);
                final String val = s.toString().replaceAll("\\D", "");
                if (!isEmptyString) {
                    try {
                        controller.getTempRoute().setCost(Integer.parseInt(val));
                    } catch (NumberFormatException e) {
                        controller.getTempRoute().setCost(-1);
                    }
                } else {
                    controller.getTempRoute().setCost(-1);
                }
            }
        });

        mSeatCounter = (TextView) findViewById(R.id.route_edit_seat_count_holder);
        mSeatCounter.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the picker only on finger-up, and returning true consumes every touch
                // event so the counter does no other touch handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showPlacesCounterPicker();
                }
                return true;
            }
        });
        mSaveButton = (Button) findViewById(R.id.route_edit_btn_save);

        mSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onSaveClick();
            }
        });
        // Only these fields drive recomputation; the seat counter and the comment never change the
        // save button state.
        List<IValidatedField> fields = Arrays.asList(
                (IValidatedField) routeName,
                pointAAddress,
                pointBAddress,
                timeAView,
                mRouteCost,
                this.routeOnceView);
        // mSaveButtonSwitcher is already set here, because field initializers run before the
        // constructor body that calls customInit.
        for (IValidatedField field : fields) {
            field.addStateChangedListener(mSaveButtonSwitcher);
        }
    }

    /**
     * Returns true only when the controller is not updating and every required field is valid.
     * Passenger (footer) routes skip the cost field, and the once-date view is listened to but
     * never checked here.
     */
    public boolean getSaveButtonState() {
        FunList<IValidatedField> driverList = new FunList<>(new IValidatedField[]{routeName, pointAAddress, pointBAddress, timeAView, mRouteCost});
        FunList<IValidatedField> list = new FunList<>(new IValidatedField[]{routeName, pointAAddress, pointBAddress, timeAView});

        return !controller.isUpdating() &&
                (controller.getTempRoute().isFooter() ? list : driverList)
                .forall(new Func1<IValidatedField, Boolean>() {
                    @Override
                    public Boolean call(IValidatedField iValidatedField) {
                        return iValidatedField.stateIsValid();
                    }
                });
    }

    public void updateSaveButtonState() {
        mSaveButton.setEnabled(getSaveButtonState());
    }

    /**
     * Element 0 of the array is the main line and element 1 is an optional sub-label.
     */
    public void setAText(String[] text) {
        pointAAddress.setText(paintTextRouteName(text));
    }

    public void setBText(String[] text) {
        pointBAddress.setText(paintTextRouteName(text));
    }



    /**
     * A null array gives empty text. Missing or empty elements become "". The main text gets the
     * field colour and size, and the sub-label, placed on a new line, gets the label colour and
     * size. For {"Street 1", "City"} the text is "Street 1\nCity", with main spans over [0,8) and
     * label spans over [8,13).
     */
    private SpannableString paintTextRouteName(String[] text) {

        SpannableString str = null;

        if (text == null) {
            str = new SpannableString("");
        } else {

            Resources rs = getResources();
            final String mainText, s;

            if (text.length >= 1 && !TextUtils.isEmpty(text[0])) {
                mainText = text[0];
            } else {
                mainText = "";
            }

            if (text.length >= 2 && !TextUtils.isEmpty(text[1])) {
                s = "\n" + text[1];
            } else {
                s = "";
            }

            str = new SpannableString(mainText + s);
            str.setSpan(new ForegroundColorSpan(rs.getColor(R.color.route_edit_field_color)), 0, mainText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final int mainStringSize = rs.getDimensionPixelSize(R.dimen.route_edit_field_text_size);
            str.setSpan(new AbsoluteSizeSpan(mainStringSize), 0, mainText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            str.setSpan(new ForegroundColorSpan(rs.getColor(R.color.route_edit_label_color)), mainText.length(), (mainText.length() + s.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final int subStringSize = rs.getDimensionPixelSize(R.dimen.route_edit_label_text_size);
            str.setSpan(new AbsoluteSizeSpan(subStringSize), mainText.length(), mainText.length() + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }


    private RoutePoint_16 getTempRouteStart() {
        return controller.getTempRoute().getStartPoint();
    }

    private RoutePoint_16 getTempRouteEnd() {
        return controller.getTempRoute().getEndPoint();
    }

    /**
     * Copies the temporary route into every widget and then enables or disables save. Each address
     * is shown as the locale spot name split into lines, or as formatted coordinates when the name
     * is empty.
     */
    public void fillUpRouteView() {

        setRouteName();

        Route_16 tempRoute = controller.getTempRoute();
        Route_16 initRoute = controller.getInitRoute();
        final RoutePoint_16 start = getTempRouteStart();
        final RoutePoint_16 end = getTempRouteEnd();

        final String spot1Name = RouteUtils.getSpotNameByLocale(start);
        final String spot2Name = RouteUtils.getSpotNameByLocale(end);

        setAText(!TextUtils.isEmpty(spot1Name) ?
                RouteUtils.splitAlgorithmMain.splitAddress(spot1Name) :
                new String[]{RouteUtils.getFormattedCoordinatesString(getResources(), start.getLatitude(), start.getLongitude())});

        setBText(!TextUtils.isEmpty(spot2Name) ?
                RouteUtils.splitAlgorithmMain.splitAddress(spot2Name) :
                new String[]{RouteUtils.getFormattedCoordinatesString(getResources(), end.getLatitude(), end.getLongitude())});

        // Checking the radio button alone does not fire the week button's click listener, so
        // changeCalendarControl is called directly to switch views and apply the once-date rules.
        if (tempRoute.isRegular()) {
            weekModeBtn.setChecked(true);
            changeCalendarControl(true);
        } else {
            onceModeBtn.setChecked(true);
            changeCalendarControl(false);
        }

        final boolean isFooterFlag;
        // A non-null initial route means an existing route is being edited, so its passenger flag
        // is kept; a new route is a passenger route when the user has no car.
        if (initRoute != null) {
            isFooterFlag = tempRoute.isFooter();
        } else {
            isFooterFlag = !UserDAO_16.getCurrentUserProfile().userHasCar();
        }
        tempRoute.setIsFooter(isFooterFlag);

        // If this changes the checked id, the route-type listener runs and may reset the seats to
        // 1, so the seat count is read only afterwards.
        rgRouteType.check(isFooterFlag ? R.id.rbPassenger : R.id.rbDriver);
        routeComment.setText(Utils.getString(tempRoute.getComment(), ""));

        final int seatCounter = tempRoute.getSeatCount();
        final int cost = tempRoute.getCost();
        final int time = tempRoute.getStartPoint().getDeparture();
        // Zero seats, a cost of -1 and a departure of -1 are all treated as unset and shown as
        // empty text.
        mSeatCounter.setText(seatCounter != 0 ? String.valueOf(seatCounter) : "");
        mRouteCost.setText(cost != -1 ? String.valueOf(cost) + "p." : "");
        timeAView.setText(time != -1 ? getTimeFormattedString(time) : "");
        mSaveButton.setEnabled(getSaveButtonState());
    }

    /**
     * Guards the handlers by throwing IllegalStateException when the controller is null.
     */
    private void tempMethodToThrowException() {
        if (controller == null) {
            throw new IllegalStateException("controller must be a not null object");
        }
    }

    /**
     * Stores the regular flag first, then swaps which of the two views is visible; INVISIBLE keeps
     * the hidden view's layout space. The week view is updated only when stored days exist, while
     * once mode may rewrite the route date through setRouteOnceText.
     */
    private final void changeCalendarControl(boolean showRegular) {
        tempMethodToThrowException();
        controller.getTempRoute().setRegular(showRegular);
        if (showRegular) {

            routeWeekView.setVisibility(View.VISIBLE);
            routeOnceView.setVisibility(View.INVISIBLE);

            List<Integer> dates = controller.getTempRoute().getDatesList();

            if (!dates.isEmpty()) {
                routeWeekView.setChecked(dates);
            }
        } else {
            routeWeekView.setVisibility(View.INVISIBLE);
            routeOnceView.setVisibility(View.VISIBLE);

            setRouteOnceText(controller.getTempRoute());
        }
    }

    /**
     * When the stored name is empty the field is left as it is.
     */
    private void setRouteName() {
        tempMethodToThrowException();
        if (!TextUtils.isEmpty(controller.getTempRoute().getName())) {
            routeName.setText(String.format("«%s»", controller.getTempRoute().getName()));
        }
    }

    /**
     * Shows the route's single date. An unset date (-1) or one already past is replaced with the
     * current time and written back to the route, while a future date is shown unchanged. A date
     * picked for today is stored at midnight, which is already past, so it becomes the current
     * moment.
     */
    private void setRouteOnceText(final Route_16 route) {
        Utils.notNullObject(route);
        final long dateTs = route.getDate();
        final boolean isDateDefined = (dateTs != -1);
        final Calendar calendar = Calendar.getInstance();
        final long currentMillis = calendar.getTimeInMillis();

        if (isDateDefined) {
            final boolean isDateInPast = currentMillis - dateTs > 0;

            if (!isDateInPast) {
                routeOnceView.setText(Utils.formatDate(getContext(), dateTs));
            }

            if (isDateInPast) {
                route.setDate(currentMillis);
                routeOnceView.setText(Utils.formatDate(getContext(), currentMillis));
            }
        }

        if (!isDateDefined) {
            route.setDate(currentMillis);
            routeOnceView.setText(Utils.formatDate(getContext(), currentMillis));
        }
    }

    /**
     * Throws at once if a null controller is passed.
     */
    public void setController(RouteEditViewController controller) {
        this.controller = controller;
        tempMethodToThrowException();
    }

    @Override
    public void datesChanged(List<Integer> dates) {
        // An empty selection is rejected: a toast is shown and the week view is reset to the
        // stored days, so the route always keeps at least its previous list.
        if (dates.size() == 0) {
            Toast.makeText(getContext(), R.string.route_edit_chose_any_day, Toast.LENGTH_SHORT).show();
            routeWeekView.setChecked(controller.getTempRoute().getDatesList());
        } else {
            tempMethodToThrowException();
            controller.getTempRoute().setDatesList(dates);
        }
    }


    /**
     * Ignores the reported state and re-evaluates all required fields instead.
     */
    private IStateChangedListener mSaveButtonSwitcher = new IStateChangedListener() {
        @Override
        public void onValidStateChanged(boolean isValidState) {
            updateSaveButtonState();
        }
    };


    /**
     * Handles the once-mode button and the once-date view; any other view id throws
     * IllegalStateException.
     */
    @Override
    public void onClick(View v) {
        tempMethodToThrowException();
        final int id = v.getId();

        switch (id) {
            case R.id.once_route:
                changeCalendarControl(false);
                break;
            case R.id.week_route:
                changeCalendarControl(true);
                break;
            case R.id.route_once_view:
                showDateChooserDialog();
                break;
            default:
                throw new IllegalStateException("click on a wrong view was catched");
        }
    }

    /**
     * Reuses the single fragment. Any dialog already shown is dismissed first, with errors from
     * that dismissal ignored, and the point type and current minutes are passed as "extra_type"
     * and "extra_time".
     */
    private void showTimePicker(int pointType, int currentTime) {

        tempMethodToThrowException();

        if (timePickerFragment != null && timePickerFragment.isDialogShown()) {
            try {
                timePickerFragment.dismiss();
            } catch (Exception ignored) {

            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", pointType);
        bundle.putInt("extra_time", currentTime);

        timePickerFragment.setArguments(null);
        timePickerFragment.setArguments(bundle);

        timePickerFragment.show(
                controller.getFragmentManager(),
                TimePickerFragment.class.getSimpleName());
    }

    private void showDateChooserDialog() {
        tempMethodToThrowException();

        final Calendar calendar = Calendar.getInstance();
        // Today at local midnight; it is used both as the default picker date and as the minimum
        // selectable date, so past days cannot be picked.
        final Calendar curDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // start from the route date unless it is before today
        final Calendar routeDate = new GregorianCalendar() {{
            if (controller.getTempRoute().getDate() > curDate.getTimeInMillis()) {
                setTimeInMillis(controller.getTempRoute().getDate());
            } else {
                setTimeInMillis(curDate.getTimeInMillis());
            }
        }};


        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Stores local midnight of the chosen day, then refreshes the text, which moves a
                // same-day choice forward to the current time.
                controller.getTempRoute().setDate(
                        new GregorianCalendar(year, monthOfYear, dayOfMonth).getTimeInMillis());
                setRouteOnceText(controller.getTempRoute());
            }
        }, routeDate.get(Calendar.YEAR), routeDate.get(Calendar.MONTH), routeDate.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(curDate.getTimeInMillis());
        dialog.show();
    }

    /**
     * Departure is stored as minutes since midnight, so 7:30 becomes 450. Type 1 updates the start
     * point and its text; type 2 updates only the end point and shows nothing. Any other type
     * throws IllegalArgumentException.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute, int pointType) {
        tempMethodToThrowException();
        switch (pointType) {
            case 1: {
                getTempRouteStart().setDeparture(hourOfDay * 60 + minute);
                timeAView.setText(getTimeFormattedString(hourOfDay, minute));
                break;
            }
            case 2: {
                getTempRouteEnd().setDeparture(hourOfDay * 60 + minute);
                break;
            }
            default: {
                throw new IllegalArgumentException("Only time fields are supported!");
            }
        }

    }

    /**
     * Zero-pads both parts, so 7 and 5 become "07:05".
     */
    private static String getTimeFormattedString(int hours, int minutes) {
        return String.format("%02d:%02d", hours, minutes);
    }

    private static String getTimeFormattedString(int minutes) {
        // Splits minutes since midnight, so 450 becomes 7 and 30 and gives "07:30"; the callers
        // only pass values other than -1.
        return getTimeFormattedString(minutes/60, minutes%60);
    }

    /**
     * The start-time holder id clears the start departure, and any other id clears the end
     * departure.
     */
    @Override
    public void onClearTextView(int id) {
        tempMethodToThrowException();
        if (id == R.id.route_edit_time_holder) {
            getTempRouteStart().setDeparture(-1);
        } else {
            getTempRouteEnd().setDeparture(-1);
        }
    }


    /**
     * Opens the picker for point type 1 with the current start departure, which may be -1 when
     * unset.
     */
    private class OnRouteTimeClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            showTimePicker(1,
                    getTempRouteStart().getDeparture());
        }
    }

    private void showPlacesCounterPicker() {

        // Passenger routes get only an info dialog, because their seat count is fixed.
        if (controller.getTempRoute().isFooter()) {
            controller.dialogModel().
                    getInfoDialog("", getContext().getString(R.string.route_edit_footer_dialog_message),
                            getContext().getString(R.string.dialogs_close)).show();
        } else {
            Route_16 tempRoute = controller.getTempRoute();

            final int selectedPlaces = tempRoute.getSeatCount();
            // Taken seats are the difference between the total and the free seats; at least 1 is
            // passed to the picker, along with 32 and the current total, which becomes 3 when it
            // is zero.
            final int countOfHitchers = tempRoute.getSeatCount() - tempRoute.getFreeSeatCount();

            YearPickerDialog placeCounterPickerDialog = new YearPickerDialog(getContext());
            placeCounterPickerDialog.setTitle(R.string.route_dialog_free_place_title);
            placeCounterPickerDialog.setYearSelectListener(new YearPickerDialog.YearSelectListener() {
                @Override
                public void onYearSet(int val) {
                    Route_16 tr = controller.getTempRoute();
                    // Applies the same change to the total and the free seats so the taken count
                    // stays fixed: with 4 seats and 2 free, picking 6 gives 6 seats and 4 free.
                    final int diff = val - tr.getSeatCount();
                    tr.setSeatCount(tr.getSeatCount() + diff);
                    tr.setFreeSeatCount(tr.getFreeSeatCount() + diff);
                    mSeatCounter.setText(val == 0 ? "" : String.valueOf(val));
                }
            });
            placeCounterPickerDialog.initYearPicker(32,
                    countOfHitchers > 0 ? countOfHitchers : 1,
                    selectedPlaces == 0 ? 3 : selectedPlaces);

            placeCounterPickerDialog.show();
        }
    }

    /**
     * The host must provide the temporary and initial routes, address presence checks, navigation
     * for the address fields and save, a fragment manager for the time picker, dialogs, and an
     * updating flag that blocks saving.
     */
    public interface RouteEditViewController {

        public boolean hasAddressA();

        public boolean hasAddressB();

        public Route_16 getTempRoute();

        public Route_16 getInitRoute();

        public void onPointAViewPressed();

        public void onPointBViewPressed();

        public void onSaveClick();

        public void showErrorDateDialog();

        public FragmentManager getFragmentManager();

        public DialogModel dialogModel();

        public boolean isUpdating();
    }
}
