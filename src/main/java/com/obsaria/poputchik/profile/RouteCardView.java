/*
 * Shows one route as a card inflated from a layout: setRoute fills the name, departure times,
 * two-line addresses, seat counter, cost, duration and either a date or a weekday strip, then dims
 * the whole card when the route is hidden or not fresh. Clicks on the header and the arrow pass
 * the current route to a click listener. When point switching is on, the two point rows also
 * become clickable: a click notifies a point listener and then highlights that row. Each address
 * is split into two lines by a chain of regex splitters tried in order: at a digit token, then at
 * whitespace, then at a comma, and finally the whole string on line one.
 */
package com.obsaria.poputchik.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.ViewUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RouteCardView extends FrameLayout implements View.OnClickListener{

	/**
	 * These values equal the row indexes of days and daysTextViews, which setRoute matches against
	 * the route's date list.
	 */
	public static final int MON = 0;
	public static final int TUE = 1;
	public static final int WED = 2;
	public static final int THU = 3;
	public static final int FRI = 4;
	public static final int SAT = 5;
	public static final int SUN = 6;

	/**
	 * One row per weekday, Monday first; column 0 holds the unselected view id and column 1 the
	 * selected one.
	 */
	private static final int[][] days = {{R.id.common_item_route_days_unselected_mon, R.id.common_item_route_days_selected_mon},
													{R.id.common_item_route_days_unselected_tue, R.id.common_item_route_days_selected_tue},
													{R.id.common_item_route_days_unselected_wed, R.id.common_item_route_days_selected_wed},
													{R.id.common_item_route_days_unselected_thu, R.id.common_item_route_days_selected_thu},
													{R.id.common_item_route_days_unselected_fri, R.id.common_item_route_days_selected_fri},
													{R.id.common_item_route_days_unselected_sat, R.id.common_item_route_days_selected_sat},
													{R.id.common_item_route_days_unselected_sun, R.id.common_item_route_days_selected_sun},
	};
	TextView mTextViewRouteName;
	TextView mTextViewRouteTime_1;
	TextView mTextViewRouteTime_2;
	TextView mTextViewRouteAddress_1_1;
	TextView mTextViewRouteAddress_1_2;
	TextView mTextViewRouteAddress_2_1;
	TextView mTextViewRouteAddress_2_2;
	TextView mTextViewRoutePlaceCouter;
	TextView mTextViewRouteCost;
	TextView mTextViewRouteDuration;
	TextView mTextViewRouteDate;
	/**
	 * Filled in init from days with the same [weekday][0 = unselected, 1 = selected] layout.
	 */
	private TextView[][] daysTextViews = new TextView[7][2];
	private ImageView ivArrov;

	private Route_16 mRoute;
	private View mHeader;

	private View mLayoutPoint1;
	private View mLayoutPoint2;
	private View mTimeDatesGroup;
	private View mCostPlacesGroup;

	/**
	 * Off by default, so the point rows take no clicks and get no tint until
	 * setPointSwitchingEnabled(true) is called.
	 */
	private boolean isPointSwitchingEnabled = false;
	private WhichPoint mPoint = WhichPoint.POINT_1;

	public static enum WhichPoint {
		POINT_1,
		POINT_2
	}

	/**
	 * No-op defaults let onClick call both listeners without null checks; the setters pass any
	 * replacement to Utils.notNullObject before storing it.
	 */
	private OnRouteCardViewClickListener mClickListener = new OnRouteCardViewClickListener() {
		public void onClickRouteDetailed(Route_16 route) {
		}
	};

	private OnRouteCardViewPointListener mPointListener = new OnRouteCardViewPointListener() {
		@Override
		public void OnClickRouteCardViewPoint(WhichPoint point) {
		}
	};

	/**
	 * Blue tints the chosen point row and gray the other; the alpha values are on a 0–255 scale,
	 * so 127 is about half.
	 */
	private int colorBlue = Color.parseColor("#cde2f1");
	private int colorGray = Color.parseColor("#ededed");
	private int alphaFull = 255;
	private int alphaHalf = 127;

	/**
	 * All three constructors run init, so every view field is set before any public method can be
	 * used.
	 */
	public RouteCardView(Context context) {
		super(context);
		init();
	}

	public RouteCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RouteCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the layout into this FrameLayout and caches the child views. Only the header and
	 * the arrow get this class as their click listener here; the point rows get it only through
	 * onPointSwitchingChanged.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.profile_v15_item_route, this);
		mTextViewRouteName = (TextView) findViewById(R.id.common_item_route_tv_routename);
		mTextViewRouteTime_1 = (TextView) findViewById(R.id.common_item_route_tv_time_1);
		mTextViewRouteTime_2 = (TextView) findViewById(R.id.common_item_route_tv_time_2);
		mTextViewRouteAddress_1_1 = (TextView) findViewById(R.id.common_item_route_tv_address_1_1);
		mTextViewRouteAddress_1_2 = (TextView) findViewById(R.id.common_item_route_tv_address_1_2);
		mTextViewRouteAddress_2_1 = (TextView) findViewById(R.id.common_item_route_tv_address_2_1);
		mTextViewRouteAddress_2_2 = (TextView) findViewById(R.id.common_item_route_tv_address_2_2);
		mTextViewRoutePlaceCouter = (TextView) findViewById(R.id.common_item_route_tv_place_counter);
		mTextViewRouteCost = (TextView) findViewById(R.id.common_item_route_tv_cost);
		mTextViewRouteDuration = (TextView) findViewById(R.id.common_item_route_tv_duration);
		mTextViewRouteDate = (TextView) findViewById(R.id.common_item_route_tv_date);
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 2; j++) {
				daysTextViews[i][j] = (TextView) findViewById(days[i][j]);
			}
		}
		ivArrov = (ImageView) findViewById(R.id.common_item_route_iv_arrow);
		ivArrov.setOnClickListener(this);
		mHeader = findViewById(R.id.common_item_route_ll_header);
		mHeader.setOnClickListener(this);

		mLayoutPoint1 = findViewById(R.id.common_item_route_ll_point_1);
		mLayoutPoint2 = findViewById(R.id.common_item_route_ll_point_2);

		mTimeDatesGroup = findViewById(R.id.common_item_route_time_dates_group);
		mCostPlacesGroup = findViewById(R.id.common_item_route_cost_places_group);
	}

	@Override
	public void onClick(View v) {
		// The point listener is called before setPoint stores the new point, so a listener that
		// calls getPoint still sees the previous point.
		switch (v.getId()) {
		// click on header view
			case R.id.common_item_route_ll_header:
			case R.id.common_item_route_iv_arrow:
				mClickListener.onClickRouteDetailed(mRoute);
				break;

			case R.id.common_item_route_ll_point_1:
				mPointListener.OnClickRouteCardViewPoint(WhichPoint.POINT_1);
				setPoint(WhichPoint.POINT_1);
				break;

			case R.id.common_item_route_ll_point_2:
				mPointListener.OnClickRouteCardViewPoint(WhichPoint.POINT_2);
				setPoint(WhichPoint.POINT_2);
				break;
		}
	}

	/**
	 * Attaches this class to both point rows, or removes the listener, and then repaints so the
	 * tint appears or clears at once.
	 */
	private void onPointSwitchingChanged() {
		if (isPointSwitchingEnabled) {
			mLayoutPoint1.setOnClickListener(this);
			mLayoutPoint2.setOnClickListener(this);
		} else {
			mLayoutPoint1.setOnClickListener(null);
			mLayoutPoint2.setOnClickListener(null);
		}
		onPointChanged();
	}

	private void onPointChanged() {
		setBackgroundsP1P2();
	}

	/**
	 * Example: with switching on and POINT_2 chosen, row 1 is gray at alpha 127 and row 2 is blue
	 * at 255. With switching off, both rows get color 0, which is fully transparent, and full
	 * alpha.
	 */
	private void setBackgroundsP1P2() {
		int colorPoint1 = 0, colorPoint2 = 0;
		int alphaPoint1 = alphaFull, alphaPoint2 = alphaFull;
		if (isPointSwitchingEnabled) {
			switch (mPoint) {
				case POINT_1:
					colorPoint1 = colorBlue;
					colorPoint2 = colorGray;
					alphaPoint1 = alphaFull;
					alphaPoint2 = alphaHalf;
					break;
				case POINT_2:
					colorPoint1 = colorGray;
					colorPoint2 = colorBlue;
					alphaPoint1 = alphaHalf;
					alphaPoint2 = alphaFull;
					break;
			}

			mLayoutPoint1.setBackgroundColor(colorPoint1);
			mLayoutPoint2.setBackgroundColor(colorPoint2);
			ViewUtils.setAlpha(alphaPoint1, mLayoutPoint1);
			ViewUtils.setAlpha(alphaPoint2, mLayoutPoint2);
		} else {
			mLayoutPoint1.setBackgroundColor(0);
			mLayoutPoint2.setBackgroundColor(0);
			ViewUtils.setAlpha(alphaFull, mLayoutPoint1);
			ViewUtils.setAlpha(alphaFull, mLayoutPoint2);
		}
	}

	public View getHeaderView() {
		return mHeader;
	}

	/**
	 * INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not shift.
	 */
	public void setArrowVisibility(boolean value) {
		ivArrov.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
	}

	public WhichPoint getPoint() {
		return mPoint;
	}

	/**
	 * Repaints the rows but does not notify the point listener; only clicks do that.
	 */
	public void setPoint(WhichPoint mPoint) {
		this.mPoint = mPoint;
		onPointChanged();
	}

	public void setPointSwitchingEnabled(boolean value) {
		isPointSwitchingEnabled = value;
		onPointSwitchingChanged();
	}

	/**
	 * Checks with Utils.asssert that setRoute has already run.
	 */
	public Route_16 getRoute() {
		Utils.asssert(mRoute != null, "route should be assigned first");
		return mRoute;
	}

	/**
	 * The route must not be null, since its name is read at once. The card fully resets the
	 * weekday strip on each call, so the same view can be bound again to another route.
	 */
	public void setRoute(Route_16 route) {
		this.mRoute = route;

		mTextViewRouteName.setText(RouteUtils.formatRouteName(getContext(),
																								 route.getName(),
																								 R.string.route_without_name));

		RoutePoint_16 startPoint = route.getStartPoint();
		RoutePoint_16 endPoint = route.getEndPoint();

		// If a point is null, its time view is not touched and keeps whatever it showed before.
		if (startPoint != null) {
			boolean routeTimeIsNull;
			TextView view = mTextViewRouteTime_1;
			String startTime = RouteUtils.formatTimeShort(startPoint.getDeparture());
			routeTimeIsNull = TextUtils.isEmpty(startTime);
			view.setText(startTime);
			// An empty formatted departure time shows the finish-flags icon instead of the arrow.
			view.setCompoundDrawablesWithIntrinsicBounds(
					(routeTimeIsNull ? R.drawable.finish_flags : R.drawable.down_arrow),
					0,
					0,
					0);
		}

		if (endPoint != null) {
			boolean endTimeIsNull;
			TextView view = mTextViewRouteTime_2;
			String endTime = RouteUtils.formatTimeShort(endPoint.getDeparture());
			endTimeIsNull = TextUtils.isEmpty(endTime);
			view.setText(endTime);
			view.setCompoundDrawablesWithIntrinsicBounds(
					(endTimeIsNull ? R.drawable.finish_flags : R.drawable.up_arrow),
					0,
					0,
					0);
		}

		String startPointName = RouteUtils.getSpotNameByLocale(startPoint);
		String endPointName = RouteUtils.getSpotNameByLocale(endPoint);

		boolean startPointNull = TextUtils.isEmpty(startPointName);
		boolean endPointNull = TextUtils.isEmpty(endPointName);

		// Coordinates are shown only when the point exists but has no name. Otherwise the name
		// goes through splitAlgorithmMain, which always returns two trimmed strings.
		if (startPointNull && startPoint != null) {
			mTextViewRouteAddress_1_1.setText(RouteUtils.formatCoordinates(startPoint.getLatitude(), startPoint.getLongitude()));
			mTextViewRouteAddress_1_2.setText("");
		} else {
			String[] a = splitAlgorithmMain.splitAddress(startPointName);
			mTextViewRouteAddress_1_1.setText(a[0]);
			mTextViewRouteAddress_1_2.setText(a[1]);
		}

		if (endPointNull && endPoint != null) {
			mTextViewRouteAddress_2_1.setText(RouteUtils.formatCoordinates(endPoint.getLatitude(), endPoint.getLongitude()));
			mTextViewRouteAddress_2_2.setText("");
		} else {
			String[] a = splitAlgorithmMain.splitAddress(endPointName);
			mTextViewRouteAddress_2_1.setText(a[0]);
			mTextViewRouteAddress_2_2.setText(a[1]);
		}

		final Context context = getContext();

		String counterText = String
				.format(context.getString(R.string.route_place_counter_pattern),
							   String.valueOf(route.getFreeSeatCount()));
		mTextViewRoutePlaceCouter.setText(counterText);

		String costText;
		int cost = route.getCost();
		// Only -1 selects the free-ride text; any other value, including 0, goes through the cost
		// pattern.
		if (cost == -1) {
			costText = context.getString(R.string.route_free_cost);
		} else {
			costText = String
					.format(context.getString(R.string.route_cost_pattern), String.valueOf(route.getCost()));
		}
		mTextViewRouteCost.setText(costText);

		mTextViewRouteDuration.setText(Utils.getFormattedJourneyDuration(route.getDuration(), getContext(), true));
		boolean isRouteRegular = route.isRegular();
		// A regular route hides the single date and shows the weekday strip; a one-off route does
		// the reverse.
		mTextViewRouteDate.setVisibility(isRouteRegular ? View.GONE : View.VISIBLE);
		findViewById(R.id.common_item_route_rl_days).setVisibility(isRouteRegular ? View.VISIBLE : View.GONE);
		// Resets every day to unselected first, so a selection from an earlier setRoute call does
		// not carry over.
		for (int i = 0; i < 7; i++){
			daysTextViews[i][0].setVisibility(View.VISIBLE);
			daysTextViews[i][1].setVisibility(View.INVISIBLE);
		}
		if (isRouteRegular){
			// Date entries are matched against weekday indexes 0–6; duplicates collapse in the
			// set, and values outside that range select nothing. Example: {0, 4} marks Monday and
			// Friday.
			Set<Integer> iset = new HashSet<Integer>();
			for (int date : route.getDatesList()){
				iset.add(date);
			}

			for (int i = 0; i < 7; i++){
				daysTextViews[i][0].setVisibility(iset.contains(i) ? View.INVISIBLE : View.VISIBLE);
				daysTextViews[i][1].setVisibility(iset.contains(i) ? View.VISIBLE : View.INVISIBLE);
			}
		} else {
			mTextViewRouteDate.setText(Utils.formatDate(getContext(), route.getDate()));
		}

		// The card drops to alpha 127 when the route is hidden or not fresh; the arrow's own alpha
		// is then set back to 255.
		boolean isRouteInformationFresh = route.isVisible() && RouteUtils.isRouteFresh(route);
		ViewUtils.setAlpha(isRouteInformationFresh ? 255 : 127, this);
		ViewUtils.setAlpha(255, ivArrov);
	}

	/**
	 * Arguments are in dp and are converted to pixels. Only the left and right padding change; top
	 * and bottom keep their current values.
	 */
	public void setHeaderAndLine1AndLine2Padding(int dpLeftPadding, int dpRightPadding) {
		int leftPad = Utils.dpToPixel(dpLeftPadding, getContext());
		int rightPad = Utils.dpToPixel(dpRightPadding, getContext());

		mHeader.setPadding(leftPad,
							mHeader.getPaddingTop(),
							rightPad,
							mHeader.getPaddingBottom());
		mLayoutPoint1.setPadding(leftPad,
										mLayoutPoint1.getPaddingTop(),
										rightPad,
										mLayoutPoint1.getPaddingBottom());
		mLayoutPoint2.setPadding(leftPad,
										mLayoutPoint2.getPaddingTop(),
										rightPad,
										mLayoutPoint2.getPaddingBottom());
		mTimeDatesGroup.setPadding(leftPad, mTimeDatesGroup.getPaddingTop(), rightPad, mTimeDatesGroup.getPaddingBottom());
	}

	public void setOnRouteCardClickListener(OnRouteCardViewClickListener listener) {
		Utils.notNullObject(listener);
		mClickListener = listener;
	}

	public void setOnRouteCardViewPointListener(OnRouteCardViewPointListener listener) {
		Utils.notNullObject(listener);
		mPointListener = listener;
	}

	/**
	 * Called with the bound route, which is null if setRoute has not run yet.
	 */
	public static interface OnRouteCardViewClickListener {
		public void onClickRouteDetailed(Route_16 route);
	}

	public static interface OnRouteCardViewPointListener {
		public void OnClickRouteCardViewPoint(WhichPoint point);
	}

	// Address utils
	public static interface AddressStringSplitAlgorithm {
		/**
		 * Returns a two-element array of line one and line two, or null to let the next splitter
		 * in the chain try.
		 */
		public String[] splitAddress(String input);
	}

	/**
	 * Strings of 12 characters or fewer return null. Example "Main street 12 north", length 20:
	 * minLineLength 10 and delta 5 give 5 to 15 leading characters. lookingAt anchors at the
	 * start, and backtracking settles on "Main street 1" plus the digit token "2", giving "Main
	 * street 12" and " north".
	 */
	private AddressStringSplitAlgorithm splitterByDigit = new AddressStringSplitAlgorithm() {
		@Override
		public String[] splitAddress(String input) {
			input = input == null ? "" : input;
			boolean stringHasEnoughRoomForOneOrTwoLines = input.length() > 12;

			if (stringHasEnoughRoomForOneOrTwoLines) {
				int minLineLength = (int) (input.length() * 0.5);
				int delta = (int) (minLineLength * 0.5);
				int minIndex = delta;
				int maxIndex = minLineLength + delta;
				String regExp =
						String.format("(.{%d,%d})(\\S*\\d+\\S*)(.*)", minIndex,
											 maxIndex);
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(input);
				if (m.lookingAt()) {
					String parts[] = new String[2];
					parts[0] = m.group(1) + m.group(2);
					parts[1] = m.group(3);
					return parts;
				}
			}
			return null;
		}
	};

	/**
	 * Example "Green park lane west", length 20: the first group greedily takes 15 characters,
	 * "Green park lane", and \s+ eats the space, giving "Green park lane" and "west". The
	 * whitespace itself is in neither part.
	 */
	private AddressStringSplitAlgorithm splitterByMiddleWhiteSpace = new AddressStringSplitAlgorithm() {
		@Override
		public String[] splitAddress(String input) {
			input = input == null ? "" : input;
			boolean stringHasEnoughRoomForOneOrTwoLines = input.length() > 12;
			if (stringHasEnoughRoomForOneOrTwoLines) {
				int minLineLength = (int) (input.length() * 0.5);
				int delta = (int) (minLineLength * 0.5);
				int minIndex = delta;
				int maxIndex = minLineLength + delta;
				String regExp =
						String.format("(.{%d,%d})\\s+(.*)", minIndex, maxIndex);
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(input);
				if (m.lookingAt()) {
					String parts[] = new String[2];
					parts[0] = m.group(1);
					parts[1] = m.group(2);
					return parts;
				}
			}
			return null;
		}
	};

	/**
	 * Same 25%–75% window as the other splitters, but the cut is at a comma, which is dropped from
	 * both parts.
	 */
	private AddressStringSplitAlgorithm splitterByMiddleColon =
			new AddressStringSplitAlgorithm() {
				@Override public String[] splitAddress(String input) {
					input = input == null ? "" : input;
					boolean stringHasEnoughRoomForOneOrTwoLines =
							input.length() > 12;
					if (stringHasEnoughRoomForOneOrTwoLines) {
						int minLineLength = (int) (input.length() * 0.5);
						int delta = (int) (minLineLength * 0.5);
						int minIndex = delta;
						int maxIndex = minLineLength + delta;
						String regExp =
								String.format("(.{%d,%d})\\,(.*)", minIndex,
													 maxIndex);
						Pattern p = Pattern.compile(regExp);
						Matcher m = p.matcher(input);
						if (m.lookingAt()) {
							String parts[] = new String[2];
							parts[0] = m.group(1);
							parts[1] = m.group(2);
							return parts;
						}
					}
					return null;
				}
			};

	/**
	 * Never returns null, so the chain always ends here at the latest: the whole input on line one
	 * and an empty line two.
	 */
	private AddressStringSplitAlgorithm splitterPassAll = new AddressStringSplitAlgorithm() {
		@Override
		public String[] splitAddress(String input) {
			String address = input == null ? "" : input;
			String[] splitAddress = new String[] {address, ""};
			return splitAddress;
		}
	};

	/**
	 * Tries the splitters in array order and trims each part of the first non-null result, so a
	 * space left at the cut disappears.
	 */
	private AddressStringSplitAlgorithm splitAlgorithmMain = new AddressStringSplitAlgorithm() {
		@Override
		public String[] splitAddress(String input) {
			for (AddressStringSplitAlgorithm algorithm : splitAlgorithms) {
				String[] splitAddress = algorithm.splitAddress(input);
				if (splitAddress != null) {
					for (int index = 0; index < splitAddress.length; index++) {
						String spot = (splitAddress[index] + "").trim();
						splitAddress[index] = spot;
					}
					return splitAddress;
				}
			}
			return new String[] {input, ""};
		}
	};

	/**
	 * Must be declared after the four splitter fields, because field initializers run in order and
	 * an earlier position would store nulls; the order here sets which split wins.
	 */
	AddressStringSplitAlgorithm[] splitAlgorithms = {
			splitterByDigit,
			splitterByMiddleWhiteSpace,
			splitterByMiddleColon,
			splitterPassAll
	};
}
