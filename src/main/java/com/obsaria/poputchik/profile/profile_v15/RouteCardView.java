/*
 * Renders one saved route as a card. setRoute fills in the name, the two departure times, both
 * addresses and the journey duration, then shows either a single date or a row of weekday markers,
 * and dims the card when the route is hidden or not fresh. Each address is broken into two lines
 * by a chain of regex splitters tried in turn, and the first non-null result wins. Taps on the
 * header or arrow hand the current route to a click listener. When point switching is enabled,
 * taps on either point row notify a point listener and then highlight that row. Both listeners
 * start as no-ops, and setRoute should run before any tap or getRoute, since until then the route
 * is null.
 */
package com.obsaria.poputchik.profile.profile_v15;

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
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.ViewUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All three constructors set the same defaults (POINT_1 selected, no-op listeners, the two
 * highlight colors and the 255/127 alpha pair) before init, so any change to these defaults has to
 * be made in all three.
 */
public class RouteCardView extends FrameLayout implements View.OnClickListener {
    public static final int MON = 0;
    public static final int TUE = 1;
    public static final int WED = 2;
    public static final int THU = 3;
    public static final int FRI = 4;
    public static final int SAT = 5;
    public static final int SUN = 6;

    /**
     * Resource ids of the weekday markers. The row index matches the MON..SUN constants, column 0
     * holds the unselected marker and column 1 the selected one, and init resolves them into
     * daysTextViews with the same shape.
     */
    private static final int[][] days = new int[][]{
            { R.id.common_item_route_days_unselected_mon, R.id.common_item_route_days_selected_mon },
            { R.id.common_item_route_days_unselected_tue, R.id.common_item_route_days_selected_tue },
            { R.id.common_item_route_days_unselected_wed, R.id.common_item_route_days_selected_wed },
            { R.id.common_item_route_days_unselected_thu, R.id.common_item_route_days_selected_thu },
            { R.id.common_item_route_days_unselected_fri, R.id.common_item_route_days_selected_fri },
            { R.id.common_item_route_days_unselected_sat, R.id.common_item_route_days_selected_sat },
            { R.id.common_item_route_days_unselected_sun, R.id.common_item_route_days_selected_sun }
    };
    private TextView[][] daysTextViews = new TextView[7][2];

    TextView mTextViewRouteName;
    TextView mTextViewRouteTime_1;
    TextView mTextViewRouteTime_2;
    TextView mTextViewRouteAddress_1_1;
    TextView mTextViewRouteAddress_1_2;
    TextView mTextViewRouteAddress_2_1;
    TextView mTextViewRouteAddress_2_2;
    TextView mTextViewRouteDuration;
    TextView mTextViewRouteDate;

    private View mHeader;
    private View mLayoutPoint1;
    private View mLayoutPoint2;
    private View mLayout3;
    private ImageView ivArrov;

    private OnRouteCardViewClickListener mClickListener;
    private OnRouteCardViewPointListener mPointListener;
    private Route mRoute;
    /**
     * Which point row is highlighted; it is only drawn when isPointSwitchingEnabled is true,
     * otherwise both rows look alike.
     */
    private WhichPoint mPoint;

    /**
     * When false the point rows have no click listener and no highlight; change it only through
     * setPointSwitchingEnabled so the listeners and backgrounds follow.
     */
    private boolean isPointSwitchingEnabled = false;

    private int colorBlue;
    private int colorGray;
    /**
     * alphaFull and alphaHalf are the 0..255 values passed to ViewUtils.setAlpha for the selected
     * and unselected point rows.
     */
    private int alphaFull;
    private int alphaHalf;

    public RouteCardView(Context context) {
        super(context);
        mPoint = WhichPoint.POINT_1;
        mClickListener = new OnRouteCardViewClickListener(){
            @Override
            public void onClickRouteDetailed(Route route) {}
        };
        mPointListener = new OnRouteCardViewPointListener() {
            @Override
            public void OnClickRouteCardViewPoint(WhichPoint point) {}
        };
        colorBlue = Color.parseColor("#cde2f1");
        colorGray = Color.parseColor("#ededed");
        alphaFull = 255;
        alphaHalf = 127;
        init();
    }

