/*
 * Helpers for routes: filters that keep visible or still-current routes, a chain of strategies
 * that split one address string into two parts, time and coordinate formatting, and ordering by
 * nearest departure. Regular routes carry week-day numbers with Monday as 0 and a departure in
 * minutes after midnight; getNextSevenTimestamps turns these into the timestamps that
 * sortByDepartureTime compares. The overloads further down apply the same rules to db.Route and
 * Route_16.
 */
package com.obsaria.poputchik.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RouteUtils {		
	public static final Utils.Filter<Route> FILTER_HIDDEN_ROUTES = new Utils.Filter<Route>() {

		@Override
		public boolean pass(Route arg) {
			return arg.isVisible();
		}
	};
	
	public static final Utils.Filter<Route> FILTER_OLD_ROUTES = new Utils.Filter<Route>() {

		@Override
		public boolean pass(Route arg) {
			return isRouteFresh(arg);
		}
	};
	
	
	/**
	 * The visibility check runs first, so freshness is only computed for visible routes.
	 */
	public static final Utils.Filter<Route> FILTER_HIDDEN_N_OLD_ROUTES = new Utils.Filter<Route>() {

		@Override
		public boolean pass(Route arg) {
			return FILTER_HIDDEN_ROUTES.pass(arg)  && FILTER_OLD_ROUTES.pass(arg);
		}
	};
	
	
	/**
	 * Splits after a whitespace-free word containing a digit, keeping that word in the first part;
	 * input of 12 characters or fewer is not split. For 20 characters, mid is 10 and leg 5, so the
	 * text before the digit word must be 5 to 15 characters; the greedy group takes the latest
	 * digit word in that range, and the rest, leading space included, becomes the second part.
	 */
	private static AddressStringSplitAlgorithm splitterByDigit = new AddressStringSplitAlgorithm() {
		@Override
		public String[] splitAddress(String arg) {
			if(arg == null)
				arg = "";
			
			boolean isInputBigEnough = arg.length() > 4*3;
			if(isInputBigEnough) {
				int mid = (arg.length()/2);
				int leg = mid/2;
				String pattern = String.format("(.{%d,%d})(\\S*\\d+\\S*)(.*)", leg, mid + leg);
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(arg);
				// lookingAt anchors the match at the start but not the end; with no match, null
				// lets the next splitter try.
				if (m.lookingAt()){
					return new String[]{m.group(1) +m.group(2), m.group(3)};
				}
			}
			
			return null;
		}
	};
	
	/**
	 * Same ranges as the digit splitter, but the cut falls at the latest whitespace in range, and
	 * whitespace left at the edges is trimmed by splitAlgorithmMain.
	 */
	private static AddressStringSplitAlgorithm splitterByMiddleWhiteSpace = new AddressStringSplitAlgorithm() {
		@Override
		public String[] splitAddress(String arg) {
			if(arg == null)
				arg = "";

			boolean isInputBigEnough = arg.length() > 4*3;
			if(isInputBigEnough) {
				int mid = (arg.length()/2);
				int leg = mid/2;
				String pattern = String.format("(.{%d,%d})\\s+(.*)", leg, mid + leg);
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(arg);
				if (m.lookingAt()){
					return new String[]{m.group(1), m.group(2)};
				}
			}
			
			return null;
		}
	};
	
	/**
	 * Same ranges again; the cut is at the latest comma in range, and the comma belongs to neither
	 * part.
	 */
	private static AddressStringSplitAlgorithm splitterByMiddleColon = new AddressStringSplitAlgorithm() {
		@Override
		public String[] splitAddress(String arg) {
			if(arg == null)
				arg = "";

			boolean isInputBigEnough = arg.length() > 4*3;
			if(isInputBigEnough) {
				int mid = (arg.length()/2);
				int leg = mid/2;
				String pattern = String.format("(.{%d,%d})\\,(.*)", leg, mid + leg);
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(arg);
				if (m.lookingAt()){
					return new String[]{m.group(1), m.group(2)};
				}
			}

			return null;
		}
	};
	
	/**
	 * Never returns null, so as the last entry in splitAlgorithms it ends every search with the
	 * whole text first and an empty second part.
	 */
	public static AddressStringSplitAlgorithm splitterPassAll = new AddressStringSplitAlgorithm() {
		public String[] splitAddress(String arg) {
			return new String[]{(arg == null ? "" : arg), ""};
			
		}
	};
	
	public static AddressStringSplitAlgorithm splitAlgorithmMain = new AddressStringSplitAlgorithm() {
		@Override
		public String[] splitAddress(String arg) {
			// The unresolved-address markers are returned whole, before any splitter can cut them.
			if(PoputchikApp.UNRESOLVED_ADDRESS.equals(arg) || PoputchikApp.UNRESOLVED_ADDRESS_EN.equals(arg)) {
				return new String[]{arg, ""};
			}
			for(AddressStringSplitAlgorithm algo : splitAlgorithms) {
				String[] ss = algo.splitAddress(arg);
				if(ss != null) {
					for (int i = 0; i < ss.length; i++) {
						// Trimming removes whitespace the regex groups leave at the edges. A null
						// input ends as two empty strings, since each splitter maps null to "" and
						// only splitterPassAll accepts that.
						ss[i] = ("" + ss[i]).trim();
					}
					return ss;
				}
			}
			
			return new String[]{arg, ""};
		}
	};
	
	/**
	 * Tried in this order, so a digit-bearing word wins over spaces and commas. It must stay below
	 * the four splitters it lists, because static fields initialize in text order.
	 */
	private static AddressStringSplitAlgorithm[] splitAlgorithms = new AddressStringSplitAlgorithm[] {
		splitterByDigit,
		splitterByMiddleWhiteSpace,
		splitterByMiddleColon,
		splitterPassAll
	};
	
	/**
	 * Implementations return null when they cannot split, otherwise a two-element array.
	 */
	public interface AddressStringSplitAlgorithm {
		public String[] splitAddress(String arg);
	};
	
	
	public static String formatCoordinates(double latitude, double longitude) {
		// %f uses the default locale and six decimals: 1.5 and 2.25 give "1.500000 2.250000", with
		// comma decimal marks in locales that use them.
		return String.format("%f %f", latitude, longitude);
	}

	
	
	public static String formatTimeShort(int min) {
		if (min < 0)
			return "";
		// Minutes to HH:MM with no wrap at a day: 125 gives "02:05" and 1500 gives "25:00".
		return String.format("%02d:%02d", min / 60, min % 60);
	}

	public static String formatDuration(int sec) {
		if (sec < 0)
			return "";
		// Leftover seconds are dropped: 3725 gives "01:02".
		return String.format("%02d:%02d", sec / 3600, (sec % 3600) / 60);
	}

	/**
	 * Regular and undated (date -1) routes are always fresh. A one-off dated route with date T is
	 * still fresh at T + 24 h and stale one millisecond later.
	 */
	public static boolean isRouteFresh(Route route) {
		if (route == null) {
			return false;
		}

		long currTs = Calendar.getInstance().getTimeInMillis();

		boolean isRegular = route.isRegular();
		boolean isDated = route.getDate() > -1;

		if (!isRegular) {
			if (isDated) {
				if (currTs - (route.getDate()+24*60*60*1000) > 0) {
					return false;
				}
			}
		}

		return true;
	}

	public static FunList<Route> sortByDepartureTime(List<Route> routes) {
		final Calendar calendar = Calendar.getInstance();
		final long currentTimestamp = System.currentTimeMillis();

		// The comparator rebuilds both routes' candidate departures on every comparison, all
		// against one currentTimestamp taken when sorting starts, so every comparison uses the
		// same reference moment.
		return FunList
			.newList(routes)
			.sortWith(new Comparator<Route>() {
				@Override
				public int compare(Route lhs, Route rhs) {
					final List<Long> leftTs = getTimestampListByRoute(calendar, lhs, currentTimestamp);
					final List<Long> rightTs = getTimestampListByRoute(calendar, rhs, currentTimestamp);
					// Any future time beats a past one, the earlier of two future times wins, and
					// of two past times the earlier wins.
					Func2<Long, Long, Long> findBestTime = new Func2<Long, Long, Long>() {
						@Override public Long call(Long first, Long second) {
							long diffFirst = (first - currentTimestamp);
							long diffSec = (second - currentTimestamp);
							boolean isFirstInFuture = diffFirst > 0;
							boolean isSecondInFuture = diffSec > 0;

							// if both start dates are in the future
							if(isFirstInFuture && isSecondInFuture) {
								// take the earliest one
								return first > second ? second : first;
							} else if(isFirstInFuture ^ isSecondInFuture) {
								// take the one in the future
								return isFirstInFuture ? first : second;
							} else if(!isFirstInFuture && !isSecondInFuture){
								// take the earliest one
								return first > second ? second : first;
							} else {
								throw new IllegalStateException(first + " " + second);
							}
						}
					};

					// The seed -1 is itself in the past, so a route with no future candidate folds
					// to -1, and one with any future candidate folds to its nearest future
					// departure.
					long leftNearestDeparture = FunList.newList(leftTs).foldLeft(-1L, findBestTime);
					long rightNearestDeparture = FunList.newList(rightTs).foldLeft(-1L, findBestTime);

					// Routes with an upcoming departure come first, soonest first; routes that
					// folded to -1 compare equal and go last. Departures in 2 h and 5 h sort
					// before a route with none left.
					long best = findBestTime.call(leftNearestDeparture, rightNearestDeparture);

					//  сравнитель не обязан возвращать -1, 0, 1. А только отрицатиное, 0, положительное. Поэтому тут вот так
					return leftNearestDeparture == rightNearestDeparture ? 0 : best == leftNearestDeparture ? -1 : 1;
				}
			});
	}


	/**
	 * Calendar's week-day constants to route day numbers, Monday 0 through Sunday 6.
	 */
	static final HashMap<Integer, Integer> calendarDayToDay = new HashMap<Integer, Integer>()  {{
		put(Calendar.MONDAY, 0);
		put(Calendar.TUESDAY, 1);
		put(Calendar.WEDNESDAY, 2);
		put(Calendar.THURSDAY, 3);
		put(Calendar.FRIDAY, 4);
		put(Calendar.SATURDAY, 5);
		put(Calendar.SUNDAY, 6);
	}};


	/*
		* В зависимости от стартовой точки и даты маршрута возвращает
		* либо его дату либо
		* даты по расписанию за 7 дней назад и 7 дней вперёд
		*  */
	public static List<Long> getTimestampListByRoute(Calendar calendar1, Route route) {
		return getTimestampListByRoute(calendar1, route, System.currentTimeMillis());
	}

	/**
	 * A one-off route yields just its date. A regular route yields the backward week, then the
	 * forward week; both begin today, so a ride today appears twice, which the fold in
	 * sortByDepartureTime absorbs since it keeps one best time.
	 */
	private static List<Long> getTimestampListByRoute(Calendar calendar1, Route route, long currentTimestamp) {
		List<Long> nextStartTimestampList;

		if(!route.isRegular()) {
			nextStartTimestampList = Arrays.asList(route.getDate());
		} else {
			final int[] hoursMunutes = getHoursAndMinutes(route);
			final List<Integer> dayList = route.getDatesList();

			nextStartTimestampList = new ArrayList<Long>();
			for (Boolean b : Arrays.asList(false, true)) {
				List<Long> list = getNextSevenTimestamps(calendar1, hoursMunutes[0], hoursMunutes[1], currentTimestamp, dayList, b);

				nextStartTimestampList.addAll(list);
			}
		}
		return nextStartTimestampList;
	}

	public static int[] getHoursAndMinutes(Route route) {
		// Departure is stored in minutes after midnight: 450 gives {7, 30}.
		int minutes = route.getStartPoint().getDeparture();
		return new int[]{minutes / 60, minutes % 60};
	}

	/**
	 * Visits seven days starting with the day of currentTimestamp, stepping forward or back, and
	 * keeps the departure time on each day whose number is in datesList. Today Wednesday (2) with
	 * datesList [0, 2] gives Wednesday and next Monday forward, Wednesday and last Monday
	 * backward. The passed Calendar is overwritten and left one step past the last visited day.
	 */
	public static List<Long> getNextSevenTimestamps(
		Calendar calendar1,
		int departureHour,
		int departureMinute,
		long currentTimestamp,
		List<Integer> datesList,
		boolean goForward) {

		List<Long> result = new LinkedList<Long>();

		// As a set, repeated day numbers add nothing; numbers outside 0 to 6 never match.
		Set<Integer> rideDaysOfWeek = new HashSet<Integer>(datesList);

		calendar1.clear();

		// выставляем время старта
		calendar1.setTimeInMillis(currentTimestamp);
		calendar1.set(Calendar.HOUR_OF_DAY, departureHour);
		calendar1.set(Calendar.MINUTE, departureMinute);

		for(int i = 7; i > 0; i--) {
			int calDay = calendar1.get(Calendar.DAY_OF_WEEK);
			int day = calendarDayToDay.get(calDay);

			if (rideDaysOfWeek.contains(day)) {
				result.add(calendar1.getTimeInMillis());
			}

			calendar1.add(Calendar.DATE, goForward ? 1: -1);
		}

		return result;
	}

	// Members the older screens call (db.Route of the v15 screens, Route_16 and RoutePoint_16 of v16).

	public static final Utils.Filter<com.obsaria.poputchik.db.Route> FILTER_HIDDEN_ROUTES_OLD = new Utils.Filter<com.obsaria.poputchik.db.Route>() {
		@Override
		public boolean pass(com.obsaria.poputchik.db.Route arg) {
			return arg.isVisible();
		}
	};

	public static final Utils.Filter<com.obsaria.poputchik.db.Route> FILTER_OLD_ROUTES_OLD = new Utils.Filter<com.obsaria.poputchik.db.Route>() {
		@Override
		public boolean pass(com.obsaria.poputchik.db.Route arg) {
			return isRouteFresh(arg);
		}
	};

	public static final Utils.Filter<com.obsaria.poputchik.db.Route> FILTER_HIDDEN_N_OLD_ROUTES_OLD = new Utils.Filter<com.obsaria.poputchik.db.Route>() {
		@Override
		public boolean pass(com.obsaria.poputchik.db.Route arg) {
			return FILTER_HIDDEN_ROUTES_OLD.pass(arg) && FILTER_OLD_ROUTES_OLD.pass(arg);
		}
	};

	/**
	 * As isRouteFresh(Route): a one-off dated route is fresh until a day after its date.
	 */
	public static boolean isRouteFresh(com.obsaria.poputchik.db.Route route) {
		return route != null && isFresh(route.isRegular(), route.getDate());
	}

	public static boolean isRouteFresh(Route_16 route) {
		return route != null && isFresh(route.isRegular(), route.getDate());
	}

	/**
	 * Fresh unless a one-off route has a date and now is more than 24 hours past it; exactly 24
	 * hours past is still fresh.
	 */
	private static boolean isFresh(boolean isRegular, long date) {
		return isRegular || date <= -1 || Calendar.getInstance().getTimeInMillis() - (date + 24 * 60 * 60 * 1000) <= 0;
	}

	public static int[] getHoursAndMinutes(Route_16 route) {
		int minutes = route.getStartPoint().getDeparture();
		return new int[]{minutes / 60, minutes % 60};
	}

	/**
	 * True when the time falls on a day before today.
	 */
	public static boolean isDateOld(long timestamp) {
		Calendar today = Calendar.getInstance();
		// Midnight today in the default time zone; any earlier moment, such as 23:59 yesterday,
		// counts as old.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return timestamp < today.getTimeInMillis();
	}

	public static String getFormattedCoordinatesString(Resources res, double latitude, double longitude) {
		return formatCoordinates(latitude, longitude);
	}

	/**
	 * The English name when the phone's language is not Russian and the English name is there;
	 * otherwise the name.
	 */
	private static String getNameByLocale(String name, String nameEn) {
		boolean russian = "ru".equals(Locale.getDefault().getLanguage());
		return !russian && !TextUtils.isEmpty(nameEn) ? nameEn : name;
	}

	public static String getSpotNameByLocale(RoutePoint_16 point) {
		return getNameByLocale(point.getName(), point.getNameEn());
	}

	/**
	 * spot: 1 (start) or 2 (end).
	 */
	public static String getSpotNameByLocale(int spot, com.obsaria.poputchik.db.Route route) {
		// Any spot value other than 1 reads the second spot's names.
		return spot == 1 ? getNameByLocale(route.getSpot1Name(), route.getSpot1NameEn())
				: getNameByLocale(route.getSpot2Name(), route.getSpot2NameEn());
	}

	/**
	 * The point's name, or its coordinates while it has none.
	 */
	public static String getMarkerTitle(RoutePoint_16 point) {
		String name = getSpotNameByLocale(point);
		return TextUtils.isEmpty(name) ? formatCoordinates(point.getLatitude(), point.getLongitude()) : name;
	}

	public static String getMarkerTitle(com.obsaria.poputchik.db.Route route, int spot) {
		String name = getSpotNameByLocale(spot, route);
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		// When the locale-chosen name is empty, the same spot's coordinates are shown instead.
		return spot == 1 ? formatCoordinates(route.getSpot1Latitude(), route.getSpot1Longitude())
				: formatCoordinates(route.getSpot2Latitude(), route.getSpot2Longitude());
	}

	/**
	 * The name, or the string emptyNameResId when it is empty.
	 */
	public static String formatRouteName(Context context, String name, int emptyNameResId) {
		return TextUtils.isEmpty(name) ? context.getString(emptyNameResId) : name;
	}

	/**
	 * Shows the week days of a regular route ("Пн, Ср") or the date of a one-off one.
	 */
	public static void formatDateString(Context context, com.obsaria.poputchik.db.Route route, TextView view) {
		if (route.isRegular()) {
			// Each day number indexes week_days_short directly, so it must be a valid position in
			// that array; days appear in the order getDatesArray returns them.
			String[] dayNames = context.getResources().getStringArray(R.array.week_days_short);
			List<String> days = new ArrayList<String>();
			for (int day : route.getDatesArray()) {
				days.add(dayNames[day]);
			}
			view.setText(Utils.join(", ", days));
		} else {
			view.setText(Utils.formatDate(context, route.getDate()));
		}
	}
}
