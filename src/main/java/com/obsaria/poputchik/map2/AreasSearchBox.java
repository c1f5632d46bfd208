/*
 * A compound search box with autocomplete fields for a source and a destination area, plus locate,
 * swap and clear controls. The chosen AreaInfo for each field is kept in mAreas, indexed by
 * SOURCE_AREA or DESTINATION_AREA. A drop-down pick or a clear icon first updates that slot and
 * the field text through setArea, then reports the change to the SearchBoxListener, if one is set.
 * Text watchers switch the locate, clear and separator icons as the fields empty or fill. A global
 * layout listener sizes each drop-down to fit the visible window.
 */
package com.obsaria.poputchik.map2;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.Utils;

public class AreasSearchBox extends LinearLayout {
	public static final int DESTINATION_AREA = 1;
	public static final int SOURCE_AREA = 0;

	private TextView tvDirectionsFound;
	private AutoCompleteTextView acSourceArea, acDestinationArea;
	private ImageView ivLocate;
	private View flLocatorContainer;
	private ProgressBar pbLocationProgress;
	private ImageButton ibSwap;
	private SearchBoxListener mListener;
	/**
	 * A null slot means no area is chosen for that field.
	 */
	private AreaAutocompleteAdapter.AreaInfo [] mAreas = new AreaAutocompleteAdapter.AreaInfo[2];
	public static interface SearchBoxListener {
		public void onLocateClicked();
		public void onReverseClicked();
		public void onAreaChanged(int which, AreaAutocompleteAdapter.AreaInfo ai);
	}


	public AreasSearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AreasSearchBox(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_areas_searchbox, this);
		acSourceArea = (AutoCompleteTextView) findViewById(R.id.acSourceArea);
		acDestinationArea = (AutoCompleteTextView) findViewById(R.id.acDestinationArea);
		tvDirectionsFound = (TextView) findViewById(R.id.tvDirectionsFound);
		ivLocate = (ImageView) findViewById(R.id.ivLocate);
		ibSwap = (ImageButton) findViewById(R.id.ibSwap);
		pbLocationProgress = (ProgressBar) findViewById(R.id.pbLocationProgress);
		flLocatorContainer = findViewById(R.id.flLocatorContainer);

