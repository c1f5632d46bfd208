/*
 * Lets the user choose between searching on a map and searching by text. A boolean read from the
 * arguments picks the title and is passed on to the next screen. The map search receives the flag
 * as is, while the text search receives its negation. Each button logs the tap through TrackUtils
 * before pushing the chosen screen. The fragment tag includes the flag, so the two variants of
 * this screen get different tags.
 */
package com.obsaria.poputchik.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;
import com.obsaria.poputchik.utils.TrackUtils;

public class SearchChooseFragment extends NavigationFragment {
    private static final String ARG_IS_FOOTER = "isFooter";

    /**
     * Stays false when the fragment has no arguments.
     */
    private boolean isFooter;

    private void onClickSearchByMap() {
        pushFragment(SimpleMapSearchFragment.newInstance(getActivity(), isFooter), false);
    }

    private void onClickSearchByText() {
        // The text search takes the inverted flag, unlike the map search.
        pushFragment(NearestRoutesTextSearchFragment.newInstance(!isFooter), false);
    }

    @Override
    public String getTitle(Context ctx) {
        // True selects the passenger title and false the driver title.
        return getString(isFooter ?  R.string.directions_search_passenger : R.string.directions_search_driver);
    }

    public static SearchChooseFragment newInstance(boolean isFooter) {
        SearchChooseFragment fr = new SearchChooseFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FOOTER, isFooter);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            isFooter = getArguments().getBoolean(ARG_IS_FOOTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screen_search_choose, container, false);
        Button searchText = (Button) v.findViewById(R.id.text_search_button);
        Button searchMap = (Button) v.findViewById(R.id.map_search_button);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.trackButton(SearchChooseFragment.this, v);
                onClickSearchByText();
            }
        });
        searchMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.trackButton(SearchChooseFragment.this, v);
                onClickSearchByMap();
            }
        });
        return v;
    }

    @Override
    public String getFragmentTag() {
        // The base tag is extended with getArg's value for the flag key.
        return super.getFragmentTag() + getArg(ARG_IS_FOOTER);
    }
}
