/*
 * Lets the user choose between a one-time date and a weekly schedule through a radio group, and
 * shows either a ValidatedTextView or a WeekView for the chosen mode. The view's validity is that
 * of the child for the checked mode. onCheckedChanged and the children's state callbacks recompute
 * it and notify registered listeners only when it flips; mode switches also swap visibility and
 * ping the ChangesNotifier. Clicks on the one-time field go through LockedClick, which either
 * forwards them to an outside OnRouteTimeModeOnceClickListener or shows a locked toast. setLocked
 * swaps these handlers, so a locked form snaps the radio group back to a given mode.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.views.validatedTextViews.ChangesNotifier;
import com.obsaria.poputchik.ui.views.validatedTextViews.IStateChangedListener;
import com.obsaria.poputchik.ui.views.validatedTextViews.IValidatedField;
import com.obsaria.poputchik.ui.views.validatedTextViews.IValidator;
import com.obsaria.poputchik.ui.views.validatedTextViews.ValidatedTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RouteTimeModeView extends LinearLayout implements IValidatedField, RadioGroup.OnCheckedChangeListener, IStateChangedListener
{
	private WeekView routeTimeModeWeek;
	private RadioGroup routeTimeModeGroup;
	private ValidatedTextView routeTimeModeOnce;
	/**
	 * Last validity sent to listeners. It starts false, so the first valid result triggers a
	 * notification.
	 */
	private boolean mValidState;
	private ArrayList<IStateChangedListener> mValidStateChangedListeners = new ArrayList<IStateChangedListener>();
	private OnRouteTimeModeOnceClickListener mListener;
	private ChangesNotifier mChangesListener;

	public RouteTimeModeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	public RouteTimeModeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public RouteTimeModeView(Context context)
	{
		super(context);
		initView(context);
	}

	private void initView(Context ctx)
	{
		inflate(ctx, R.layout.view_route_time_mode, this);
		routeTimeModeGroup = (RadioGroup) findViewById(R.id.group);
		routeTimeModeWeek = (WeekView) findViewById(R.id.route_week_view);
		routeTimeModeOnce = ((ValidatedTextView) findViewById(R.id.route_once_view));
		routeTimeModeGroup.setOnCheckedChangeListener(this);
		routeTimeModeOnce.addStateChangedListener(this);
		routeTimeModeWeek.addStateChangedListener(this);
		routeTimeModeWeek.setEnabled(true);
		// The once field starts unlocked, so its clicks are forwarded to the listener from
		// setOnRouteTimeModeOnceClickListener, which must be set before the field is clicked.
		routeTimeModeOnce.setOnClickListener(new LockedClick(false));
	}

	@Override
	public void addStateChangedListener(IStateChangedListener listener)
	{
		mValidStateChangedListeners.add(listener);
	}

	public void setOnRouteTimeModeOnceClickListener(OnRouteTimeModeOnceClickListener listener)
	{
		mListener = listener;
	}

	@Override
	public void setValidator(IValidator validator)
	{
		//do nothing
	}

	/**
	 * When locked is true, the week editor is disabled and both radio buttons show a toast and
	 * re-check which, a radio button id. When it is false, their handlers are cleared with null.
	 * lockedTime separately decides whether the once field's click is blocked.
	 */
	public void setLocked(boolean locked, int which, boolean lockedTime)
	{
		routeTimeModeOnce.setOnClickListener(new LockedClick(lockedTime));
		routeTimeModeWeek.setEnabled(!locked);
		findViewById(R.id.rb_week).setOnClickListener(locked ? new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Toast.makeText(getContext(), getContext().getString(R.string.route_edit_locked_field), Toast.LENGTH_SHORT).show();
				// The click has already checked the tapped button, so checking which switches the
				// group back and runs onCheckedChanged again.
				routeTimeModeGroup.check(which);
			}
		} : null);
		findViewById(R.id.rb_once).setOnClickListener(locked ? new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Toast.makeText(getContext(), getContext().getString(R.string.route_edit_locked_field), Toast.LENGTH_SHORT).show();
				routeTimeModeGroup.check(which);
			}
		} : null);
	}

	@Override
	public boolean stateIsValid()
	{
		boolean stateIsValid = false;
		// With no button checked (id -1) or any other id, the result stays false.
		switch(routeTimeModeGroup.getCheckedRadioButtonId())
		{
			case R.id.rb_once:
				stateIsValid = routeTimeModeOnce.stateIsValid();
				break;
			case R.id.rb_week:
				stateIsValid = routeTimeModeWeek.stateIsValid();
				break;
		}
		return stateIsValid;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		boolean newValidState = stateIsValid();
		if(mValidStateChangedListeners != null)
		{
			if(mValidState != newValidState)
			{
				mValidState = newValidState;
				for(IStateChangedListener ls : mValidStateChangedListeners)
					ls.onValidStateChanged(mValidState);
				// Called after mValidState is updated. It recomputes the same value, so it sends
				// no second notification.
				onValidStateChanged(mValidState);
			}
		}
		switch(routeTimeModeGroup.getCheckedRadioButtonId())
		{
			case R.id.rb_once:
				routeTimeModeWeek.setVisibility(View.GONE);
				routeTimeModeOnce.setVisibility(View.VISIBLE);
				break;
			case R.id.rb_week:
				routeTimeModeWeek.setVisibility(View.VISIBLE);
				routeTimeModeOnce.setVisibility(View.GONE);
				break;
		}
		if(mChangesListener != null)
			mChangesListener.notifyChanges();
	}

	/**
	 * The validity of the child for the checked mode is taken as this view's state, whichever
	 * child reported. Listeners are notified only when it differs from the last state.
	 */
	@Override
	public void onValidStateChanged(boolean newValidState)
	{
		newValidState = stateIsValid();
		if(mValidStateChangedListeners != null)
		{
			if(mValidState != newValidState)
			{
				mValidState = newValidState;
				for(IStateChangedListener ls : mValidStateChangedListeners)
					ls.onValidStateChanged(mValidState);
			}
		}
	}

	public void setIsRegular(boolean isRegular)
	{
		routeTimeModeGroup.check(isRegular ? R.id.rb_week : R.id.rb_once);
	}

	public boolean isRegular()
	{
		// Anything other than the once button being checked, including nothing checked, counts as
		// regular.
		boolean regular = true;
		switch(routeTimeModeGroup.getCheckedRadioButtonId())
		{
			case R.id.rb_once:
				regular = false;
				break;
		}
		return regular;
	}

	public void setWeekTime(List<Integer> state)
	{
		routeTimeModeWeek.setState(state);
	}

	public List<Integer> getWeekTime()
	{
		return routeTimeModeWeek.getState();
	}

	public void setOnceTime(long time)
	{
		SimpleDateFormat ft = new SimpleDateFormat("dd MMMM yyyy");
		// A time of -1 clears the text. Any other value is formatted as epoch milliseconds into
		// day, full month name and year, using the default locale and time zone.
		routeTimeModeOnce.setText(time == -1 ? "" : ft.format(time));
		// The raw value, -1 included, is kept in the tag so getOnceTime can return it without
		// parsing the text.
		routeTimeModeOnce.setTag(time);
	}

	public void setChangesListener(ChangesNotifier changesListener)
	{
		mChangesListener = changesListener;
		// The same notifier watches the once field's text and the week view, so edits in either
		// mode are reported along with the mode switches from onCheckedChanged.
		routeTimeModeOnce.addTextChangedListener(mChangesListener);
		routeTimeModeWeek.setChangesListener(mChangesListener);
	}

	public Long getOnceTime()
	{
		return (Long) routeTimeModeOnce.getTag();
	}

	public interface OnRouteTimeModeOnceClickListener
	{
		void onClick(RouteTimeModeView mode);
	}

	/**
	 * Click handler for the once field. setLocked installs a fresh instance each time it runs.
	 */
	private class LockedClick implements OnClickListener
	{
		private boolean mLocked;

		protected LockedClick(boolean locked)
		{
			this.mLocked = locked;
		}

		@Override
		public void onClick(View v)
		{
			if(!mLocked)
				mListener.onClick(RouteTimeModeView.this);
			else
				Toast.makeText(getContext(), getContext().getString(R.string.route_edit_locked_field), Toast.LENGTH_SHORT).show();
		}
	}
}
