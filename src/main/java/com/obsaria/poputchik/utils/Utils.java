/*
 * Static helpers for the app's screens: input checks, string joining and input masking, keyboard
 * control, local and UTC midnight stamps and their text forms, map distances, small tuples, and a
 * semicolon encoding of integer lists that stringToListOfIntegers reverses. The date-text methods
 * share four formatter instances built once with the default locale and time zone, and
 * getNiceDateText picks among them by comparing years and days of the year. maskedPhone feeds a
 * fixed mask to masked, and the overloads with fewer arguments pass defaults to the fuller ones.
 * The methods keep no other state.
 */
package com.obsaria.poputchik.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obsaria.poputchik.R;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class Utils {
	/**
	 * Test used by filter below: an element stays in the list only when pass returns true.
	 */
	public interface Filter<T> {
		public boolean pass(T value);
	}
	
	/**
	 * Throws a RuntimeException with no message when b is false; the two-argument form below adds
	 * a message.
	 */
	public static void asssert(boolean b) {
		if(b == false)
			throw new RuntimeException();
	}
	
	/**
	 * Throws on the first null argument; calling with no arguments, or with a null array itself as
	 * notNull((Object[]) null), passes without a throw.
	 */
	public static void notNull(Object... objects) {
		if(objects != null)
			for(Object o : objects)
				if(o == null)
					throw new NullPointerException();
	}
	
	/**
	 * Null and empty strings are dropped before joining, so separators fall only between kept
	 * parts: join(", ", "a", null, "", "b") gives "a, b", and when nothing is kept the result is
	 * "".
	 */
	public static String join(String by, String...strings) {
		StringBuilder sb = new StringBuilder();
		List<String> notEmptyStrs = new ArrayList<String>();
		for(int i = 0, len2 = strings.length; i < len2; i++)
			if(strings[i] != null && strings[i].length() != 0)
				notEmptyStrs.add(strings[i]);

		for(int i = 0, len = notEmptyStrs.size(); i < len; i++) {
			sb.append(notEmptyStrs.get(i));
			if(i != len - 1)
				sb.append(by);
		}
		return sb.toString();
	}
	
	/**
	 * Copies the list into an array so the array form applies the same skipping of null and empty
	 * parts.
	 */
	public static String join(String by, List<String> strings) {
		String[] ss = new String[strings.size()];
		for(int i = 0, len = ss.length; i < len; i++)
			ss[i] = strings.get(i);
		return join(by, ss);
	}
	
	public static String masked(String mask, String erasePattern, String text) {
		// erases symbols satisfying `erasePattern` in `text`, then applies `mask` to
		// `text` following the rule: if `mask` char is '#', replaces it by first
		// following `text` character.
		
		char[] ctext = text.replaceAll(erasePattern, "").toCharArray();
		char[] cmask = mask.toCharArray();

		// An empty mask, or a text that is empty once erased, gives "" rather than the bare mask.
		if(ctext.length > 0 && cmask.length > 0) {
			Deque<Character> textDeque = new ArrayDeque<Character>();
			for(char c : ctext)
				textDeque.add(c);
			int lastSubsIndex = 0;
			for(int i = 0, len = cmask.length; i < len; i++) {
				char c = cmask[i];
				// Worked case with maskedPhone and "8912": the four digits fill mask positions 1,
				// 4, 5 and 6; the next '#' at position 9 finds the deque empty, so the copy cut
				// after position 6 gives "+8 (912" and drops the ") " that follows.
				if(c == '#') {
					if(textDeque.size() > 0) {
						lastSubsIndex = i;
						cmask[i] = textDeque.removeFirst();
					} else {
						return String.valueOf(Arrays.copyOf(cmask, lastSubsIndex + 1));
					}
				}
			}
			// Reached once every '#' is filled; digits beyond the number of '#' are dropped, and a
			// mask without '#' comes back unchanged.
			return String.valueOf(cmask);
		}
		return "";
	}
	
	/**
	 * With no focused view nothing happens; otherwise focus is cleared as well as the keyboard
	 * hidden.
	 */
	public static void hideKeyboard(Activity act) {
		View v = act.getCurrentFocus();
		if(v != null) {
			v.clearFocus();
			((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * SHOW_IMPLICIT asks for the keyboard without forcing it to stay open.
	 */
	public static void showKeyboard(Context context, View view) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Local midnight of the day: clear() zeroes every field, the time of day included, before the
	 * date is set. The month follows Calendar and counts from 0.
	 */
	public static long ymdToTs(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m, d);
		return c.getTimeInMillis();
	}
	
	/**
	 * As ymdToTs but in GMT, so the stamp is midnight UTC whatever the device zone;
	 * tsToUtcDateTimeString turns it back into the same day.
	 */
	public static long ymdToUtcTs(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		c.set(y, m, d);
		return c.getTimeInMillis();
	}
	
	public static String formatDate(Context context, long ms) {
		return DateUtils.formatDateTime(context, ms, DateUtils.FORMAT_SHOW_DATE);
	}
	
	/**
	 * Whole years between time and now in the default zone: the year difference drops by one while
	 * the current month and day have not reached the stored ones, e.g. stored month 5, current
	 * month 3 and a year difference of 24 give 23.
	 */
	public static int getAge(long time) {
		Calendar currentCalendar = Calendar.getInstance();
		Calendar otherOne = Calendar.getInstance();
		otherOne.setTimeInMillis(time);
		
		int diff = currentCalendar.get(Calendar.YEAR) - otherOne.get(Calendar.YEAR);

		if(otherOne.get(Calendar.MONTH) > currentCalendar.get(Calendar.MONTH) || 
		(currentCalendar.get(Calendar.MONTH) == otherOne.get(Calendar.MONTH) && otherOne.get(Calendar.DAY_OF_MONTH) > currentCalendar.get(Calendar.DAY_OF_MONTH)))
		    diff--;
		
		return diff;
	}
	
	/**
	 * PNG is lossless, so the quality of 100 has no effect; a null bitmap gives null.
	 * Base64.DEFAULT breaks long output into lines.
	 */
	public static String bitmapToBase64String(Context context, Bitmap bm) {
		String data = null;
	    if (bm != null) {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	        byte[] byteArray = baos.toByteArray();
	        data = Base64.encodeToString(byteArray, Base64.DEFAULT);
	    }
	    return data;
	}
	
	/**
	 * Membership goes through a HashSet, so it relies on equals and hashCode, and a null value
	 * matches when the arguments include null.
	 */
	public static <T> boolean in(T value, T...set) {
		Set<T> s = new HashSet<T>();
		Collections.addAll(s, set);
		return s.contains(value);
	}
	
	/**
	 * These formatters are shared static instances using the default locale and zone. The time
	 * pattern starts with the quoted literal ", " so it can follow a today or yesterday label
	 * directly.
	 */
	private static final DateFormat TIME_ONLY_FORMAT = new SimpleDateFormat("', 'HH:mm");
	private static final DateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("d MMMM yyyy");
	private static final DateFormat PRETTY_DATE_FORMAT = new SimpleDateFormat("d MMMM', 'HH:mm");
	private static final DateFormat PRETTY_LONG_DATE_FORMAT = new SimpleDateFormat("d MMMM yyyy', 'HH:mm");

	public static String getTime(long millis) {
		return TIME_ONLY_FORMAT.format(millis);
	}

	public static String getDateOnly(long millis) {
		return DATE_ONLY_FORMAT.format(millis);
	}

	public static String getPrettyDate(long millis) {
		return PRETTY_DATE_FORMAT.format(millis);
	}
	
	public static String getPrettyLongDate(long millis) {
		return PRETTY_LONG_DATE_FORMAT.format(millis);
	}
	
	/**
	 * An earlier year gives the full date with year. More than one day back, or a later day, gives the
	 * date without year. Otherwise the result is a today/yesterday label plus ", HH:mm". Days are compared only
	 * by day-of-year.
	 */
	public static String getNiceDateText(Context context, long millis) {
		// Example: now on day 1 of a year and millis on day 365 of the year before gives yearDiff
		// 1, so the long date is shown, not yesterday; a later year makes yearDiff negative and
		// falls through to the day checks.
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		int yearDiff = now.get(Calendar.YEAR) - date.get(Calendar.YEAR);
		int daysDiff = now.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR);
		if(yearDiff > 0) {
			return getPrettyLongDate(date.getTimeInMillis());
		} else {
			if(daysDiff > 1 || daysDiff < 0) {
				return getPrettyDate(date.getTimeInMillis());
			} else {
				// daysDiff is 0 or 1 here, choosing the label that TIME_ONLY_FORMAT's ", HH:mm"
				// then follows.
				return context.getString(daysDiff == 0 ? R.string.route_details_today : R.string.route_details_yesterday)
						+ getTime(date.getTimeInMillis());
			}
		}
	}
	
	/**
	 * Mutable pair with public fields; toString gives "[first, second]".
	 */
	public static class Touple2<A, B> {
		public A first;
		public B second;

		public Touple2(A first, B second) {
			this.first = first;
			this.second = second;
		}
		
		@Override
		public String toString() {
			return Arrays.asList(first, second).toString();
		}
	}
	
	/**
	 * Triple that extends the pair, so it can stand wherever a Touple2 is expected; toString lists
	 * all three values.
	 */
	public static class Touple3<A, B, C> extends Touple2<A, B> {
		public C third;

		public Touple3(A first, B second, C third) {
			super(first, second);
			this.third = third;
		}
		
		@Override
		public String toString() {
			return Arrays.asList(first, second, third).toString();
		}
	}
	
	/**
	 * Each value is followed by ';', so [3, 17] gives "3;17;", while an empty or null list gives
	 * "".
	 */
	public static String listOfIntegersToString(List<Integer> list) {
		String allDates;
		if(list == null) {
			allDates = "";
		} else {
			StringBuilder datesStringBuilder = new StringBuilder();
			for(Integer day : list)
				datesStringBuilder.append(day).append(';');
			allDates = datesStringBuilder.toString();
		}
		return allDates;
	}
	
	public static List<Integer> stringToListOfIntegers(String s) {
		List<Integer> result = new ArrayList<Integer>();
		if(!TextUtils.isEmpty(s)) {
			// split drops trailing empty strings, so the last ';' written by
			// listOfIntegersToString adds no element and "3;17;" gives [3, 17]; a non-numeric part
			// throws NumberFormatException.
			String[] daysStringArray = s.split(";");
			for(String dayOfYear : daysStringArray)
				result.add(Integer.parseInt(dayOfYear));
		}
		
		return result;
	}

	// Members the older screens call.

	/**
	 * Throws a bare RuntimeException when o is null (see notNull).
	 */
	public static void notNullObject(Object o) {
		if (o == null) {
			throw new RuntimeException();
		}
	}

	/**
	 * Hides the keyboard for the window of the given token, for callers holding a token instead of
	 * an Activity.
	 */
	public static void hideKeyboard(Context context, IBinder windowToken) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Rounds dp times the display density, e.g. 10 dp at density 1.5 gives 15 px.
	 */
	public static int dpToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * True when at least one activity can take the intent; checking first avoids the
	 * ActivityNotFoundException that startActivity throws when none can.
	 */
	public static boolean canResolveIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Alternating keys and values: hashOf("a", 1, "b", 2) gives {a=1, b=2}.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> HashMap<K, V> hashOf(Object... keysAndValues) {
		HashMap<K, V> result = new HashMap<K, V>();
		// A final key with no value is skipped because the loop needs i + 1 in range; a repeated
		// key keeps its last value. The casts are unchecked, so a wrong type fails only where the
		// map's entries are used.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			result.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return result;
	}

	/**
	 * The text as a String, or def when it is null or empty.
	 */
	public static String getString(CharSequence s, String def) {
		return TextUtils.isEmpty(s) ? def : s.toString();
	}

	/**
	 * True when every value is true.
	 */
	public static boolean isTrue(boolean... values) {
		for (boolean value : values) {
			if (!value) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Distance in metres.
	 */
	public static double getDistance(LatLng a, LatLng b) {
		float[] result = new float[1];
		// distanceBetween writes the distance into result[0] as a float, which is widened to
		// double on return.
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
		return result[0];
	}

	/**
	 * Index of the point nearest to src.
	 */
	public static int getCloserPoint(LatLng src, LatLng[] points) {
		// Strict < keeps the earlier index on ties; an empty or one-element array gives 0.
		int closest = 0;
		for (int i = 1; i < points.length; i++) {
			if (getDistance(src, points[i]) < getDistance(src, points[closest])) {
				closest = i;
			}
		}
		return closest;
	}

	public static LatLngBounds getLatLngBounds(LatLng a, LatLng b) {
		return new LatLngBounds.Builder().include(a).include(b).build();
	}

	/**
	 * A duration in seconds as "1 h 05 min" (withUnits) or "01:05"; a negative (unknown) one gives "".
	 */
	public static String getFormattedJourneyDuration(int durationSec, Context context, boolean withUnits) {
		// Without units, or for a negative duration, RouteUtils.formatDuration produces the text.
		if (!withUnits || durationSec < 0) {
			return RouteUtils.formatDuration(durationSec);
		}
		// Hours and leftover minutes: 3900 s gives 1 and 5 for the format string.
		return context.getString(R.string.old_journey_duration, durationSec / 3600, (durationSec % 3600) / 60);
	}

	/**
	 * «text»
	 */
	public static String getQuotedText(String text) {
		return "\u00ab" + text + "\u00bb";
	}

	/**
	 * The text, HTML-escaped, in a font tag of the colour resource, for Html.fromHtml.
	 */
	public static String getColoredHtmlText(Context context, String text, int colorResId) {
		// Masking with 0xFFFFFF drops the alpha byte, so colour 0xFF336699 becomes "#336699";
		// htmlEncode makes any markup in text show literally.
		String color = String.format("#%06X", 0xFFFFFF & context.getResources().getColor(colorResId));
		return "<font color=\"" + color + "\">" + TextUtils.htmlEncode(text) + "</font>";
	}

	/**
	 * The value, or def when it is null.
	 */
	public static <T> T getNotNull(T value, T def) {
		return value != null ? value : def;
	}

	public static Toast getToast(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	@SafeVarargs
	public static <T> Set<T> setOf(T... items) {
		// Duplicate items collapse into one entry.
		return new HashSet<T>(Arrays.asList(items));
	}

	/**
	 * Throws a RuntimeException with the message when b is false.
	 */
	public static void asssert(boolean b, String message) {
		if (!b) {
			throw new RuntimeException(message);
		}
	}

	public static String bitmapToBase64String(Bitmap bm) {
		// Delegates with a null context.
		return bitmapToBase64String(null, bm);
	}

	/**
	 * The phone digits in the form "+7 (912) 345-67-89", cut after the last digit typed.
	 */
	public static String maskedPhone(String text) {
		return masked("+# (###) ###-##-##", "[^\\d]", text);
	}

	public static void setEditTextCursorToEnd(EditText editText) {
		// Places the caret at index length, after the last character.
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Starts the activity of the class and, when finishCurrent is set, finishes the current one.
	 */
	public static void newActivity(Activity current, Class<?> activityClass, boolean finishCurrent) {
		// The new activity is requested before finish is called on the current one.
		current.startActivity(new Intent(current, activityClass));
		if (finishCurrent) {
			current.finish();
		}
	}

	public static boolean isMonkeyTest() {
		// True while the UI exerciser monkey is driving the app.
		return ActivityManager.isUserAMonkey();
	}

	/**
	 * A date as "dd-MM-yyyy" in the default time zone.
	 */
	public static String tsToString(long ts) {
		// Builds a new formatter on each call, in the default zone and locale.
		return new SimpleDateFormat("dd-MM-yyyy").format(ts);
	}

	/**
	 * A date as "dd-MM-yyyy" in UTC, e.g. for the midnight stamps of ymdToUtcTs.
	 */
	public static String tsToUtcDateTimeString(long ts) {
		DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(ts);
	}

	/**
	 * Opens a new mail to the address in a mail application (a mailto: intent, which only those
	 * handle).
	 */
	public static void sendEmailOnlyMailClients(Activity activity, String address) {
		// startActivity throws ActivityNotFoundException when nothing handles mailto:, which
		// canResolveIntent can check beforehand.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", address, null)));
	}

	/**
	 * Removes from the list the items that do not pass the filter.
	 */
	public static <T> void filter(List<T> list, Filter<? super T> filter) {
		// Removes in place through the iterator, so the list must support removal; a fixed-size
		// list from Arrays.asList throws UnsupportedOperationException.
		for (Iterator<T> it = list.iterator(); it.hasNext();) {
			if (!filter.pass(it.next())) {
				it.remove();
			}
		}
	}
}
