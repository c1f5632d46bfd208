/*
 * Supplies TabsFragment's pager from a list of TabArgs. getItem creates each page fragment from
 * its class name and gives it the stored bundle. getPageTitle gives the tab title.
 * getCustomTabView builds the text view that the strip fills with that title. Being a
 * FragmentStatePagerAdapter, it may destroy off-screen pages and recreate them later through
 * getItem.
 */
package com.obsaria.poputchik.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.views.font.FontLazyLoader;
import com.obsaria.poputchik.ui.views.font.TextViewCustomFont;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    private Context mContext;
    private List<TabsFragment.TabArgs> mFragments;

    public ViewPagerAdapter(FragmentManager fm, Context context, List<TabsFragment.TabArgs> fragments) {
        super(fm);
        mContext = context;
        this.mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).title;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate creates the fragment by reflection, so the named class must be a
        // Fragment with a public no-argument constructor.
        Fragment fr = Fragment.instantiate(mContext, mFragments.get(position).className);
        Bundle args = mFragments.get(position).args;
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View getCustomTabView(ViewGroup viewGroup, int position) {
        // This subclass ignores any typeface passed in and always applies OpenSans Regular, so
        // styling from the strip cannot change the font.
        TextView tv = new TextViewCustomFont(viewGroup.getContext()) {
            @Override
            public void setTypeface(Typeface tf) {
                super.setTypeface(FontLazyLoader.getFontByName(getContext(), FontLazyLoader.Fonts.OpenSans_Regular));
            }
        };
        // The argument is ignored. The call just makes the overridden setTypeface apply the fixed
        // font.
        tv.setTypeface(null);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        // The strip sets the page title only on its child with the id psts_tab_title.
        tv.setId(R.id.psts_tab_title);
        return tv;
    }
}
