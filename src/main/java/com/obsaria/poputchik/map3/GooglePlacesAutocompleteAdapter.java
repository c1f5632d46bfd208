/*
 * Supplies place suggestions for an autocomplete field by sending a places autocomplete request
 * for each typed constraint. The Filter's performFiltering runs off the UI thread and calls
 * autocomplete, which posts a progress indicator and the request task to the UI thread, then
 * blocks until the request callback stores the response in a one-element array and sets the shared
 * flag under a lock. publishResults then reloads the adapter with the predictions or invalidates
 * it. Predictions with a null place id, including the "no areas found" placeholder added when
 * nothing matches, are shown but cannot be selected.
 */
package com.obsaria.poputchik.map3;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.google.GooglePlacesAutocompleteCommand;
import com.obsaria.poputchik.api.google.GooglePlacesAutocompleteResponse;
import com.obsaria.poputchik.api.google.GooglePlacesAutocompleteResponse2;
import com.obsaria.poputchik.api.google.GooglePlacesAutocompleteResponse.Prediction;
import com.obsaria.poputchik.map2.IMap2;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

public class GooglePlacesAutocompleteAdapter extends AbstractAdapter<IMap2, Prediction> implements Filterable {
	private BaseFragment<?> mFragment;
	/**
	 * Last known location and place types, passed unchanged into every autocomplete command; the
	 * location may be null.
	 */
	private Location mLocation;
	private String mTypes;
	/**
	 * Cleared before each request and set by the request callback while holding syncLock; the
	 * waiting thread checks it in a loop before returning.
	 */
	private boolean flag;

	public GooglePlacesAutocompleteAdapter(BaseFragment<?> fragment, Location location, String types) {
		super(fragment.getBaseActivity());
		mFragment = fragment;
		mLocation = location;
		mTypes = types;
	}

	@Override
	protected View newView(int position) {
		return LayoutInflater.from(getContext()).inflate(R.layout.place_list_item, null);
	}

	@Override
	protected void bindView(int position, View view) {
		Prediction prediction = getItem(position);
		((TextView) view.findViewById(R.id.tvPlaceName)).setText(prediction.getDescription());
	}

	@Override
	public boolean isEnabled(int position) {
		// A null place id makes the row unselectable, which is how the placeholder prediction
		// stays unclickable.
		return getItem(position).getPlaceId() != null;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint sends no request and leaves count at zero, so publishResults
				// invalidates the list.
				if (constraint != null) {
					GooglePlacesAutocompleteResponse gpr = autocomplete(constraint.toString());
					List<Prediction> data;
					// autocomplete returns null when the fragment is detached or the request
					// failed; both cases end as an empty list and then the placeholder.
					if (gpr != null)
						data = gpr.getPredictions();
					else
						data = new ArrayList<Prediction>();

					// Placeholder item (disabled via null place id) when nothing was found
					if (data.isEmpty()) {
						Prediction p = new Prediction();
						p.setDescription(mFragment.getString(R.string.search_no_areas_found));
						p.setPlaceId(null);
						data.add(p);
					}
					filterResults.values = data;
					filterResults.count = data.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					refresh((List<Prediction>) results.values);
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	// Runs on the filter's worker thread: posts the request to the UI thread and blocks until it completes
	private GooglePlacesAutocompleteResponse autocomplete(String input) {
		// A detached fragment cannot run tasks or show progress, so no request is sent.
		if (!mFragment.isAdded())
			return null;
		flag = false;
		final BaseActivity activity = mFragment.getBaseActivity();
		String apiKey = activity.getString(R.string.GOOGLE_SERVER_API_KEY);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFragment.showProgress(true);
			}
		});
		final Object syncLock = new Object();
		// The anonymous callback cannot assign a local variable, so it writes the response into
		// this single slot, which the method returns after the wait.
		final GooglePlacesAutocompleteResponse[] lastResponse = new GooglePlacesAutocompleteResponse[1];
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFragment.addTask(new SuperCommand.Client() {
					@Override
					public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
						// On success the wrapped autocomplete response is stored; on error the
						// slot holds null.
						if (!mFragment.handleError(sc, requestParsingSuccess, mFragment.dialogModel())) {
							ServerSuperCommand ssc = (ServerSuperCommand) sc;
							lastResponse[0] = ((GooglePlacesAutocompleteResponse2) ssc.getBaseResponse2()).getResponse();
						} else {
							lastResponse[0] = null;
						}
						// Setting the flag and notifying under the same lock the waiter holds
						// while checking it means the notification cannot slip between that check
						// and wait().
						synchronized (syncLock) {
							flag = true;
							syncLock.notifyAll();
						}
					}
				}, mFragment.getFragmentTag(), new GooglePlacesAutocompleteCommand(apiKey, input, mLocation, mTypes));
			}
		});
		synchronized (syncLock) {
			// Looping on the flag means a spurious wakeup or an interrupt does not end the wait
			// before the callback has run.
			while (!flag) {
				try {
					syncLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after both the success and the error paths, so the progress indicator is always
		// hidden again.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFragment.showProgress(false);
			}
		});
		return lastResponse[0];
	}
}
