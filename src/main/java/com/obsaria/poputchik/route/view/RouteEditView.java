/*
 * Binds the route editing form to a temporary Route held by the controller. The form covers both
 * point addresses, the route name, a weekly or one-time schedule, departure times at both points
 * and a comment. fillUpRouteView copies the model into the widgets, and click, focus, text and
 * picker callbacks write each user change straight back to controller.getTempRoute(), so form and
 * model stay in step with no separate save step. Most handlers call tempMethodToThrowException
 * first, so a controller must be given through the constructor or setController before any
 * interaction. Departure times are stored as minutes since midnight, the one-time date as epoch
 * milliseconds, and -1 marks either as unset.
 */
package com.obsaria.poputchik.route.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsaria.poputchik.AppUtils;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.profile.edit.SimpleTextWatcher;
import com.obsaria.poputchik.route.TimePickerFragment;
import com.obsaria.poputchik.utils.FieldEditText;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;

import java.util.Calendar;

public class RouteEditView extends ScrollView implements RouteWeekView.DayChooseListener,
        View.OnClickListener, TimePickerFragment.RoutePointTimeSetListener,
        TimeEditRouteView.TimeViewListener {

    /**
     * Supplies the Route being edited and the screen-level actions the form does not do itself:
     * choosing the points, hosting the time picker and reporting an invalid date.
     */
    public interface RouteEditViewController {
        Route getTempRoute();
        void onPointAViewPressed();
        void onPointBViewPressed();
        FragmentManager getFragmentManager();
        void showErrorDateDialog();
    }

    private TextView pointAAddress;
    private TextView pointBAddress;
    private FieldEditText routeName;
    private RadioButton weekModeBtn;
    private RadioButton onceModeBtn;
    private RouteWeekView routeWeekView;
    private TextView routeOnceView;
    private TimeEditRouteView timeAView;
    private TimeEditRouteView timeBView;
    /**
     * One picker instance is reused for both points; showTimePicker swaps its arguments and
     * onTimeSet receives the point type back.
     */
    private TimePickerFragment timePickerFragment;

    EditText routeComment;
    private RouteEditViewController controller;

    /**
     * Layout-inflation constructor; the controller stays null here, so setController must be
     * called before the user touches any field.
     */
    public RouteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        customInit(context);
    }

    public RouteEditView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        customInit(context);
    }

    public RouteEditView(Context context, RouteEditViewController controller) {
        super(context);
        this.controller = controller;
        customInit(context);
    }

    /**
     * Inflates the form into this view and wires every child widget; the listeners read the
     * controller only when they fire, so it may still be null while this runs.
     */
    private void customInit(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.route_edit_layout_v15, this);
        }

        pointAAddress = (TextView) findViewById(R.id.point_a_address);
        pointAAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fails fast with IllegalStateException when no controller has been set, instead
                // of failing on the controller call below.
                tempMethodToThrowException();
                controller.onPointAViewPressed();
            }
        });

        pointBAddress = (TextView) findViewById(R.id.point_b_address);
        pointBAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tempMethodToThrowException();
                controller.onPointBViewPressed();
            }
        });

        routeName = (FieldEditText) findViewById(R.id.route_name);
        routeName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the filled-in state only when the name has non-blank text, so a name of
                // only spaces counts as empty.
                AppUtils.setStateDrawable(routeName, s.toString().trim().length() > 0);
            }
        });
        routeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Clearing focus triggers the focus-loss branch below, which saves the name
                    // and hides the keyboard; clearFocus is posted 50 ms later instead of running
                    // inside this callback.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            routeName.clearFocus();
                        }
                    }, 50);
                }
                // Returning false leaves the keyboard's default handling of the action in place.
                return false;
            }
        });
        routeName.setListener(new FieldEditText.FieldFocusChangeListener() {

            @Override
            public void onChangeFocus(FieldEditText view, boolean focus) {
                tempMethodToThrowException();
                // On focus the field shows the stored raw name without the «» quotes that
                // setRouteName adds. On focus loss the trimmed text is saved and shown quoted
                // again, e.g. typed " Work " is stored as "Work" and displayed as «Work».
                if (focus) {
                    routeName.setText(controller.getTempRoute().getName());
                } else {
                    controller.getTempRoute().setName(routeName.getText().toString().trim());
                    setRouteName();
                    Utils.hideKeyboard(getContext(), routeName.getWindowToken());
                }
            }
        });

        weekModeBtn = (RadioButton) findViewById(R.id.week_route);
        weekModeBtn.setOnClickListener(this);

        onceModeBtn = (RadioButton) findViewById(R.id.once_route);
        onceModeBtn.setOnClickListener(this);

        routeWeekView = (RouteWeekView) findViewById(R.id.route_week_view);
        routeWeekView.setListener(this);

        routeOnceView = (TextView) findViewById(R.id.route_once_view);
        routeOnceView.setOnClickListener(this);

        timeAView = (TimeEditRouteView) findViewById(R.id.time_a_holder);
        timeAView.setOnClickListener(this);
        timeAView.setListener(this);
        timeBView = (TimeEditRouteView) findViewById(R.id.time_b_holder);
        timeBView.setOnClickListener(this);
        timeBView.setListener(this);

        timePickerFragment = new TimePickerFragment();
        timePickerFragment.setListener(this);

        routeComment = (EditText) findViewById(R.id.route_edit_comment);
        routeComment.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit writes the trimmed comment to the model; the setText call in
                // fillUpRouteView triggers this as well.
                controller.getTempRoute().setComment(s.toString().trim());
            }

        });
    }

    /**
     * Bound to the constructing thread's Looper. Field initializers run right after the superclass
     * constructor, so this exists before customInit wires the Done action that posts to it.
     */
    private Handler handler = new Handler();

    /**
     * Appends a newline to non-empty text and marks the view filled only then; an empty string is
     * shown as is, in the empty state.
     */
    public void setAText(String text) {
        pointAAddress.setText(text.length() > 0 ? text + "\n" : text);
        AppUtils.setStateDrawable(pointAAddress, text.length() > 0);
    }

    public void setBText(String text) {
        pointBAddress.setText(text.length() > 0 ? text + "\n" : text);
        AppUtils.setStateDrawable(pointBAddress, text.length() > 0);
    }

    /**
     * Copies the whole temp route into the form, and a point without a locale name falls back to
     * its formatted coordinates. Switching the calendar mode also writes isRegular back to the
     * model. In one-time mode it may move an unset or past date to now.
     */
    public void fillUpRouteView() {
        setRouteName();
        String pointAName = RouteUtils.getSpotNameByLocale(1, controller.getTempRoute());
        String pointBName = RouteUtils.getSpotNameByLocale(2, controller.getTempRoute());
        if (TextUtils.isEmpty(pointAName)) {
            pointAName = RouteUtils.getFormattedCoordinatesString(getResources(),
                    controller.getTempRoute().getSpot1Latitude(),
                    controller.getTempRoute().getSpot1Longitude());
        }
        setAText(pointAName);
        if (TextUtils.isEmpty(pointBName)) {
            pointBName = RouteUtils.getFormattedCoordinatesString(getResources(),
                    controller.getTempRoute().getSpot2Latitude(),
                    controller.getTempRoute().getSpot2Longitude());
        }
        setBText(pointBName);
        if (controller.getTempRoute().isRegular()) {
            // everyday route
            weekModeBtn.setChecked(true);
            changeCalendarControl(true);
        } else {
            // once occured route
            onceModeBtn.setChecked(true);
            changeCalendarControl(false);
        }
        redrawTimesAppereanceByModel();
        routeComment.setText(Utils.getString(controller.getTempRoute().getComment(), ""));
    }

    /**
     * Turns both stored times into HH:mm text, with -1 giving an empty string. A side becomes a
     * placeholder only when it is empty and the other is set. With A unset and B at 545, A is the
     * placeholder and B shows 09:05; with both unset neither is a placeholder.
     */
    private void redrawTimesAppereanceByModel() {
        String aTime;
        if (controller.getTempRoute().getSpot1Departure() != -1) {
            aTime = getTimeFormattedString(controller.getTempRoute().getSpot1Departure());
        } else {
            aTime = "";
        }
        String bTime;
        if (controller.getTempRoute().getSpot2Departure() != -1) {
            bTime = getTimeFormattedString(controller.getTempRoute().getSpot2Departure());
        } else {
            bTime = "";
        }
        boolean aTimeIsEmpty = TextUtils.isEmpty(aTime);
        boolean bTimeIsEmpty = TextUtils.isEmpty(bTime);

        timeAView.setText(aTime);
        timeBView.setText(bTime);
        timeAView.setAsPlaceholder(aTimeIsEmpty && !bTimeIsEmpty);
        timeBView.setAsPlaceholder(bTimeIsEmpty && !aTimeIsEmpty);
    }

    /**
     * Guard at the top of most entry points; throws when no controller has been attached.
     */
    private void tempMethodToThrowException() {
        if (controller == null) {
            throw new IllegalStateException("controller must be a not null object");
        }
    }

    /**
     * Stores the chosen mode in the model and swaps the week and date views. INVISIBLE, unlike
     * GONE, keeps the hidden view's space in the layout. An empty dates array leaves the week
     * checkboxes as they are.
     */
    private void changeCalendarControl(boolean everydayRoute) {
        tempMethodToThrowException();
        controller.getTempRoute().setRegular(everydayRoute);
        if (everydayRoute) {
            routeWeekView.setVisibility(View.VISIBLE);
            routeOnceView.setVisibility(View.INVISIBLE);
            if (controller.getTempRoute().getDatesArray().length > 0) {
                routeWeekView.setChecked(controller.getTempRoute().getDatesArray());
            }
        } else {
            routeWeekView.setVisibility(View.INVISIBLE);
            routeOnceView.setVisibility(View.VISIBLE);
            setRouteOnceText(controller.getTempRoute());
        }
    }

    /**
     * Shows the model name wrapped in «» quotes; with an empty or null name the field's current
     * text is left untouched.
     */
    private void setRouteName() {
        tempMethodToThrowException();
        if (!TextUtils.isEmpty(controller.getTempRoute().getName())) {
            routeName.setText(String.format("«%s»", controller.getTempRoute().getName()));
        }
    }

    /**
     * Shows the one-time date and also rewrites the model. An unset date (-1), or any instant
     * before now even earlier the same day, is replaced with the current time. After this runs the
     * stored date is never in the past.
     */
    private void setRouteOnceText(Route route) {
        Utils.notNullObject(route);
        long date = route.getDate();
        boolean isAnyRouteSetted = date != -1;
        Calendar currentCalendar = Calendar.getInstance();
        final long currentTimeInMillis = currentCalendar.getTimeInMillis();

        if (isAnyRouteSetted) {
            // Only a strictly positive difference counts as old; a date equal to now is kept.
            final boolean dateIsOld = currentTimeInMillis - date > 0;
            if (!dateIsOld) {
                routeOnceView.setText(Utils.formatDate(getContext(), date));
                AppUtils.setStateDrawable(routeOnceView, true);
            }
            if (dateIsOld) {
                route.setDate(currentTimeInMillis);
                routeOnceView.setText(Utils.formatDate(getContext(), currentTimeInMillis));
                AppUtils.setStateDrawable(routeOnceView, true);
            }
        }
        if (!isAnyRouteSetted) {
            route.setDate(currentTimeInMillis);
            routeOnceView.setText(Utils.formatDate(getContext(), currentTimeInMillis));
            AppUtils.setStateDrawable(routeOnceView, true);
        }
    }

    /**
     * Throws right after assignment if the given controller is null.
     */
    public void setController(RouteEditViewController controller) {
        this.controller = controller;
        tempMethodToThrowException();
    }

    /**
     * Called by RouteWeekView on each checkbox change with the tags of all checked days; the array
     * replaces the model's dates.
     */
    @Override
    public void datesChanged(int[] newDates) {
        tempMethodToThrowException();
        controller.getTempRoute().setDatesArray(newDates);
    }

    /**
     * Handles clicks from the five views registered with this listener in customInit; any other id
     * throws, so a newly wired view needs its own case.
     */
    @Override
    public void onClick(View v) {
        tempMethodToThrowException();
        switch (v.getId()) {
            case R.id.time_a_holder:
                showTimePicker(1, controller.getTempRoute().getSpot1Departure());
                break;
            case R.id.time_b_holder:
                showTimePicker(2, controller.getTempRoute().getSpot2Departure());
                break;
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
     * type is 1 for point A and 2 for point B and comes back unchanged in onTimeSet; time is the
     * stored minutes value, -1 when unset.
     */
    private void showTimePicker(int type, int time) {
        tempMethodToThrowException();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        bundle.putInt("extra_time", time);
        timePickerFragment.setArguments(null); // reset arguments
        timePickerFragment.setArguments(bundle);
        timePickerFragment.show(controller.getFragmentManager(),
                TimePickerFragment.class.getSimpleName());
    }

    /**
     * Opens a date picker at the route's date, or today when unset. On selection it either stores
     * the date or asks the controller to show the error dialog.
     */
    private void showDateChooserDialog() {
        tempMethodToThrowException();
        final Calendar calendar = Calendar.getInstance();
        if (controller.getTempRoute().getDate() != -1) {
            // start the picker at the route's date if it is set
            calendar.setTimeInMillis(controller.getTempRoute().getDate());
        }
        final DatePickerDialog dialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        // Starts from the current moment and replaces only the day, so the chosen
                        // date keeps the current time of day; DatePicker and Calendar both count
                        // months from 0.
                        Calendar tempDate = Calendar.getInstance();
                        tempDate.set(Calendar.YEAR, year);
                        tempDate.set(Calendar.MONTH, monthOfYear);
                        tempDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // When RouteUtils.isDateOld reports the date as old the model is left
                        // unchanged; otherwise setRouteOnceText still moves it to now if it has
                        // passed by the time it runs.
                        final boolean dateOldResult = RouteUtils.isDateOld(tempDate
                                .getTimeInMillis());
                        boolean performResult = !dateOldResult;
                        if (performResult) {
                            controller.getTempRoute().setDate(tempDate.getTimeInMillis());
                            setRouteOnceText(controller.getTempRoute());
                        } else {
                            if (controller != null) {
                                controller.showErrorDateDialog();
                            }
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Receives the picker result, with type 1 or 2 as passed by showTimePicker. Times are stored
     * as minutes since midnight, e.g. 14:30 becomes 14 * 60 + 30 = 870.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute, int type) {
        tempMethodToThrowException();
        switch (type) {
            case 1:
                // A
                controller.getTempRoute().setSpot1Departure(hourOfDay * 60 + minute);
                redrawTimesAppereanceByModel();
                break;
            case 2:
                controller.getTempRoute().setSpot2Departure(hourOfDay * 60 + minute);
                redrawTimesAppereanceByModel();
                // B
                break;
            default:
                throw new IllegalArgumentException("Only time fields are supported!");
        }
    }

    private static String getTimeFormattedString(int hourOfDay, int minute) {
        return String.format("%02d:%02d", hourOfDay, minute);
    }

    /**
     * Splits minutes since midnight into hours and minutes, e.g. 870 gives 14 and 30 and formats
     * as 14:30; single digits are zero-padded, so 545 gives 09:05.
     */
    private static String getTimeFormattedString(int minutes) {
        int hours = minutes / 60;
        minutes %= 60;
        return getTimeFormattedString(hours, minutes);
    }

    /**
     * Called when a time view is cleared; only time_a_holder clears point A, and every other id
     * clears point B. The cleared time is set to -1 before the views are redrawn.
     */
    @Override
    public void onClearTextView(int viewId) {
        tempMethodToThrowException();
        switch (viewId) {
            case R.id.time_a_holder:
                controller.getTempRoute().setSpot1Departure(-1);
                break;
            default:
                controller.getTempRoute().setSpot2Departure(-1);
                break;
        }
        redrawTimesAppereanceByModel();
    }
}
