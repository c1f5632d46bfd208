/*
 * Searches for routes between two places the user picks, for either drivers or passengers, and
 * shows the matches in a paged list with an optional date or weekday filter. Each of the two
 * place-search child fragments reports coordinates into mSourceLocation or mDestinationLocation,
 * and checkIfEnoughDataAndSearch then clears the list and restarts the pagination controller. The
 * controller's loadPage builds a FindNearestRoutesRequest from both endpoints and the date filter,
 * then updates the page and the empty-state view. The date filter lives in a drawer that slides
 * over the list; while it is open, endpoint changes do not trigger a search, and choosing Done or
 * Clear runs one.
 */
package com.obsaria.poputchik.ui.map;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.route.FindNearestRoutesRequest;
import com.obsaria.poputchik.api.route.RouteListResponse;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.common.PaginationController;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.routes.RoutesAdapter;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.views.DisabledScrollView;
import com.obsaria.poputchik.ui.views.MainActionButton;
import com.obsaria.poputchik.ui.views.PListView;
import com.obsaria.poputchik.ui.views.WeekView;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.obsaria.poputchik.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Field;
import java.util.List;

public class NearestRoutesTextSearchFragment extends NavigationFragment implements Route.OnRouteClickListener {
	private static final String KEY_SHOW_DRIVERS = "drivers";
	/**
	 * States of the empty-list view: MODE_FAILED shows a "no results" message, MODE_FIRST shows
	 * the initial search prompt, MODE_HIDE hides the view and MODE_PROGRESS shows a spinner.
	 */
	private static final int MODE_FAILED = 0;
	private static final int MODE_FIRST = 1;
	private static final int MODE_HIDE = 2;
	private static final int MODE_PROGRESS = 3;
	private static final int PAGE_SIZE = 10;

	private RoutesAdapter mRoutesAdapter;
	private NearestRoutesPaginationController mPaginationController;
	private GooglePlacesSearchFragment mSourceFragment;
	private GooglePlacesSearchFragment mDestinationFragment;
	private LatLng mSourceLocation;
	private LatLng mDestinationLocation;

	private TextView tvSelectedRouteDay;
	private TextView tvRouteDateTitle;
	private WeekView vSelectedRouteWeekdays;
	private WeekView vWeeklyRouteDatesInput;
	private DatePicker vDatePicker;
	private ScrollView svDrawer;

	private boolean isNew = true;
	private ImageView ivDownArrow;
	/**
	 * Set to false during setup by rgRouteMode.check, so it is not null by the time Done or Clear
	 * can be pressed.
	 */
	private Boolean isWeeklyRouteSelected;
	private List<Integer> mSelectedWeekdays;
	/**
	 * Zero means no single date is chosen; otherwise it is a timestamp built by Utils.ymdToTs from
	 * the picker.
	 */
	private long mSelectedDate;
	private PListView lvRoutes;
	private View vSpacer;
	private View rlRouteDatesPane;
	private View vRouteDateDetailsSwitch;
	private View vRoot;
	private View vEndpointsPane;
	private View vEmptyView;
	private boolean isLookingForDriver;
	private String mDestinationText;
	private String mSourceText;
	private View llFakeArrow;
	private boolean isAnimating;
	/**
	 * Saved on every showEmptyView call so that onResume can restore the same state.
	 */
	private int mEmptyViewMode = MODE_FIRST;
	
