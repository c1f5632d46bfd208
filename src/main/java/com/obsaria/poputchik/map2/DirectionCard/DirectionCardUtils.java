/*
 * Works out when routes depart and orders routes by the nearest departure. getNextSevenTimestamps
 * walks seven consecutive days from a timestamp, forward or back, and keeps the departure time on
 * days whose weekday is in the route's day list. getTimestampListByRoute joins the backward and
 * forward walks for a regular route, or takes the single date of a one-off route.
 * sortByDepartureTime compares routes by the best of those times. The two maps convert between the
 * internal day numbers, Monday 0 to Sunday 6, and Calendar's DAY_OF_WEEK constants.
 */
package com.obsaria.poputchik.map2.DirectionCard;

import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func2;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class DirectionCardUtils {

    static final HashMap<Integer, Integer> dayToCalendarDay = Utils.hashOf(
        0, Calendar.MONDAY,
        1, Calendar.TUESDAY,
        2, Calendar.WEDNESDAY,
        3, Calendar.THURSDAY,
        4, Calendar.FRIDAY,
        5, Calendar.SATURDAY,
        6, Calendar.SUNDAY
    );

    static final HashMap<Integer, Integer> calendarDayToDay = Utils.hashOf(
            Calendar.MONDAY, 0,
            Calendar.TUESDAY, 1,
            Calendar.WEDNESDAY, 2,
            Calendar.THURSDAY, 3,
            Calendar.FRIDAY, 4,
            Calendar.SATURDAY, 5,
            Calendar.SUNDAY, 6
    );

    public static List<Long> getNextSevenTimestamps(
        Calendar calendar,
        int departureHour,
        int departureMinute,
        long currentTimestamp,
        List<Integer> datesList,
        boolean goForward
    ) {
        Utils.notNullObject(calendar);
        Utils.notNullObject(datesList);
        List<Long> result = new LinkedList<Long>();
        Set<Integer> rideDaysOfWeek = new HashSet<Integer>(datesList);

        // The caller's calendar is overwritten. Only hour and minute are replaced, so the seconds
        // and milliseconds of currentTimestamp carry into every result.
        calendar.clear();
        calendar.setTimeInMillis(currentTimestamp);
        calendar.set(Calendar.HOUR_OF_DAY, departureHour);
        calendar.set(Calendar.MINUTE, departureMinute);


        // Seven passes starting on the current day itself, so each weekday is visited exactly once
        // per direction; for example, forward from a Wednesday visits Wednesday through the
        // following Tuesday.
        int i = 7;
        do {
            int calDay = calendar.get(Calendar.DAY_OF_WEEK);
            // calendarDayToDay covers all seven Calendar weekdays, so this lookup always finds a
            // value.
            int internalDay = calendarDayToDay.get(calDay);

            if (rideDaysOfWeek.contains(internalDay)) {
                result.add(calendar.getTimeInMillis());
            }
            i--;
            calendar.add(Calendar.DAY_OF_MONTH, goForward ? 1 : -1);
        } while (i > 0);

        return result;
    }

    public static List<Long> getTimestampListByRoute(Calendar calendar, Route_16 route) {
        return getTimestampListByRoute(calendar, route, System.currentTimeMillis());
    }

    private static List<Long> getTimestampListByRoute(Calendar calendar, Route_16 route, long currentTimestamp) {
        Utils.notNullObject(route);
        List<Long> result;
        if (route.isRegular()) {
            int[] hoursMunutes = RouteUtils.getHoursAndMinutes(route);
            List<Integer> dayList = route.getDatesList();

            result = new ArrayList<Long>();
            // The backward walk comes first, then the forward one, giving up to 14 times. The
            // current day is visited by both walks, so a route that runs today yields that
            // timestamp twice.
            for (Boolean forwardDirection : Arrays.asList(false, true)) {
                List<Long> timestamps = getNextSevenTimestamps(
                        calendar, hoursMunutes[0], hoursMunutes[1], currentTimestamp, dayList, forwardDirection);
                result.addAll(timestamps);
            }
        } else {
            // Arrays.asList gives a fixed-size list holding the one date.
            result = Arrays.asList(route.getDate());
        }

        return result;
    }

    public static FunList<Route_16> sortByDepartureTime(List<Route_16> routes) {
        final Calendar calendar = Calendar.getInstance();
        final long currentTimestamp = System.currentTimeMillis();
        // The Calendar and the current time are captured once, so every comparison in one sort
        // uses the same reference time and shares one Calendar instance.
        return FunList.newList(routes).sortWith(new Comparator<Route_16>() {
            @Override
            public int compare(Route_16 lhs, Route_16 rhs) {
                List<Long> leftTs = getTimestampListByRoute(calendar, lhs, currentTimestamp);
                List<Long> rightTs = getTimestampListByRoute(calendar, rhs, currentTimestamp);
                // findBestTime keeps the better of two times relative to now: the earlier of two
                // future times, a future time over a past one, and the earlier of two past times.
                // With now = 100: (150, 120) gives 120, (90, 150) gives 150, and (90, 50) gives
                // 50. The three branches cover every combination, so the throw is never reached.
                Func2<Long, Long, Long> findBestTime = new Func2<Long, Long, Long>() {
                    @Override
                    public Long call(Long ts1, Long ts2) {
                        long diff1 = ts1 - currentTimestamp;
                        long diff2 = ts2 - currentTimestamp;

                        boolean inTheFuture1 = diff1 > 0;
                        boolean inTheFuture2 = diff2 > 0;

                        if (inTheFuture1 && inTheFuture2) {
                            return ts1 > ts2 ? ts2 : ts1;

                        } else if (inTheFuture1 ^ inTheFuture2 ) {
                            return inTheFuture1 ? ts1 : ts2;

                        } else if (!inTheFuture1 && !inTheFuture2) {
                            return ts1 > ts2 ? ts2 : ts1;

                        } else {
                            throw new IllegalStateException(ts1 + " " + ts2);
                        }
                    }
                };



                // The seed -1 counts as a past time smaller than any real timestamp, so it beats
                // every past time and loses only to a future one. A route with no future departure
                // therefore folds to -1.
                long leftNearestDeparture = FunList.newList(leftTs).foldLeft(-1L, findBestTime);
                long rightNearestDeparture = FunList.newList(rightTs).foldLeft(-1L, findBestTime);
                long best = findBestTime.call(leftNearestDeparture, rightNearestDeparture);

                // Equal nearest times compare as 0, so two routes with no future departure (both
                // -1) tie. Otherwise the route whose time findBestTime prefers sorts first.
                return leftNearestDeparture == rightNearestDeparture ? 0 : (best == leftNearestDeparture ? -1 : 1);
            }
        });
    }
}
