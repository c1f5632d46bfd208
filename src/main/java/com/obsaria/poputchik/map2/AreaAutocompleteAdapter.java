/*
 * An autocomplete adapter for areas, and the Filter that fills it. Android runs performFiltering
 * on a background thread. It calls autocomplete, which posts a progress indicator and a server
 * search to the UI thread, then blocks until the search callback fills in the response. Each area
 * becomes an AreaInfo whose label may show a matching tag. When nothing is found, a single
 * disabled placeholder row with id -1 takes their place. publishResults then refreshes the list on
 * the UI thread.
 */
package com.obsaria.poputchik.map2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.area.AreaListResponse;
import com.obsaria.poputchik.api.area.FindAreasByNameCommand;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.Area_16;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

public class AreaAutocompleteAdapter extends AbstractAdapter<IMap2, AreaAutocompleteAdapter.AreaInfo> implements Filterable {

	public static class AreaInfo {
		public Area_16 mArea;
		public String mFullAreaName;
		public AreaInfo() {}
		public AreaInfo(Area_16 a) {
			mArea = a;
			mFullAreaName = a.getName();
		}

	}

	/**
	 * The fragment supplies the activity, strings, progress display and task queue for each
	 * search.
	 */
	private BaseFragment<?> mFragment;

	public AreaAutocompleteAdapter(BaseFragment<?> fragment) {
		super(fragment.getBaseActivity());
		mFragment = fragment;
	}

	private class ViewHolder {
		TextView tvAreaName, tvSuperAreaName;
	}

	@Override
	protected View newView(int position) {
		View result = LayoutInflater.from(getContext()).inflate(R.layout.area_list_item, null);
		ViewHolder vh = new ViewHolder();
		vh.tvAreaName = (TextView) result.findViewById(R.id.tvAreaName);
		vh.tvSuperAreaName = (TextView) result.findViewById(R.id.tvSuperAreaName);

		result.setTag(vh);
		return result;
	}

	@Override
	protected void bindView(int position, View view) {
		final AreaInfo ai = getItem(position);
		ViewHolder vh = (ViewHolder) view.getTag();
		vh.tvAreaName.setText(ai.mFullAreaName);

		if (TextUtils.isEmpty(ai.mArea.getBelongsToName())) {
			vh.tvSuperAreaName.setVisibility(View.GONE);
		}
		else {
			vh.tvSuperAreaName.setVisibility(View.VISIBLE);
			vh.tvSuperAreaName.setText(ai.mArea.getBelongsToName());
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Only the "no areas found" placeholder built in performFiltering has id -1, so it cannot
		// be picked.
		return getItem(position).mArea.getId() != -1;
	}

	@Override
	public Filter getFilter() {		
		Filter filter  = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults r = new FilterResults();
				// A null constraint leaves count at 0, so publishResults invalidates the list.
				if (constraint != null) {
					AreaListResponse response = autocomplete(constraint.toString());
					List<AreaInfo> patched = new ArrayList<AreaInfo>();
					if (response != null) {
						for (Area_16 a : response.getAreas()) {
							AreaInfo ai = new AreaInfo();
							ai.mArea = a;
							final String lc = constraint.toString().toLowerCase();
							// The check below treats null as no tag matching the lowercased query.
							String tagMatched = a.getTags().first(new Func1<String, Boolean>() {

								@Override
								public Boolean call(String in) {
									return in.toLowerCase().contains(lc);
								}});
							// The tag is shown only when the name does not match but a tag does.
							// For example, with query "msk", name "Moscow" and tag "Msk", the
							// label becomes "Msk (Moscow)".
							if (a.getName().toLowerCase().contains(lc) || tagMatched == null)
								ai.mFullAreaName = a.getName();
							else
								ai.mFullAreaName = String.format("%s (%s)", tagMatched, a.getName());
							patched.add(ai);
						}
					}

					// A failed or empty search still yields one row, so the drop-down can show a
					// hint instead of closing.
					if (response == null || patched.isEmpty()) {
						Area_16 area = new Area_16();
						area.setName(mFragment.getString(R.string.search_no_areas_found));
						area.setBelongsToName(mFragment.getString(R.string.search_change_search_criteria));
						area.setId(-1);
						patched.add(new AreaInfo(area));
					}
					r.values = patched;
					r.count = patched.size();
				}
				return r;
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A count of 0 occurs only for a null constraint, since a non-null one always
				// yields at least the placeholder.
				if (results != null && results.count > 0) {
					refresh((List<AreaInfo>) results.values);
				}
				else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	private AreaListResponse autocomplete(final String input) {
		// A detached fragment gives null, which turns into the placeholder row.
		if (!mFragment.isAdded())
			return null;
		// Each call has its own flag, so the wait below cannot succeed on another call's flag.
		final boolean[] done = new boolean[] { false };

		final BaseActivity activity = mFragment.getBaseActivity();
		// show progress
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFragment.showProgress(true);

			}});

		// syncLock and the single-slot arrays let the callback on the UI thread hand its result to
		// the blocked filtering thread.
		final Object syncLock = new Object();
		final AreaListResponse[] lastResponse = new AreaListResponse[1];
		// run task
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mFragment.addTask(new SuperCommand.Client() {
					@Override
					public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
						// When handleError reports an error, the response stays null and the
						// placeholder row is shown.
						if (! mFragment.handleError(sc, requestParsingSuccess, mFragment.dialogModel())) {
							ServerSuperCommand ssc = (ServerSuperCommand) sc;
							lastResponse[0] = (AreaListResponse) ssc.getBaseResponse2();
						} else {
							lastResponse[0] = null;
						}
						// lastResponse is written before done is set under the lock, so the
						// waiting thread reads the new response once it sees done true.
						synchronized (syncLock) {
							done[0] = true;
							syncLock.notifyAll();
						}
					}
				}, mFragment.getFragmentTag(), new FindAreasByNameCommand(activity, 
						LoginInfoDAO.getToken(), input));	
			}});


		// block the filtering thread until the task delivers its result
		synchronized (syncLock) {
			// The loop re-checks the flag after each wakeup. An interrupt is only printed and the
			// wait goes on, so this thread leaves only after the callback runs.
			while (! done[0]) {
				try {
					syncLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Progress is hidden only after the callback has run, whether it succeeded or failed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFragment.showProgress(false);

			}});
		return lastResponse[0];
	}


}
