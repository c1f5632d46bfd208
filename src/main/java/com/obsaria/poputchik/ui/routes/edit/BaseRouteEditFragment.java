/*
 * Keeps the starting values in the protected def* fields, which onCreate reads from the arguments
 * and onCreateView copies into the widgets. The widgets then hold the live form state: the
 * departure time is kept as the tag of mTimeView, so getTime and setTime are the only way to read
 * and write it. Address lookups in onStart and map results in onActivityResult replace the points
 * shown. save validates in a fixed order and builds the point list. mLockedFields and
 * mHitchersCount limit what the user may change.
 */
package com.obsaria.poputchik.ui.routes.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.google.GoogleGetLocationAddressRequest;
import com.obsaria.poputchik.api.google.GoogleLocationAddressResponse;
import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.dialogs.DatePickerDialog;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.dialogs.TimePickerDialog;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;
import com.obsaria.poputchik.ui.views.RouteAddressView;
import com.obsaria.poputchik.ui.views.RouteTimeModeView;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The route form behind the create and edit screens. It is filled from the arguments, lets the
 * user pick the points on the map (ChooseRoutePointActivity), the departure time, the seats and a
 * regular week or one date, checks the required fields on Save and hands the values to
 * onSaveButtonClick. Back asks routeIsChanged and confirms before leaving a changed form.
 */
public abstract class BaseRouteEditFragment extends NavigationFragment implements NavigationActivity.OnBackPressedListener {

    /**
     * Request code of ChooseRoutePointActivity; the result's "which" tells which point came back.
     */
    private static final int REQUEST_POINT = 301;
    /**
     * Cache key ids for getOrCreateCacheKey, one per point, so the lookups for A and B run as
     * separate requests.
     */
    private static final int KEY_RESOLVE_A = 3110;
    private static final int KEY_RESOLVE_B = 3120;

    /**
     * True for a passenger's route: it checks mPassengerView instead of mDriverView and travels as
     * isFooter and KEY_IS_FOOTER.
     */
    protected boolean defIsFooter;
    protected String defRouteName;
    /**
     * The starting points; null when the argument is absent, and the address field then stays
     * empty.
     */
    protected RoutePoint defPointA, defPointB;
    /**
     * Departure in minutes since 00:00; null or -1 when not set.
     */
    protected Integer defTime;
    /**
     * Null when the argument is absent, which leaves the seat field empty.
     */
    protected Integer defSeatCount;
    protected boolean defIsRegular;
    /**
     * Week days of a regular route, 0 = Monday.
     */
    protected List<Integer> defWeek;
    /**
     * Date of a one-time route in milliseconds; null or -1 when not set.
     */
    protected Long defOnce;
    protected String defDescription;

    /**
     * mRouteId and mEventId are passed unchanged to onSaveButtonClick; mHitchersCount locks the
     * driver/passenger choice and raises the seat minimum in save.
     */
    private int mRouteId, mEventId, mHitchersCount;
    /**
     * Names of fields the user may not change; the code checks "status", "time_mode",
     * "time_mode_once", "point_a" and "point_b".
     */
    private List<String> mLockedFields;
    /**
     * Travel time in seconds as ChooseRoutePointActivity returns it, -1 while unknown.
     */
    private int mDuration = -1;

    /**
     * Set in onCreateView; save, onBackPressed and the pickers read the form from these.
     */
    private EditText mNameView, mSeatCountView, mDescriptionView;
    private RadioButton mDriverView, mPassengerView;
    private RouteAddressView mPointAView, mPointBView;
    private TextView mTimeView;
    private RouteTimeModeView mTimeModeView;

    /**
     * Gets the current form values in the same order as the def* fields; false lets onBackPressed
     * leave without asking. Texts come untrimmed here, while save trims them.
     */
    public abstract boolean routeIsChanged(boolean isFooter, String routeName, RoutePoint pointA, RoutePoint pointB,
                                           Integer time, Integer seatCount, boolean isRegular, List<Integer> week,
                                           Long once, String description);

