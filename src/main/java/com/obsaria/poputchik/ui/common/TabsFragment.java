/*
 * Shows a tab strip above a ViewPager whose pages are described only by this fragment's arguments.
 * putFragment records each page under a key. onCreateView reads the pages back through
 * getFragmentsArgs and hands them to a ViewPagerAdapter that creates them as child fragments.
 * onRefresh passes a refresh on to the current page and its neighbours when they are Refreshable.
 */
package com.obsaria.poputchik.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;
import com.obsaria.poputchik.utils.ViewUtils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.ArrayList;
import java.util.List;

public abstract class TabsFragment extends NavigationFragment implements Refreshable {
    /**
     * Page keys are stored in order under ARG_FRAGMENT_KEYS. Each page's data goes under the key
     * joined to a suffix with an underscore, so key "a" keeps its title under "a_fragment_title".
     */
    public static String ARG_TITLE = "TabsFragment_title";
    public static String ARG_CURRENT_PAGE = "TabsFragment_page";
    public static String ARG_FRAGMENT_KEYS = "fragment_keys";
    public static String ARG_FRAGMENT_CLASS = "fragment_class";
    public static String ARG_FRAGMENT_TITLE = "fragment_title";
    public static String ARG_FRAGMENT_BUNDLE = "fragment_bundle";
    private ViewPagerAdapter mAdapter;
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lt_base_slider, container, false);
        mPager = (ViewPager) v.findViewById(R.id.sliding_view_pager);
        // The adapter takes its context from container, so this needs a non-null parent view.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), container.getContext(), getFragmentsArgs());
        mPager.setAdapter(mAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tab_strip);
        tabs.setShouldExpand(true);
        tabs.setViewPager(mPager);
        tabs.setDividerWidth(0);
        tabs.setTabPaddingLeftRight(0);
        // Opens the page stored under ARG_CURRENT_PAGE, or page 0 when that argument is absent.
        mPager.setCurrentItem(getArg(ARG_CURRENT_PAGE, Integer.class, 0));
        // Runs after setViewPager, because the strip creates its tab views from the adapter there.
        setSingleLine(tabs);
        return v;
    }

    /**
     * Appends a page by rebuilding the key array with the new key at the end, so tabs follow call
     * order. A repeated key is listed twice, and both tabs get the values from the last call.
     * Returns this so calls can be chained.
     */
    public TabsFragment putFragment(String key, String title, String clazz, Bundle args) {
        if (!hasArg(ARG_FRAGMENT_KEYS)) {
            putArg(ARG_FRAGMENT_KEYS, new String[0]);
        }
        String[] keys = getArg(ARG_FRAGMENT_KEYS, String[].class);
        List<String> keysList = FunList.newList(keys);
        keysList.add(key);
        putArg(ARG_FRAGMENT_KEYS, keysList.toArray(new String[keysList.size()]));
        putArg(String.format("%s_%s", key, ARG_FRAGMENT_TITLE), title);
        putArg(String.format("%s_%s", key, ARG_FRAGMENT_CLASS), clazz);
        putArg(String.format("%s_%s", key, ARG_FRAGMENT_BUNDLE), args);
        return this;
    }

    /**
     * Builds one TabArgs per stored key, in key order, from that key's three suffixed arguments.
     */
    public List<TabArgs> getFragmentsArgs() {
        return FunList.newList(getArg(ARG_FRAGMENT_KEYS, String[].class)).map(new Func1<String, TabArgs>() {
            @Override
            public TabArgs call(String key) {
                return new TabArgs(getArg(String.format("%s_%s", key, ARG_FRAGMENT_TITLE), String.class),
                        getArg(String.format("%s_%s", key, ARG_FRAGMENT_CLASS), String.class),
                        getArg(String.format("%s_%s", key, ARG_FRAGMENT_BUNDLE), Bundle.class));
            }
        });
    }

    /**
     * Visits the strip's children and makes every TextView one line, upper case and ellipsized in
     * the middle, so long titles fit the equal-width tabs.
     */
    private void setSingleLine(PagerSlidingTabStrip tabs) {
        ViewUtils.forEachChild(tabs, new ViewUtils.ViewRunnable() {
            @Override
            public void runForView(View v) {
                if (v instanceof TextView) {
                    ((TextView) v).setSingleLine(true);
                    ((TextView) v).setAllCaps(true);
                    ((TextView) v).setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            }
        });
    }

    @Override
    public String getTitle(Context ctx) {
        return getArg(ARG_TITLE, String.class);
    }

    /**
     * Refreshes the current page plus the one on each side that exists. instantiateItem returns
     * the page fragment for a position, creating it if needed. For example, on page 0 of 3, pages
     * 0 and 1 are refreshed. Does nothing before onCreateView sets mPager.
     */
    @Override
    public void onRefresh() {
        if (mPager != null) {
            List<Object> forRefresh = new ArrayList<Object>();
            forRefresh.add(mAdapter.instantiateItem(mPager, mPager.getCurrentItem()));
            if (mPager.getCurrentItem() + 1 < mAdapter.getCount()) {
                forRefresh.add(mAdapter.instantiateItem(mPager, mPager.getCurrentItem() + 1));
            }
            if (mPager.getCurrentItem() - 1 >= 0) {
                forRefresh.add(mAdapter.instantiateItem(mPager, mPager.getCurrentItem() - 1));
            }
            for (Object fragment : forRefresh) {
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).onRefresh();
                }
            }
        }
    }

    /**
     * Describes one page: its tab title, its fragment class name for Fragment.instantiate, and the
     * bundle set as that fragment's arguments.
     */
    public static class TabArgs {
        public final String title;
        public final String className;
        public final Bundle args;

        public TabArgs(String title, String clazz, Bundle args) {
            this.title = title;
            this.className = clazz;
            this.args = args;
        }
    }
}
