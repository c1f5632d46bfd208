/*
 * Offers place suggestions as the user types. Android runs performFiltering on a worker thread,
 * and this filter makes a blocking autocomplete request there. Before and after the request it
 * posts progress on and off to the owning fragment's UI thread. publishResults then passes the
 * predictions to the adapter. A failed or empty response becomes one placeholder row with a null
 * place id. isEnabled reports that row as disabled, so it cannot be picked.
 */
package com.obsaria.poputchik.ui.map;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.google.GooglePlacesAutocompleteRequest;
import com.obsaria.poputchik.api.google.GooglePlacesAutocompleteResponse;
import com.obsaria.poputchik.ui.ShowProgressInterface;
import com.obsaria.poputchik.ui.common.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

public class GooglePlacesAutocompleteAdapter<T extends Fragment & ShowProgressInterface> extends AbstractAdapter<GooglePlacesAutocompleteResponse.Prediction> implements Filterable {

	private T mFragment;
	private Location mLocation;
	private String mTypes;
	private String mApiKey;

	public GooglePlacesAutocompleteAdapter(T fragment, Location location, String types) {
		super(fragment.getActivity());

		mFragment = fragment;
		mLocation = location;
		mTypes = types;
		mApiKey = fragment.getString(R.string.GOOGLE_SERVER_API_KEY);
	}

	@Override
	protected View newView(int position) {
		return LayoutInflater.from(getContext()).inflate(R.layout.layout_place_list_item, null);
	}

	@Override
	protected void bindView(int position, View view) {
		GooglePlacesAutocompleteResponse.Prediction prediction = (GooglePlacesAutocompleteResponse.Prediction) getItem(position);
		TextView tvPlaceName = (TextView) view.findViewById(R.id.tvPlaceName);
		tvPlaceName.setText(prediction.getDescription());
	}

	@Override
	public boolean isEnabled(int position) {
		// A null place id marks the placeholder "nothing found" row.
		return ((GooglePlacesAutocompleteResponse.Prediction) getItem(position)).getPlaceId() != null;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new Filter.FilterResults();

				// A null constraint returns empty results with count 0, so publishResults
				// invalidates the list.
				if (constraint != null) {
					// This method runs off the UI thread, so progress changes are posted to the
					// fragment's activity instead of being made directly.
					mFragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mFragment.showProgress(true);
						}
					});

					GooglePlacesAutocompleteRequest request = new GooglePlacesAutocompleteRequest(mApiKey, constraint.toString(), mLocation, mTypes);
					// This blocks the filter thread until the network answers, and the progress
					// indicator stays on until then.
					GooglePlacesAutocompleteResponse response = request.loadDataFromNetwork();

					mFragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mFragment.showProgress(false);
						}
					});

					List<GooglePlacesAutocompleteResponse.Prediction> predictions;
					if (response != null) {
						predictions = response.getPredictions();
					} else {
						// A null response is treated like an empty prediction list, so it also
						// gets the placeholder row.
						predictions = new ArrayList<>();
					}
					if (predictions.isEmpty()) {
						GooglePlacesAutocompleteResponse.Prediction prediction = new GooglePlacesAutocompleteResponse.Prediction();
						prediction.setDescription(mFragment.getString(R.string.search_no_areas_found));
						prediction.setPlaceId(null);
						// The placeholder goes into the list taken from the response, so the count
						// is never 0 once a constraint was given.
						predictions.add(prediction);
					}
					filterResults.values = predictions;
					filterResults.count = predictions.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					refresh((List<GooglePlacesAutocompleteResponse.Prediction>) results.values);
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}
}
