/*
 * Shows another user's routes in a list and opens a route's card when a row is tapped. newInstance
 * copies the user's routes into the fragment arguments, onCreate reads them back into a
 * DirectionCardRouteAdapter, and onCreateView binds that adapter to the list. The fragment must be
 * built through newInstance, because onCreate rejects missing arguments.
 */
package com.obsaria.poputchik.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.map2.DirectionCard.DirectionCardRouteAdapter;
import com.obsaria.poputchik.route.card.RouteCardFragment;
import com.obsaria.poputchik.slide.ISliding;

import java.util.ArrayList;

public class OtherUserRoutesFragment extends BaseFragment<ISliding> implements AdapterView.OnItemClickListener{

    private static final String ARRAY_KEY = "ARRAY_KEY";

    private DirectionCardRouteAdapter mRoutesAdapter;

    public OtherUserRoutesFragment() {
    }


    /**
     * @param otherUser -- User_16 to show routes of
     */
    public static OtherUserRoutesFragment newInstance(User_16 otherUser) {
        // ArrayList copies only references, so setOwner below changes the same route objects that
        // getRoutes() returned, not copies of them.
        ArrayList<Route_16> otherUserRoutes = new ArrayList<Route_16>(otherUser.getRoutes());
        for(Route_16 r : otherUserRoutes){
            // Each route gets a fresh owner that carries only the other user's avatar URL; the
            // owner's other fields keep their User_16 defaults.
            User_16 owner = new User_16();
            owner.setAvatarUrl(otherUser.getAvatarUrl());
            r.setOwner(owner);
        }

        OtherUserRoutesFragment f = new OtherUserRoutesFragment();
        Bundle args = new Bundle();
        // The routes travel as a parcelable list in the arguments Bundle, which the framework
        // keeps when it recreates the fragment, so onCreate can always rebuild the list from it.
        args.putParcelableArrayList(ARRAY_KEY, otherUserRoutes);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments that are absent or lack the list mean the fragment was not made by
        // newInstance, which is the only place the key is written.
        if(args == null || !args.containsKey(ARRAY_KEY)){
            throw new IllegalArgumentException("null arguments. use OtherUserRoutesFragment.newInstance()");
        }
        ArrayList<Route_16> routes = args.getParcelableArrayList(ARRAY_KEY);
        // The adapter is built once per fragment in onCreate rather than in onCreateView, so a
        // recreated view reuses the already loaded list.
        mRoutesAdapter = new DirectionCardRouteAdapter(getActivity());
        mRoutesAdapter.refresh(routes);
    }

    @Override
    public void onStart() {
        super.onStart();
        getBaseActivity().prepareActionBar(getController(), true, getString(R.string.routes), Integer.MIN_VALUE, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vRoot = inflater.inflate(R.layout.screen_other_user_routes, container, false);

        ListView lv = (ListView) vRoot.findViewById(R.id.other_user_routes_list);
        lv.setAdapter(mRoutesAdapter);
        lv.setOnItemClickListener(this);

        return vRoot;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the adapter's item count are ignored; with 3 routes, a tap reported
        // at position 3 returns here. Only the route id is passed to the card fragment.
        if(mRoutesAdapter.getItems().size() <= position){
            return;
        }

        Route_16 clickedRoute = mRoutesAdapter.getItem(position);
        ((ISliding)getController()).pushFragment(RouteCardFragment.newInstance(clickedRoute.getId()), false);
    }
}