    public RouteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPoint = WhichPoint.POINT_1;
        mClickListener = new OnRouteCardViewClickListener(){
            @Override
            public void onClickRouteDetailed(Route route) {}
        };
        mPointListener = new OnRouteCardViewPointListener() {
            @Override
            public void OnClickRouteCardViewPoint(WhichPoint point) {}
        };
        colorBlue = Color.parseColor("#cde2f1");
        colorGray = Color.parseColor("#ededed");
        alphaFull = 255;
        alphaHalf = 127;
        init();
    }

    public RouteCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPoint = WhichPoint.POINT_1;
        mClickListener = new OnRouteCardViewClickListener(){
            @Override
            public void onClickRouteDetailed(Route route) {}
        };
        mPointListener = new OnRouteCardViewPointListener() {
            @Override
            public void OnClickRouteCardViewPoint(WhichPoint point) {}
        };
        colorBlue = Color.parseColor("#cde2f1");
        colorGray = Color.parseColor("#ededed");
        alphaFull = 255;
        alphaHalf = 127;
        init();
    }

    private void init() {
        // Inflates into this FrameLayout itself, so every findViewById below searches the inflated
        // card; init must finish before setRoute or any setter touches the views.
        LayoutInflater.from(getContext()).inflate(R.layout.profile_v15_item_route, this);
        mTextViewRouteName = (TextView)findViewById(R.id.common_item_route_tv_routename);
        mTextViewRouteTime_1 = (TextView)findViewById(R.id.common_item_route_tv_time_1);
        mTextViewRouteTime_2 = (TextView)findViewById(R.id.common_item_route_tv_time_2);
        mTextViewRouteAddress_1_1  = (TextView)findViewById(R.id.common_item_route_tv_address_1_1);
        mTextViewRouteAddress_1_2 = (TextView)findViewById(R.id.common_item_route_tv_address_1_2);
        mTextViewRouteAddress_2_1  = (TextView)findViewById(R.id.common_item_route_tv_address_2_1);
        mTextViewRouteAddress_2_2 = (TextView)findViewById(R.id.common_item_route_tv_address_2_2);
        mTextViewRouteDuration = (TextView)findViewById(R.id.common_item_route_tv_duration);
        mTextViewRouteDate = (TextView)findViewById(R.id.common_item_route_tv_date);





        // Fills daysTextViews so that daysTextViews[i][j] is the view whose id is days[i][j].
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 2; j++) {
                daysTextViews[i][j] = (TextView) findViewById(days[i][j]);
            }
        }

        ivArrov = (ImageView)findViewById(R.id.common_item_route_iv_arrow);
        // The arrow and the header share this view as their listener; the point rows get it only
        // in onPointSwitchingChanged.
        ivArrov.setOnClickListener(this);

        mHeader = findViewById(R.id.common_item_route_ll_header);
        mHeader.setOnClickListener(this);

        mLayoutPoint1 = findViewById(R.id.common_item_route_ll_point_1);
        mLayoutPoint2 = findViewById(R.id.common_item_route_ll_point_2);
        mLayout3 = findViewById(R.id.common_item_route_ll_3);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.common_item_route_ll_header:
                // Header and arrow taps report the same route; mRoute is null here if setRoute has
                // not been called yet.
                mClickListener.onClickRouteDetailed(mRoute);
                break;
            case R.id.common_item_route_iv_arrow:
                mClickListener.onClickRouteDetailed(mRoute);
                break;
            case R.id.common_item_route_ll_point_1:
                // The listener is told before setPoint runs, so a call to getPoint inside it still
                // returns the previously selected point.
                mPointListener.OnClickRouteCardViewPoint(WhichPoint.POINT_1);
                this.setPoint(WhichPoint.POINT_1);
                break;
            case R.id.common_item_route_ll_point_2:
                mPointListener.OnClickRouteCardViewPoint(WhichPoint.POINT_2);
                this.setPoint(WhichPoint.POINT_2);
                break;
            default:

        }
    }

    /**
     * Attaches or detaches the point-row click handlers to match the flag, then redraws so the
     * highlight appears or disappears at once.
     */
    private void onPointSwitchingChanged() {
        if(isPointSwitchingEnabled){
            mLayoutPoint1.setOnClickListener(this);
            mLayoutPoint2.setOnClickListener(this);
        }else{
            mLayoutPoint1.setOnClickListener(null);
            mLayoutPoint2.setOnClickListener(null);
        }
        onPointChanged();
    }

    private void onPointChanged(){
        setBackgroundsP1P2();
    }

    /**
     * Enabled with mPoint POINT_2: row 2 gets colorBlue at alpha 255 and row 1 gets colorGray at
     * alpha 127. Disabled: both rows keep the initial color 0 and full alpha whatever mPoint
     * holds.
     */
    private void setBackgroundsP1P2(){
        //Background Colors
        int colorPoint1 = 0;
        int colorPoint2 = 0;

        //Alpha
        int alphaPoint1 = alphaFull;
        int alphaPoint2 = alphaFull;

        if(isPointSwitchingEnabled) {
            switch (mPoint) {
                case POINT_1:
                    colorPoint1 = colorBlue;
                    colorPoint2 = colorGray;
                    alphaPoint1 = alphaFull;
                    alphaPoint2 = alphaHalf;
                    break;
                case POINT_2:
                    colorPoint2 = colorBlue;
                    colorPoint1 = colorGray;
                    alphaPoint2 = alphaFull;
                    alphaPoint1 = alphaHalf;
                    break;
            }
            mLayoutPoint1.setBackgroundColor(colorPoint1);
            mLayoutPoint2.setBackgroundColor(colorPoint2);
            ViewUtils.setAlpha(alphaPoint1, mLayoutPoint1);
            ViewUtils.setAlpha(alphaPoint2, mLayoutPoint2);

        }else{
            mLayoutPoint1.setBackgroundColor(colorPoint1); //set to transparent (zero)
            mLayoutPoint2.setBackgroundColor(colorPoint2);
            ViewUtils.setAlpha(alphaFull, mLayoutPoint1);
            ViewUtils.setAlpha(alphaFull, mLayoutPoint2);
        }
    }

    public View getHeaderView(){
        return mHeader;
    }

    public void setArrowVisibility(boolean isVisible){
        // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the header does not
        // shift when the arrow is hidden.
        ivArrov.setVisibility(isVisible?VISIBLE:INVISIBLE);
    }

    public WhichPoint getPoint() {
        return mPoint;
    }

    /**
     * Only redraws the highlight. Unlike a tap, it does not call the point listener, and with
     * switching disabled the new point is stored but not shown.
     */
    public void setPoint(WhichPoint mPoint) {
        this.mPoint = mPoint;
        onPointChanged();
    }

    public void setPointSwitchingEnabled(boolean isPointSwitchingEnabled){
        this.isPointSwitchingEnabled = isPointSwitchingEnabled;
        onPointSwitchingChanged();
    }

    public Route getRoute(){
        // Precondition: setRoute has been called; otherwise Utils.asssert receives false.
        Utils.asssert(mRoute != null, "route should be assigned first");
        return mRoute;

    }
    /**
     * Every view is rewritten on each call, so the card can be switched from one route to another;
     * route must be non-null because its getters are called directly.
     */
    public void setRoute(Route route) {
        mRoute = route;

        mTextViewRouteName.setText(RouteUtils.formatRouteName(getContext(), route.getName(), R.string.route_without_name));

        final TextView time1 = mTextViewRouteTime_1;
        {
            String timeString = RouteUtils.formatTimeShort(route.getSpot1Departure());
            final boolean isEmpty = TextUtils.isEmpty(timeString);
            time1.setText(timeString);
            // An empty formatted time swaps the down arrow for the finish flags; the drawable is
            // placed to the left of the text.
            time1.setCompoundDrawablesWithIntrinsicBounds(isEmpty ? R.drawable.finish_flags : R.drawable.down_arrow, 0, 0, 0);
        }

        final TextView time2 = mTextViewRouteTime_2;
        {
            String timeString = RouteUtils.formatTimeShort(route.getSpot2Departure());
            final boolean isEmpty = TextUtils.isEmpty(timeString);
            time2.setText(timeString);
            // Same rule as the first time, with the up arrow for the second spot.
            time2.setCompoundDrawablesWithIntrinsicBounds(isEmpty ? R.drawable.finish_flags : R.drawable.up_arrow, 0, 0, 0);
        }

        final String spot1Name = RouteUtils.getSpotNameByLocale(1, route);
        final String spot2Name = RouteUtils.getSpotNameByLocale(2, route);
        // These flags are true when the spot has no name for the locale; in that case its
        // coordinates are shown instead of an address.
        final boolean spot1Coordinates = TextUtils.isEmpty(spot1Name);
        final boolean spot2Coordinates = TextUtils.isEmpty(spot2Name);


        String[] address2lines;
        if (spot1Coordinates) {
            mTextViewRouteAddress_1_1.setText(RouteUtils.formatCoordinates(route.getSpot1Latitude(), route.getSpot1Longitude()));
            // The second line is cleared so text from a previous route does not remain.
            mTextViewRouteAddress_1_2.setText("");
        } else {
            // splitAlgorithmMain always returns a two-element array, so indexes 0 and 1 are
            // present.
            address2lines = splitAlgorithmMain.splitAddress(spot1Name);
            mTextViewRouteAddress_1_1.setText(address2lines[0]);
            mTextViewRouteAddress_1_2.setText(address2lines[1]);
        }

        if (spot2Coordinates) {
            mTextViewRouteAddress_2_1.setText(RouteUtils.formatCoordinates(route.getSpot2Latitude(), route.getSpot2Longitude()));
            mTextViewRouteAddress_2_2.setText("");
        } else {
            address2lines = splitAlgorithmMain.splitAddress(spot2Name);
            mTextViewRouteAddress_2_1.setText(address2lines[0]);
            mTextViewRouteAddress_2_2.setText(address2lines[1]);
        }

        mTextViewRouteDuration.setText(Utils.getFormattedJourneyDuration(route.getDuration(), getContext(), true));
        boolean regular = route.isRegular();
        // Regular routes show weekday markers instead of a date; one-off routes show the date and
        // hide the markers row.
        mTextViewRouteDate.setVisibility(regular ? GONE : VISIBLE);
        findViewById(R.id.common_item_route_rl_days).setVisibility(regular?VISIBLE:GONE);
        // Every day is first reset to unselected so markers from a previous route do not carry
        // over.
        for(int i = 0; i < 7; i++){
            daysTextViews[i][0].setVisibility(VISIBLE);
            daysTextViews[i][1].setVisibility(INVISIBLE);
        }
        if(regular) {
            // Date values are read as weekday indexes 0..6 (MON..SUN); duplicates collapse in the
            // set and values outside that range match no marker. For example, dates {0, 4, 4}
            // select Monday and Friday.
            int[] datesArray = route.getDatesArray();
            Set<Integer> iset = new HashSet<Integer>();
            for (int date : datesArray) {
                iset.add(date);
            }
            for(int i = 0; i < 7; i++){
                daysTextViews[i][0].setVisibility(iset.contains(i)?INVISIBLE:VISIBLE);
                daysTextViews[i][1].setVisibility(iset.contains(i)?VISIBLE:INVISIBLE);
            }

        } else{
            mTextViewRouteDate.setText(Utils.formatDate(getContext(), route.getDate()));
        }

        // A route that is hidden or no longer fresh is drawn at alpha 127; the arrow is then set
        // to 255 separately.
        final boolean timeIsRight = route.isVisible() && RouteUtils.isRouteFresh(route);
        ViewUtils.setAlpha(timeIsRight ? 255 : 127, this);
        ViewUtils.setAlpha(255, ivArrov);
    }

    public void setHeaderAndLine1AndLine2Padding(int dpLeft, int dpRight){
        // Converts dp to pixels and replaces only the left and right padding of the header, both
        // point rows and the third row, keeping their current top and bottom padding.
        int pxLeft = Utils.dpToPixel(dpLeft, getContext());
        int pxRight = Utils.dpToPixel(dpRight, getContext());
        mHeader.setPadding(pxLeft, mHeader.getPaddingTop(), pxRight, mHeader.getPaddingBottom());
        mLayoutPoint1.setPadding(pxLeft, mLayoutPoint1.getPaddingTop(), pxRight, mLayoutPoint1.getPaddingBottom());
        mLayoutPoint2.setPadding(pxLeft, mLayoutPoint2.getPaddingTop(), pxRight, mLayoutPoint2.getPaddingBottom());
        mLayout3.setPadding(pxLeft, mLayout3.getPaddingTop(), pxRight, mLayout3.getPaddingBottom());

    }

    public void setOnRouteCardClickListener(OnRouteCardViewClickListener listener){
        // Precondition: listener is non-null; it replaces the no-op default set by the
        // constructors.
        Utils.notNullObject(listener);
        mClickListener = listener;
    }

    public void setOnRouteCardViewPointListener(OnRouteCardViewPointListener listener){
        Utils.notNullObject(listener);
        mPointListener = listener;
    }



    public static interface OnRouteCardViewClickListener{
        public void onClickRouteDetailed(Route route);
    }

    public static interface OnRouteCardViewPointListener{
        public void OnClickRouteCardViewPoint(WhichPoint point);
    }

    /**
     * Splitters are tried in the order of splitAlgorithms, and a null result passes the address on
     * to the next one.
     */
    public static interface AddressStringSplitAlgorithm {
        abstract public String[] splitAddress(String sourceString);
        //returns 2-elements array of strings, or null if this algorithm can't split the string.
    }

    public static enum WhichPoint{
        POINT_1,
        POINT_2
    }

    /// Algorithms of splitting address into 2 lines. Splitters replace any NULL input string by ""
    //
    // Returns array:
    // [0] - first part
    // [1] - second part

    private AddressStringSplitAlgorithm splitterByDigit = new AddressStringSplitAlgorithm() {
        @Override
        public String[] splitAddress(String in) {
            // Process NULL input
            if (in == null) in = "";

            String regex;
            Pattern p;
            Matcher m;
            // Addresses of 12 characters or fewer fall through to splitterPassAll and stay on one
            // line.
            boolean isInputBigEnough = in.length() > 12;
            if (isInputBigEnough) {
                // Look for region with 0.25..0.75 of length
                int maxIter = 1;
                double mainPart = 0.5, extraPart = 0.5;
                for (int iter = 0; iter < maxIter; iter++) {
                    // The first part must fall between a quarter and three quarters of the length,
                    // with truncation: for length 20, miniLen is 10 so the range is 5..15; for
                    // length 13, it is 3..9.
                    int miniLen = (int) (in.length() * mainPart), miniStart = (int) (miniLen * extraPart),
                            miniEnd = miniLen + miniStart;
                    ;
                    // lookingAt anchors the match at the start. The greedy prefix backs off until
                    // a word containing a digit follows, and that word stays on line one. For
                    // "Main street 12, flat" (range 5..15), group 1 is "Main street 1", group 2 is
                    // "2," and group 3 is " flat", giving "Main street 12," and "flat" after
                    // trimming.
                    regex = String.format("(.{%d,%d})(\\S*\\d+\\S*)(.*)", miniStart, miniEnd);
                    p = Pattern.compile(regex);
                    m = p.matcher(in);
                    ;
                    if (m.lookingAt()) {
                        return new String[]{m.group(1) + m.group(2), m.group(3)};
                    }
                }
            }
            return null;
        }
    };

    private AddressStringSplitAlgorithm splitterByMiddleWhiteSpace = new AddressStringSplitAlgorithm() {
        @Override
        public String[] splitAddress(String in) {
            // Process NULL input
            if (in == null) in = "";

            String regex;
            Pattern p;
            Matcher m;
            boolean isInputBigEnough = in.length() > 12;
            if (isInputBigEnough) {
                // Look for region with 0.25..0.75 of length
                int maxIter = 1;
                double mainPart = 0.5, extraPart = 0.5;
                for (int iter = 0; iter < maxIter; iter++) {
                    int miniLen = (int) (in.length() * mainPart), miniStart = (int) (miniLen * extraPart),
                            miniEnd = miniLen + miniStart;
                    ;
                    // Splits at the latest whitespace run that leaves a first part of
                    // miniStart..miniEnd characters, dropping the whitespace. For "Main street 12,
                    // flat" the prefix stops at "Main street 12," and the rest is "flat".
                    regex = String.format("(.{%d,%d})\\s+(.*)", miniStart, miniEnd);
                    p = Pattern.compile(regex);
                    m = p.matcher(in);
                    ;
                    if (m.lookingAt()) {
                        return new String[]{m.group(1), m.group(2)};
                    }
                }
            }
            return null;
        }
    };

    private AddressStringSplitAlgorithm splitterByMiddleColon = new AddressStringSplitAlgorithm() {
        @Override
        public String[] splitAddress(String in) {
            // Process NULL input
            if (in == null) in = "";

            String regex;
            Pattern p;
            Matcher m;
            boolean isInputBigEnough = in.length() > 12;

            if (isInputBigEnough) {
                // Look for region with 0.25..0.75 of length
                int maxIter = 1;
                double mainPart = 0.5, extraPart = 0.5;
                for (int iter = 0; iter < maxIter; iter++) {
                    int miniLen = (int) (in.length() * mainPart), miniStart = (int) (miniLen * extraPart),
                            miniEnd = miniLen + miniStart;
                    ;
                    // Splits at a comma whose preceding text is miniStart..miniEnd characters long
                    // and drops the comma; it only takes effect when both earlier splitters
                    // returned null.
                    regex = String.format("(.{%d,%d})\\,(.*)", miniStart, miniEnd);
                    p = Pattern.compile(regex);
                    m = p.matcher(in);
                    ;
                    if (m.lookingAt()) {
                        return new String[]{m.group(1), m.group(2)};
                    }
                }
            }
            return null;
        }
    };

    private AddressStringSplitAlgorithm splitterPassAll = new AddressStringSplitAlgorithm() {
        @Override
        public String[] splitAddress(String in) {
            // Never returns null, so as the last entry it ends the chain with the whole address on
            // line one.
            return new String[] {(in != null) ? in : "", ""};
        }
    };

    private AddressStringSplitAlgorithm splitAlgorithmMain = new AddressStringSplitAlgorithm() {
        @Override
        public String[] splitAddress(String in) {
            // Each part of the first non-null result is trimmed, removing the spaces the regex
            // groups leave at their edges.
            String[] out;
            for (AddressStringSplitAlgorithm algo : splitAlgorithms) {
                out = algo.splitAddress(in);
                if (out != null) {
                    for (int i = 0; i < out.length; i++) {
                        out[i] = (out[i] + "").trim();
                    }
                    return out;
                }
            }
            out = new String[]{in, ""};
            return out;
        }
    };

    /**
     * The order sets priority. Field initializers run in textual order, so this array must stay
     * below the four splitter fields it lists, which are assigned before it.
     */
    private AddressStringSplitAlgorithm[] splitAlgorithms = new AddressStringSplitAlgorithm[]{splitterByDigit,
            splitterByMiddleWhiteSpace,
            splitterByMiddleColon,
            splitterPassAll};


}