		ivLocate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onLocateClicked();
			}} );

		ibSwap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onReverseClicked();
			}});
		// Swap stays disabled until setArea finds at least one chosen area.
		ibSwap.setEnabled(false);

		final View ivClearSource = findViewById(R.id.ivClearSource);
		ivClearSource.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing empties the field and the slot, then reports null to the listener.
				setArea(SOURCE_AREA, null);
				if (mListener != null)
					mListener.onAreaChanged(SOURCE_AREA, null);
			}
		});
		final View ivClearDestination = findViewById(R.id.ivClearDestination);
		ivClearDestination.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setArea(DESTINATION_AREA, null);
				if (mListener != null)
					mListener.onAreaChanged(DESTINATION_AREA, null);
			}
		});
		final View ivDestSeparator = findViewById(R.id.ivDestinationSeparator);

		acSourceArea.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty source field shows the locate button in place of the clear icon.
				// INVISIBLE keeps their space in the layout.
				if (TextUtils.isEmpty(s)) {
					ivLocate.setVisibility(View.VISIBLE);
					ivClearSource.setVisibility(View.INVISIBLE);
				}
				else 
				{
					ivClearSource.setVisibility(View.VISIBLE);
					ivLocate.setVisibility(View.INVISIBLE);
				}
			}});
		acDestinationArea.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The separator and the clear icon appear only while the destination field has
				// text.
				if (TextUtils.isEmpty(s)) {
					ivDestSeparator.setVisibility(View.INVISIBLE);
					ivClearDestination.setVisibility(View.INVISIBLE);
				}
				else 
				{
					ivDestSeparator.setVisibility(View.VISIBLE);
					ivClearDestination.setVisibility(View.VISIBLE);
				}

			}});

		acSourceArea.setDropDownBackgroundResource(R.drawable.field_dropdown_with_shadow);
		acDestinationArea.setDropDownBackgroundResource(R.drawable.field_dropdown_with_shadow);

		setDropDownHeightAdjuster(acSourceArea);
		setDropDownHeightAdjuster(acDestinationArea);
	}

	/**
	 * The listener runs on every global layout, so the height follows changes such as the keyboard
	 * opening. The height is the visible frame's bottom minus the field's bottom minus a padding,
	 * e.g. 1200 - 400 - 16 = 784 pixels.
	 */
	private void setDropDownHeightAdjuster(final AutoCompleteTextView textView) {
		final View root = getRootView();
		ViewTreeObserver vto = root.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				Rect t = new Rect();
				textView.getGlobalVisibleRect(t);
				textView.setDropDownHeight(r.bottom - t.bottom - getResources().getDimensionPixelOffset(R.dimen.padding_vertical_secondary));
			}});
	}
	/**
	 * Both fields share one adapter instance. Each field gets its own click listener that knows
	 * which slot to fill.
	 */
	public <T extends ListAdapter & Filterable> void setAutocompleteAdapter(T adapter) {
		acSourceArea.setAdapter(adapter);
		acDestinationArea.setAdapter(adapter);

		acSourceArea.setOnItemClickListener(getAreaClickListener(SOURCE_AREA));
		acDestinationArea.setOnItemClickListener(getAreaClickListener(DESTINATION_AREA));

	}

	private AdapterView.OnItemClickListener getAreaClickListener(final int which) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The cast requires the adapter to be an AreaAutocompleteAdapter, otherwise the
				// click throws ClassCastException.
				AreaAutocompleteAdapter aaa = (AreaAutocompleteAdapter) parent.getAdapter();
				AreaAutocompleteAdapter.AreaInfo ai = aaa.getItem(pos);

				View sourceView = which == SOURCE_AREA ? acSourceArea : acDestinationArea;
				// force closing keyboard if user has chosen from drop-down menu
				Utils.hideKeyboard(getContext(), sourceView.getWindowToken());
				
				setArea(which, ai);
				if (mListener != null)
					mListener.onAreaChanged(which, ai);

			}};
	}


	public void setListener(SearchBoxListener listener) {
		mListener = listener;
	}

	public void setDirectionsFound(int number) {
		tvDirectionsFound.setText(getResources().getString(R.string.search_box_directions_found, number));
	}

	/**
	 * which must be SOURCE_AREA or DESTINATION_AREA. Any other value is outside the two-element
	 * array.
	 */
	public AreaAutocompleteAdapter.AreaInfo getArea(int which) {
		return mAreas[which];
	}

	/**
	 * also manipulates underlying adapter 
	 */
	public <T extends ListAdapter & Filterable> void setArea(int which, AreaAutocompleteAdapter.AreaInfo ai) {
		mAreas[which] = ai;
		AutoCompleteTextView actv = which == SOURCE_AREA ? acSourceArea : acDestinationArea;

		@SuppressWarnings("unchecked")
		T ad = (T) actv.getAdapter();
		// The adapter is detached while the text is set, so setText does not start filtering or
		// open the drop-down. It is then put back for later typing.
		actv.setAdapter((T) null);
		actv.setText(ai != null ? ai.mFullAreaName : "");
		actv.setAdapter(ad);

		// Swap is enabled when at least one of the two areas is set.
		ibSwap.setEnabled(getArea(SOURCE_AREA) != null || getArea(DESTINATION_AREA) != null);
	}
	public void showLocationProgress(boolean on)
	{
		// The progress bar and the locator container are shown in turn, never both at once.
		pbLocationProgress.setVisibility(on ? View.VISIBLE : View.GONE);
		flLocatorContainer.setVisibility(on ? View.GONE : View.VISIBLE);
	}
}