    /**
     * @param routeId    the "id" argument, -1 for a new route
     * @param pointsList point A with the departure (minutes since 00:00), then point B (departure -1)
     * @param duration   travel time in seconds, -1 when unknown
     * @param weekMask   the week days as "0;2;4;" for a regular route, "" otherwise
     * @param timeOnce   the date in milliseconds for a one-time route, -1 otherwise
     * @param eventId    the "event_id" argument, -1 when the route belongs to no event
     */
    public abstract void onSaveButtonClick(int routeId, boolean isFooter, String routeName, List<RoutePoint> pointsList,
                                           int duration, int seatCount, boolean timeIsRegular, String weekMask,
                                           long timeOnce, String description, int eventId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent arguments give the default, so no "id" yields -1, a new route.
        mRouteId = getArg("id", Integer.class, -1);
        mEventId = getArg("event_id", Integer.class, -1);
        mHitchersCount = getArg("hitchers_count", Integer.class, 0);
        String[] locked = getArg("locked_fields", String[].class);
        // A missing array becomes an empty list, so every contains check below works without a
        // null test.
        mLockedFields = locked == null ? new ArrayList<String>() : Arrays.asList(locked);

        defIsFooter = getArg("status", Boolean.class, false);
        defRouteName = getArg("name", String.class, "");
        defPointA = getPointArg("point_a");
        defPointB = getPointArg("point_b");
        // No default here, so defTime may stay null and setTime then shows an empty field.
        defTime = getArg("time", Integer.class);
        defSeatCount = getArg("seat_count", Integer.class);
        // A new route starts as a regular one on weekdays.
        defIsRegular = getArg("time_mode", Boolean.class, true);
        defWeek = getArg("time_mode_week", ArrayList.class, new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4)));
        defOnce = getArg("time_mode_once", Long.class);
        defDescription = getArg("description", String.class, "");
    }

    /**
     * The search screens hand the points over as a LatLng, the card and the events as a RoutePoint
     * (JSON). A LatLng becomes a point with that position and no name; onStart looks its address up.
     */
    private RoutePoint getPointArg(String key) {
        Object arg = getArg(key);
        // Such a point gets the device language as its locale, as points chosen on the map do in
        // onActivityResult.
        if (arg instanceof LatLng) {
            LatLng location = (LatLng) arg;
            RoutePoint point = new RoutePoint(location.latitude, location.longitude);
            point.setLocale(Locale.getDefault().getLanguage());
            return point;
        }
        // Any other argument is read as a RoutePoint.
        return getArg(key, RoutePoint.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.route_form, container, false);
        mNameView = (EditText) v.findViewById(R.id.route_form_name);
        mDriverView = (RadioButton) v.findViewById(R.id.route_form_driver);
        mPassengerView = (RadioButton) v.findViewById(R.id.route_form_passenger);
        mPointAView = (RouteAddressView) v.findViewById(R.id.route_form_point_a);
        mPointBView = (RouteAddressView) v.findViewById(R.id.route_form_point_b);
        mTimeView = (TextView) v.findViewById(R.id.route_form_time);
        mSeatCountView = (EditText) v.findViewById(R.id.route_form_seat_count);
        mTimeModeView = (RouteTimeModeView) v.findViewById(R.id.route_form_time_mode);
        mDescriptionView = (EditText) v.findViewById(R.id.route_form_description);

        mNameView.setText(defRouteName);
        (defIsFooter ? mPassengerView : mDriverView).setChecked(true);
        // A route with companions keeps its kind.
        if (mLockedFields.contains("status") || mHitchersCount > 0) {
            // The checked button stays checked; only the choice is frozen.
            mDriverView.setEnabled(false);
            mPassengerView.setEnabled(false);
        }
        // The points are copied, so the name set later by resolveAddress or the map changes the
        // copy and leaves defPointA and defPointB as they came.
        if (defPointA != null)
            setPoint(mPointAView, new RoutePoint(defPointA));
        if (defPointB != null)
            setPoint(mPointBView, new RoutePoint(defPointB));
        setTime(defTime);
        mSeatCountView.setText(defSeatCount == null ? "" : String.valueOf(defSeatCount));
        mTimeModeView.setIsRegular(defIsRegular);
        mTimeModeView.setWeekTime(defWeek);
        // A missing date becomes -1, the "not set" value that save and showDatePicker test.
        mTimeModeView.setOnceTime(defOnce == null ? -1 : defOnce);
        // The mode kept selected follows defIsRegular: rb_week for a regular route, rb_once
        // otherwise.
        mTimeModeView.setLocked(mLockedFields.contains("time_mode"), defIsRegular ? R.id.rb_week : R.id.rb_once,
                mLockedFields.contains("time_mode_once"));
        mDescriptionView.setText(defDescription);

        // Each listener gets its point's lock name, so PointClick refuses only the locked one.
        mPointAView.setOnClickListener(new PointClick(ChooseRoutePointFragment.WHICH_A, "point_a"));
        mPointBView.setOnClickListener(new PointClick(ChooseRoutePointFragment.WHICH_B, "point_b"));
        mTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });
        mTimeModeView.setOnRouteTimeModeOnceClickListener(new RouteTimeModeView.OnRouteTimeModeOnceClickListener() {
            @Override
            public void onClick(RouteTimeModeView mode) {
                showDatePicker();
            }
        });
        v.findViewById(R.id.route_form_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but resolveAddress returns at once for a point that has a name, so
        // only unnamed points cause a request.
        resolveAddress(mPointAView, KEY_RESOLVE_A);
        resolveAddress(mPointBView, KEY_RESOLVE_B);
    }

    /**
     * Looks up the address of a point that came without a name (a LatLng argument), as
     * ChooseRoutePointFragment does; a failed lookup leaves the unresolved-address text.
     */
    private void resolveAddress(final RouteAddressView view, int cacheKeyId) {
        final RoutePoint point = view.getPoint();
        // Nothing to look up for an empty field, a fake point or a point that already has a name.
        if (point == null || point.isFake() || !TextUtils.isEmpty(point.getName()))
            return;
        // Placeholder text while the lookup runs.
        view.setText(R.string.resolving_address);
        // The Location only carries the coordinates the request takes.
        Location location = new Location("");
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        // The address is asked for in the device language, the same locale set on the point.
        executeOrContinueRequestNoCache(new GoogleGetLocationAddressRequest(getString(R.string.GOOGLE_SERVER_API_KEY), location, Locale.getDefault().getLanguage()),
                getOrCreateCacheKey(cacheKeyId), new PToastedRequestListener<GoogleLocationAddressResponse>(this) {
                    @Override
                    public void onSuccess(GoogleLocationAddressResponse response) {
                        // A reply that is not OK counts as no address and falls through to the
                        // unresolved text.
                        onAddress(response.isOK() ? response.getAddress() : null);
                    }

                    @Override
                    public void onFailure(PResponse responseBase) {
                        onAddress(null);
                    }

                    private void onAddress(String address) {
                        // The user may have chosen another point meanwhile.
                        if (isAdded() && view.getPoint() == point) {
                            // The point is changed in place; setPoint is called again so the view
                            // shows the new name and clears any error.
                            point.setName(TextUtils.isEmpty(address) ? getString(R.string.unresolved_address) : address);
                            setPoint(view, point);
                        }
                    }
                });
    }

    private void setPoint(RouteAddressView view, RoutePoint point) {
        view.setPoint(point);
        // Clears any error save put on the field, so a newly set point is no longer marked.
        view.setError(null);
    }

    /**
     * Opens the map to choose point A or B, with both current points shown.
     */
    private class PointClick implements View.OnClickListener {
        private final int mWhich;
        private final String mKey;

        PointClick(int which, String key) {
            mWhich = which;
            mKey = key;
        }

        @Override
        public void onClick(View view) {
            // Only this point's own lock is checked; the other point can still be changed.
            if (mLockedFields.contains(mKey)) {
                Toast.makeText(getActivity(), R.string.route_edit_locked_field, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getActivity(), ChooseRoutePointActivity.class);
            // Both points go to the map even when only one is chosen, so the map can show both.
            intent.putExtra(ChooseRoutePointFragment.KEY_POINT_A, toPair(mPointAView.getPoint()));
            intent.putExtra(ChooseRoutePointFragment.KEY_POINT_B, toPair(mPointBView.getPoint()));
            intent.putExtra(ChooseRoutePointFragment.KEY_WHICH_POINT, mWhich);
            intent.putExtra(ChooseRoutePointFragment.KEY_IS_FOOTER, mPassengerView.isChecked());
            // The reply comes back to onActivityResult with REQUEST_POINT.
            startActivityForResult(intent, REQUEST_POINT);
        }
    }

    private static RoutePointNamePair toPair(RoutePoint point) {
        // A missing or fake point goes as null, so the map opens with no position for it.
        return point == null || point.isFake() ? null
                : RoutePointNamePair.create(point.getLocation(), point.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to super, and a cancelled map leaves the form unchanged.
        if (requestCode == REQUEST_POINT && resultCode == Activity.RESULT_OK) {
            RoutePointNamePair result = data.getParcelableExtra(ChooseRoutePointFragment.KEY_RESULT_POINT);
            // The result's "which" selects the field; a missing value counts as point A.
            RouteAddressView view = data.getIntExtra(ChooseRoutePointFragment.KEY_WHICH_POINT, ChooseRoutePointFragment.WHICH_A)
                    == ChooseRoutePointFragment.WHICH_A ? mPointAView : mPointBView;
            // The chosen place replaces the position and name of the point shown, keeping its id.
            RoutePoint point = view.getPoint() == null ? new RoutePoint() : new RoutePoint(view.getPoint());
            point.setLatitude(result.first.latitude);
            point.setLongitude(result.first.longitude);
            point.setName(result.second);
            // The locale is set to the device language, as for LatLng arguments.
            point.setLocale(Locale.getDefault().getLanguage());
            setPoint(view, point);
            // Overwritten on every successful pick, so the duration always belongs to the latest
            // choice; a result without one resets it to -1.
            mDuration = data.getIntExtra(ChooseRoutePointFragment.KEY_RESULT_DURATION, -1);
        }
    }

    private void setTime(Integer time) {
        // The tag holds the minutes as an Integer; null empties the text.
        mTimeView.setTag(time);
        mTimeView.setText(time == null ? "" : RouteUtils.formatTimeShort(time));
        // Clears the error save may have set for a missing time.
        mTimeView.setError(null);
    }

    private Integer getTime() {
        return (Integer) mTimeView.getTag();
    }

    private void showTimePicker() {
        Integer time = getTime();
        // An unset time goes to the picker as -1.
        TimePickerDialog.newInstance(getActivity(), getString(R.string.route_form_time_title), time == null ? -1 : time)
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        // Minutes since 00:00: 7:30 gives 7 * 60 + 30 = 450.
                        setTime(hourOfDay * 60 + minute);
                    }
                })
                .setListener(new PBaseDialogFragment.SimpleDialogListener() {
                    // The picker reports every turn, so Cancel puts the time back.
                    final Integer defVal = getTime();

                    @Override
                    public void onCancel(DialogFragment dialogFragment) {
                        setTime(defVal);
                    }
                })
                .show(getChildFragmentManager());
    }

    private void showDatePicker() {
        long once = mTimeModeView.getOnceTime();
        // An unset date (-1) opens the picker on the current day.
        DatePickerDialog.newInstance(getActivity(), getString(R.string.route_form_date_title),
                once == -1 ? System.currentTimeMillis() : once, -1, System.currentTimeMillis())
                .setDateChangeListener(new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The month is zero-based, as DatePicker reports it; the value is local
                        // midnight of the chosen day.
                        mTimeModeView.setOnceTime(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTimeInMillis());
                    }
                })
                .setListener(new PBaseDialogFragment.SimpleDialogListener() {
                    // Read when the listener is built, before any change, so Cancel restores the
                    // date the dialog opened with.
                    final long defVal = mTimeModeView.getOnceTime();

                    @Override
                    public void onCancel(DialogFragment dialogFragment) {
                        mTimeModeView.setOnceTime(defVal);
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * Null while the field is empty.
     */
    private Integer getSeatCount() {
        String seats = mSeatCountView.getText().toString().trim();
        // The text is trimmed first, so " 3 " gives 3.
        return TextUtils.isEmpty(seats) ? null : Integer.valueOf(seats);
    }

    /**
     * Refuses the first missing or wrong field with a toast and marks it; otherwise hands the form
     * to onSaveButtonClick.
     */
    private void save() {
        String name = mNameView.getText().toString().trim();
        RoutePoint pointA = mPointAView.getPoint();
        RoutePoint pointB = mPointBView.getPoint();
        Integer time = getTime();
        Integer seatCount = getSeatCount();
        // A driver offers at least as many seats as the route already has companions.
        int minSeats = mPassengerView.isChecked() ? 1 : Math.max(1, mHitchersCount);
        boolean regular = mTimeModeView.isRegular();
        List<Integer> week = mTimeModeView.getWeekTime();
        long once = mTimeModeView.getOnceTime();

        // The checks run in form order (name, A, B, time, seats, week, date), so only the first
        // failing field is marked.
        if (TextUtils.isEmpty(name)) {
            refuse(mNameView, getString(R.string.route_error_empty_route_name));
        } else if (pointA == null || pointA.isFake()) {
            refuse(mPointAView, getString(R.string.route_error_wrong_a));
        } else if (pointB == null || pointB.isFake()) {
            refuse(mPointBView, getString(R.string.route_error_wrong_b));
        } else if (time == null || time < 0) {
            refuse(mTimeView, getString(R.string.route_error_empty_time));
        } else if (seatCount == null || seatCount < minSeats) {
            refuse(mSeatCountView, getString(R.string.route_form_error_seats, minSeats));
        } else if (regular && week.isEmpty()) {
            // Null field: the week has no single view to mark, so only the toast shows.
            refuse(null, getString(R.string.route_error_regular_without_dates));
        } else if (!regular && once == -1) {
            // The date text lives inside the mode view, so it is looked up there to be marked.
            refuse((TextView) mTimeModeView.findViewById(R.id.route_once_view), getString(R.string.route_error_once_without_date));
        } else {
            // Copies keep the shown points unchanged: only the copies get the departure, the time
            // on A and -1 on B.
            RoutePoint start = new RoutePoint(pointA);
            start.setDeparture(time);
            RoutePoint end = new RoutePoint(pointB);
            end.setDeparture(-1);
            List<RoutePoint> points = new ArrayList<RoutePoint>(Arrays.asList(start, end));
            // A regular route sends its week as text and -1 for the date; a one-time route sends
            // "" for the week and its date.
            onSaveButtonClick(mRouteId, mPassengerView.isChecked(), name, points, mDuration, seatCount, regular,
                    regular ? Utils.listOfIntegersToString(week) : "", regular ? -1 : once,
                    mDescriptionView.getText().toString().trim(), mEventId);
        }
    }

    private void refuse(TextView field, String message) {
        // Shown even when no field can be marked.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        if (field != null) {
            field.setError(message);
            // Focus moves to the refused field so the user lands on it.
            field.requestFocus();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Without changes the press is not handled here, and false is returned at once.
        if (!routeIsChanged(mPassengerView.isChecked(), mNameView.getText().toString(), mPointAView.getPoint(),
                mPointBView.getPoint(), getTime(), getSeatCount(), mTimeModeView.isRegular(), mTimeModeView.getWeekTime(),
                mTimeModeView.getOnceTime(), mDescriptionView.getText().toString()))
            return false;
        MessageDialog.newInstance(getString(R.string.route_form_back_title), getString(R.string.route_form_back_message))
                .setButtons(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 1 leaves the form with popFragment, 2 only closes the dialog; any other
                        // value does nothing.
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
        // True in every case where the dialog was shown, since leaving now depends on the user's
        // choice.
        return true;
    }
}