	/**
	 * The flag is kept in the arguments Bundle, so it is read back in onCreate when the fragment
	 * is recreated.
	 */
	public static NearestRoutesTextSearchFragment newInstance(boolean isLookingForDriver) {
		NearestRoutesTextSearchFragment f = new NearestRoutesTextSearchFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_SHOW_DRIVERS, isLookingForDriver);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			isLookingForDriver = getArguments().getBoolean(KEY_SHOW_DRIVERS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vRoot = inflater.inflate(R.layout.screen_search_nearest_route_list, container, false);
		
		vEmptyView = vRoot.findViewById(R.id.vEmptyView);
		lvRoutes = (PListView) vRoot.findViewById(R.id.lvRoutes);
		
		// The endpoints pane is a list header, so it scrolls with the results and shifts every
		// item position by the header count.
		vEndpointsPane = inflater.inflate(R.layout.layout_search_nearest_routes_endpoints, lvRoutes, false);
	
		lvRoutes.addHeaderView(vEndpointsPane);

		// Holds whatever coordinates the user last picked; a search starts only if the date drawer
		// is closed, and the entered text is kept so onResume can put it back.
		mSourceFragment = GooglePlacesSearchFragment.newInstance(2);
		getChildFragmentManager().beginTransaction().replace(R.id.flSourceLocationContainer, mSourceFragment).commit();
		mSourceFragment.setHint(getString(R.string.search_box_hint_from));
		mSourceFragment.setListener(new GooglePlacesSearchFragment.OnSearchResultChangeListener() {
			@Override
			public void onSearchResultChanged(LatLng loc, LatLngBounds bounds) {
				mSourceLocation = loc;
				if (svDrawer.getVisibility() != View.VISIBLE) {
					checkIfEnoughDataAndSearch();
				}
				mSourceText = mSourceFragment.getText();
			}
		});

		mDestinationFragment = GooglePlacesSearchFragment.newInstance(0);
		getChildFragmentManager().beginTransaction().replace(R.id.flDestinationLocationContainer, mDestinationFragment).commit();
		mDestinationFragment.setHint(getString(R.string.search_box_hint_to));
		mDestinationFragment.setListener(new GooglePlacesSearchFragment.OnSearchResultChangeListener() {
			@Override
			public void onSearchResultChanged(LatLng loc, LatLngBounds bounds) {
				mDestinationLocation = loc;
				if (svDrawer.getVisibility() != View.VISIBLE) {
					checkIfEnoughDataAndSearch();
				}
				mDestinationText = mDestinationFragment.getText();
			}
		});

		MainActionButton btnCreateRoute = (MainActionButton) vRoot.findViewById(R.id.btnCreateRoute);
		btnCreateRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pre-fills the new route with the current endpoints, either of which may still be
				// null.
				pushFragment(CreateRouteFragment.newInstance().putArg("point_a",
						mSourceLocation).putArg("point_b", mDestinationLocation));
			}
		});

		// The adapter and pagination controller are created once and reused when the view is
		// rebuilt, so earlier results stay in the list when the user comes back to this screen.
		if (isNew) {
			mRoutesAdapter = new RoutesAdapter(getActivity(), false, this);
		}
		lvRoutes.setAdapter(mRoutesAdapter);
		lvRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// Taps on the header view are ignored. For example, with one header, position 3
				// maps to adapter item 2.
				if (pos < lvRoutes.getHeaderViewsCount()) {
					return;
				}
				Route route = (Route) mRoutesAdapter.getItem(pos - lvRoutes.getHeaderViewsCount());
				pushFragment(RouteCardFragment.newInstance(route.getId()), false);
			}
		});

		if (isNew) {
			mPaginationController = new NearestRoutesPaginationController(PAGE_SIZE);
		}

		mPaginationController.attach(lvRoutes, mRoutesAdapter);

		setupShortRouteDateSection(vRoot);
		setupRouteDatesPane(vRoot);
		
		showShortRouteDateInfo();
		
		// The first search runs only on first creation; later view rebuilds keep the existing
		// results.
		if (isNew) {
			checkIfEnoughDataAndSearch();
		}

		isNew = false;
		return vRoot;
	}

	@Override
	public String getTitle(Context ctx) {
		return getString(isLookingForDriver ? R.string.directions_search_driver : R.string.directions_search_passenger);
	};

	@Override
	public void onResume() {
		super.onResume();
		// The soft input mode is switched to pan while this screen is shown and set back to resize
		// in onPause.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Reapplies the saved empty-view state and the saved endpoint texts after the views have
		// been rebuilt.
		showEmptyView(mEmptyViewMode);
		if (mSourceText != null) {
			mSourceFragment.setText(mSourceText);
		}
		if (mDestinationText != null) {
			mDestinationFragment.setText(mDestinationText);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.text_search_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ab_swap_endpoints:
			swapEndpoints();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onRouteClick(Route route) {
		// A tap on a deleted route shows a toast instead of opening its card.
		switch (route.getStatus()) {
		case ROUTE_DELETE:
			Toast.makeText(getActivity(), R.string.on_deleted_route_click_msg, Toast.LENGTH_SHORT).show();
			break;
		default:
			pushFragment(RouteCardFragment.newInstance(route.getId()), false);
		}
	}

	private class NearestRoutesPaginationController extends PaginationController<Route> {
		public NearestRoutesPaginationController(int pageSize) {
			super(pageSize, 1, 0);
		}

		@Override
		public void loadPage(final int id, final int offset, final int limit, final int direction) {
			showProgress(true);
			final int page = offset / limit;
			// The driver flag is inverted for the request. A date of 0 sends no date, and null
			// weekdays send none; otherwise the weekdays are joined with ";", so [1, 3, 5] becomes
			// "1;3;5".
			executeOrContinueRequestNoCache(new FindNearestRoutesRequest(mSourceLocation,
					mDestinationLocation, !isLookingForDriver,
					mSelectedDate != 0 ? ISO8601DateUtils.makeISODate(mSelectedDate) : null, mSelectedWeekdays != null ? TextUtils.join(
							";", mSelectedWeekdays) : null, page + 1, PAGE_SIZE, 0.1f, null),
						"xxx",
					new PRequestListener<RouteListResponse>(NearestRoutesTextSearchFragment.this) {
						@Override
						public void onSuccess(RouteListResponse response) {
							updatePage(id, offset, limit, direction, response);
							// An empty response shows "no results" only when it answers the first
							// page; later empty pages just hide the empty view.
							showEmptyView(page == 0 && response.isEmpty() ? MODE_FAILED : MODE_HIDE);
						}

						@Override
						public void onFailure(PResponse error) {
							// Clears the in-flight flag, so the next search sends its request.
							detach();
							showProgress(false);
							showEmptyView(page == 0 ? MODE_FAILED : MODE_HIDE);
						}
					});
		}
	}

	private void setupShortRouteDateSection(View view) {
		View rlRouteDateShortInfo = view.findViewById(R.id.rlRouteDateShortInfo);
		
		tvRouteDateTitle = (TextView) rlRouteDateShortInfo.findViewById(R.id.tvRouteDateTitle);
		tvSelectedRouteDay = (TextView) rlRouteDateShortInfo.findViewById(R.id.tvSelectedRouteDate);
		vSelectedRouteWeekdays = (WeekView) rlRouteDateShortInfo.findViewById(R.id.vSelectedRouteWeekDays);
		ivDownArrow = (ImageView) rlRouteDateShortInfo.findViewById(R.id.ivDownArrow);
		
		vRouteDateDetailsSwitch = rlRouteDateShortInfo.findViewById(R.id.vRouteDateDetailsSwitch);
		// The drawer opens only when no slide animation is running and it is not already visible.
		// The list scrolls back to the top first so the header with the arrow stays in place.
		vRouteDateDetailsSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAnimating && svDrawer.getVisibility() != View.VISIBLE) {
					lvRoutes.setSelection(0);
					showShortRouteDateInfo();
					showRouteDatesPane(true);
				}
			}
		});
	}

	private void setupRouteDatesPane(View parent) {
		rlRouteDatesPane = parent.findViewById(R.id.rlRouteDatesPane);
		RadioGroup rgRouteMode = (RadioGroup) rlRouteDatesPane.findViewById(R.id.rgRouteMode);

		vWeeklyRouteDatesInput = (WeekView) rlRouteDatesPane.findViewById(R.id.vWeeklyRouteDaysInput);
		vDatePicker = (DatePicker) rlRouteDatesPane.findViewById(R.id.vDatePicker);

		svDrawer = (DisabledScrollView) parent.findViewById(R.id.svDrawer);

		vSpacer = svDrawer.findViewById(R.id.vSpacer);
		
		llFakeArrow = rlRouteDatesPane.findViewById(R.id.llFakeArrow);

		setDatePickerTextColor(vDatePicker, getResources().getColor(R.color.text_black));

		// The single-date branch moves the picker's minimum date up to today, so past days cannot
		// be chosen.
		rgRouteMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbWeeklyMode) {
					isWeeklyRouteSelected = true;
					vDatePicker.setVisibility(View.GONE);
					vWeeklyRouteDatesInput.setVisibility(View.VISIBLE);
				} else {
					isWeeklyRouteSelected = false;
					vDatePicker.setVisibility(View.VISIBLE);
					vWeeklyRouteDatesInput.setVisibility(View.GONE);
					long now = System.currentTimeMillis();
					// start of the current day (UTC)
					vDatePicker.setMinDate(now - (now % 86400000L));
				}
			}
		});
		// Checking the single-date option here fires the listener above, which sets
		// isWeeklyRouteSelected and the picker's minimum date before any user input.
		rgRouteMode.check(R.id.rbSingleDateMode);

		rlRouteDatesPane.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});

		// Clear removes both filters, resets the weekday input only in weekly mode, closes the
		// drawer and searches again.
		rlRouteDatesPane.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedDate = 0;
				mSelectedWeekdays = null;
				showShortRouteDateInfo();
				showRouteDatesPane(false);
				if(isWeeklyRouteSelected){
					vWeeklyRouteDatesInput.setState(null);
				}
				checkIfEnoughDataAndSearch();
			}

		});
		
		// Sizes the drawer once from real layout positions. It waits until the root, the arrow and
		// the fake arrow all have a non-zero height, then removes itself. For example, with root
		// top 100, root bottom 1100, arrow top 300 and fake arrow height 40, the drawer top margin
		// is 200, the pane height is 840 and the spacer height is 800.
		ivDownArrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@Override
			public void onGlobalLayout() {
				if (vRoot.getHeight() == 0 || ivDownArrow.getHeight() == 0 || llFakeArrow.getHeight() == 0) {
					return;
				}
				
				ivDownArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				Rect rectDownArrow = new Rect();
				ivDownArrow.getGlobalVisibleRect(rectDownArrow);
				Rect rectRoot = new Rect();
				vRoot.getGlobalVisibleRect(rectRoot);
				
				((RelativeLayout.LayoutParams) (svDrawer.getLayoutParams())).topMargin = rectDownArrow.top - rectRoot.top;
				rlRouteDatesPane.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, rectRoot.bottom - rectDownArrow.top + llFakeArrow.getHeight()));
				vSpacer.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, rectRoot.bottom - rectDownArrow.top));
				
				rlRouteDatesPane.requestLayout();
				vSpacer.requestLayout();
			}
		});
	}

	private void apply() {
		// Only one filter is kept at a time. A non-empty weekday set clears the date, and a picked
		// date clears the weekdays. An empty weekday set clears just the weekday filter.
		if (isWeeklyRouteSelected) {
			if (!vWeeklyRouteDatesInput.getState().isEmpty()) {
				mSelectedDate = 0;
				mSelectedWeekdays = vWeeklyRouteDatesInput.getState();
			} else {
				mSelectedWeekdays = null;
			}
		} else {
			mSelectedWeekdays = null;
			mSelectedDate = Utils.ymdToTs(vDatePicker.getYear(), vDatePicker.getMonth(), vDatePicker.getDayOfMonth());
		}

		showShortRouteDateInfo();
		showRouteDatesPane(false);
		checkIfEnoughDataAndSearch();
	}

	/**
	 * Slides the drawer by scrolling it through the spacer's height over 500 ms. Each frame posts
	 * itself again until t reaches 1, and isAnimating blocks the open control while the slide
	 * runs. Opening scrolls from dy to 0 and closing from 0 to dy. For example, when opening with
	 * dy 800 halfway through (t 0.5), the decelerate curve gives 1 - 0.5^3 = 0.875, which is y
	 * 700.
	 */
	private void showRouteDatesPane(final boolean show) {
		isAnimating = true;
		final Interpolator interpolator = show ? new DecelerateInterpolator(1.5f) : new AccelerateInterpolator(1.5f);
		final int dy = vSpacer.getHeight();
		
		svDrawer.post(new Runnable() {
			long t0;
			boolean first = true;
			final float ANIMATION_DURATION = 500.0f;
			
			@Override
			public void run() {
				// The start time is taken on the first frame, so t starts at 0. The drawer is made
				// visible before it scrolls in, and is hidden only after it has finished scrolling
				// out.
				if (first) {
					t0 = System.currentTimeMillis();
					if (show) {
						svDrawer.setVisibility(View.VISIBLE);
					}
				}
				
				float t = Math.min(1.0f, (System.currentTimeMillis() - t0) / ANIMATION_DURATION);
				int y = (int) (interpolator.getInterpolation(show ? 1.0f - t : t) * dy);
				
				svDrawer.scrollTo(0, y);
				
				if (t == 1.0f) {
					if (!show) {
						svDrawer.setVisibility(View.GONE);
					}
					
					isAnimating = false;
				} else {
					rlRouteDatesPane.post(this);
				}
				first = false;
			}
		});
	}

	private void showShortRouteDateInfo() {
		// Three-way state: null means no filter and shows the title, true means weekdays are
		// chosen and shows the week view, and false means a single date is chosen and shows it as
		// text.
		final Boolean mode = mSelectedDate == 0  && mSelectedWeekdays == null ? null : mSelectedWeekdays != null;
		if (mode == null) {
			tvRouteDateTitle.setVisibility(View.VISIBLE);
			tvSelectedRouteDay.setVisibility(View.GONE);
			vSelectedRouteWeekdays.setVisibility(View.GONE);
		} else if (mode) {
			tvRouteDateTitle.setVisibility(View.GONE);
			tvSelectedRouteDay.setVisibility(View.GONE);
			vSelectedRouteWeekdays.setState(mSelectedWeekdays);
			vSelectedRouteWeekdays.setVisibility(View.VISIBLE);
		} else {
			tvRouteDateTitle.setVisibility(View.GONE);
			tvSelectedRouteDay.setText(Utils.getDateOnly(mSelectedDate));
			tvSelectedRouteDay.setVisibility(View.VISIBLE);
			vSelectedRouteWeekdays.setVisibility(View.GONE);
		}
	}

	private void showEmptyView(int mode) {
		// The child views are looked up on every call. MODE_FIRST and MODE_FAILED share one layout
		// and differ only in icon and message.
		ImageView ivEmptyBigIcon = (ImageView) vEmptyView.findViewById(R.id.ivEmptyBigIcon);
		TextView tvEmptyMessage = (TextView) vEmptyView.findViewById(R.id.tvEmptyMessage);
		ProgressBar pbProgress = (ProgressBar) vEmptyView.findViewById(R.id.pbEmptyProgress);

		if (mode == MODE_HIDE) {
			vEmptyView.setVisibility(View.GONE);
		} else if (mode == MODE_PROGRESS) {
			ivEmptyBigIcon.setVisibility(View.GONE);
			tvEmptyMessage.setVisibility(View.GONE);
			pbProgress.setVisibility(View.VISIBLE);
			vEmptyView.setVisibility(View.VISIBLE);
		} else {
			ivEmptyBigIcon.setVisibility(View.VISIBLE);
			ivEmptyBigIcon.setImageDrawable(getResources().getDrawable(
					(mode == MODE_FAILED ? R.drawable.not_result_icon : R.drawable.search_icon_biggest)));
			tvEmptyMessage.setVisibility(View.VISIBLE);
			tvEmptyMessage.setText((mode == MODE_FAILED ? R.string.search_no_result : R.string.search_results));
			pbProgress.setVisibility(View.GONE);
			vEmptyView.setVisibility(View.VISIBLE);
		}
		
		mEmptyViewMode = mode;
	}

	private void checkIfEnoughDataAndSearch() {
		// Clears the list every time, even when an endpoint is missing; in that case the initial
		// prompt is shown instead of a search.
		mRoutesAdapter.refresh(null);
		if (mSourceLocation == null || mDestinationLocation == null) {
			showEmptyView(MODE_FIRST);
		} else {
			// With both endpoints set, the controller is reset and a spinner is shown; results and
			// errors come back through the listener in loadPage.
			mPaginationController.reset();
			showEmptyView(MODE_PROGRESS);
		}
	}

	private void swapEndpoints() {
		// Nothing is swapped while either place field is busy. Otherwise the visible texts, the
		// saved texts and the coordinates are all swapped together, so the three pairs stay in
		// step.
		if (mSourceFragment.isBusy() || mDestinationFragment.isBusy()) {
			return;
		}

		String tmp = mSourceFragment.getText();
		mSourceFragment.setText(mDestinationFragment.getText());
		mDestinationFragment.setText(tmp);

		tmp = mSourceText;
		mSourceText = mDestinationText;
		mDestinationText = tmp;
		
		LatLng loc = mSourceLocation;
		mSourceLocation = mDestinationLocation;
		mDestinationLocation = loc;

		// As in the place listeners, the search is left for Done or Clear while the drawer is
		// open.
		if (svDrawer.getVisibility() != View.VISIBLE) {
			checkIfEnoughDataAndSearch();
		}
	}

	/**
	 * Walks the view tree recursively and recolours each NumberPicker it finds; the value passed
	 * in is a resolved color, not a resource id.
	 */
	public void setDatePickerTextColor(View view, int colorRes) {
		if (view instanceof NumberPicker) {
			setNumberPickerTextColor((NumberPicker) view, colorRes);
		} else if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setDatePickerTextColor(vg.getChildAt(i), colorRes);
			}
		}
	}

	/**
	 * Uses reflection to reach the picker's private selector-wheel paint and colour it together
	 * with the EditText child. It returns true after the first child that succeeds; if the lookup
	 * throws, the exception is swallowed, the loop goes on, and false is returned when no child
	 * succeeds.
	 */
	public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
					return true;
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return false;
	}

	@Override
	public void onRelatedRoutesClick(Route route) {

	}
}
