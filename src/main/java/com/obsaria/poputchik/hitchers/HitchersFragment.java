/*
 * Shows the hitcher list. Cached hitchers are loaded at once on resume; for non-guests a fresh
 * list is then requested asynchronously, and on success it replaces the adapter contents. The
 * refresh action repeats that request. The menu item is disabled while a request is pending and
 * re-enabled by both the success and error callbacks. Guests get emuleProgress instead of a
 * request. The fragment is also the adapter's HitcherListener, so row clicks arrive here, and each
 * action runs only when showDialogDoYouWantRegister returns false.
 */
package com.obsaria.poputchik.hitchers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obsaria.poputchik.BaseProgressFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.UserUtils;
import com.obsaria.poputchik.db.DBQueryLayer;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.profile.profile_v15.ProfileFragment;
import com.obsaria.poputchik.utils.DBQueryErrorCallback;
import com.obsaria.poputchik.utils.DBQuerySuccessCallback;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.obsaria.poputchik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HitchersFragment extends BaseProgressFragment implements HitcherListener {

    private DBQueryLayer mAsyncQueries;
    private HitcherAdapter mAdapter;
    /**
     * Read once in onCreate, so a change in guest status while this fragment lives is not picked
     * up.
     */
    private boolean mIsUserGuest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsUserGuest = UserUtils.isUserGuest(getActivity());
        mAsyncQueries = DBQueryLayer.getInstance(getBaseActivity());
        // The adapter starts empty and outlives view recreation; onCreateView only attaches it to
        // each new ListView.
        mAdapter = new HitcherAdapter(getActivity(), new ArrayList<User>(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.screen_hitchers_layout, null);
        View emptyView = contentView.findViewById(android.R.id.empty);
        ListView listView = (ListView) contentView.findViewById(android.R.id.list);
        // The empty view appears while the adapter has no rows, and its button leads to the map.
        listView.setEmptyView(emptyView);
        listView.setAdapter(mAdapter);

        emptyView.findViewById(R.id.go_to_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().onClickMap();
            }
        });

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableMenuItem(false);
        getBaseActivity().prepareActionBar(getController(), true, R.string.main_menu_hitchers, 
        		Integer.MIN_VALUE, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before refilling from the cache keeps rows from being duplicated when the
        // fragment resumes more than once.
        mAdapter.clear();
        for (User u : mAsyncQueries.getCachedHitchers()) {
            mAdapter.add(u);
        }
        enableMenuItem(false);
        if(!mIsUserGuest) {
	        loadServiceTask(new Runnable() {
	            @Override
	            public void run() {
	                // The subscription uses the same fragment tag as the request, and onPause
	                // drops it with that tag.
	                subscribe(getFragmentTag());
	                mAsyncQueries.getHitchersAsync(getFragmentTag(), mOnGetHitchersSuccess, mOnGetHitchersError);
	            }
	        });
        } else {    	
        	emuleProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribe(getFragmentTag());
    }

    /**
     * Behaves like the request path in onResume, but without reloading the cache and without
     * loadServiceTask.
     */
    @Override
    protected void onActionItemClick() {
        enableMenuItem(false);
        if(!mIsUserGuest) {
	    	subscribe(getFragmentTag());    	
	        mAsyncQueries.getHitchersAsync(getFragmentTag(), mOnGetHitchersSuccess, mOnGetHitchersError);
        } else {        	
        	emuleProgress();
        }
    }
    
    

    @Override
    public void showHitcherProfile(User hitcher) {
    	if(!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
	        ProfileFragment.showProfileFragment(getController(), hitcher, false);
    	}
    }

    @Override
    public void callHitcher(User hitcher) {
    	if(!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
	        ProfileUtils.startPhoneIntent(hitcher.getMobilePhone(), getBaseActivity());
    	}
    }

    @Override
    public void sendMessageToHitcher(User hitcher) {
    	if(!UserUtils.showDialogDoYouWantRegister(getBaseActivity())) {
	        final Intent intent = new Intent(Intent.ACTION_SENDTO);
	        // The number is URI-encoded, so "+7 900" becomes "smsto:%2B7%20900".
	        intent.setData(Uri.parse("smsto:" + Uri.encode(hitcher.getMobilePhone())));
	        // avoid crash because of wrong phone number
	        boolean smsServiceIsAvailable = Utils.canResolveIntent(getActivity(), intent);
	        // When no app can handle the intent, the in-app messages screen opens instead.
	        if (smsServiceIsAvailable) {
	            startActivity(intent);
	        } else {
	            getController().onClickMessages();
	        }
    	}
    }

    /**
     * Replaces all rows with the returned list. The error callback below only re-enables the menu,
     * so the cached rows stay visible.
     */
    private DBQuerySuccessCallback<List<User>> mOnGetHitchersSuccess = new DBQuerySuccessCallback<List<User>>() {

        @Override
        public void run(List<User> list) {
            enableMenuItem(true);
            mAdapter.clear();
            for (User user : list) {
                mAdapter.add(user);
            }
        }
    };

    private DBQueryErrorCallback mOnGetHitchersError = new DBQueryErrorCallback() {

        @Override
        public void run() {
            enableMenuItem(true);
        }
    };
	
}
