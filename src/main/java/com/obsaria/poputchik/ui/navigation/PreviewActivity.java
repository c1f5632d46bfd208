/*
 * Shows a two-page intro pager over a wide background image that slides sideways in step with the
 * swipe, and marks the preview as showing in the session. Each page's button either advances the
 * pager or, on the last page, asks for all permissions. When the permission result arrives, the
 * denied permissions are joined with ";" and stored in preferences, and then the activity
 * finishes.
 */
package com.obsaria.poputchik.ui.navigation;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obsaria.poputchik.PPreferences;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.views.PreviewPage;
import com.obsaria.poputchik.utils.PermissionHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewActivity extends Activity {

    /**
     * Preference key under which the denied permissions are stored as one ";"-separated string.
     */
    private static final String PREF_PERMISSIONS = "permissions111";
    PPreferences pPreferences;
    Activity mActivity;

    @Override
    protected void onStart() {
        super.onStart();
        // The preferences and mActivity are set here rather than in onCreate. Page clicks and the
        // permission callback read them, and both can only come after onStart.
        pPreferences = PPreferences.getInstance();
        PSessionInfo.getInstance().setIsPreviewShowing(true);
        PSessionInfo.getInstance().save(pPreferences);
        mActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is also set here, but it is persisted only in onStart.
        PSessionInfo.getInstance().setIsPreviewShowing(true);
        setContentView(R.layout.lt_preview);
        final ViewPager pager = (ViewPager) findViewById(R.id.preview_view_pager);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, the decode only fills options.outWidth and outHeight and
        // allocates no bitmap, so the background's width is known cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.back_biggest, options);
        final List<Pair<Integer, Integer>> pagerItems = Arrays.asList(
                Pair.create(R.drawable.preview_2, R.string.next),
                Pair.create(R.drawable.preview_3, R.string.start)
        );
        // WRAP_CONTENT width keeps the background at its natural width, wider than the screen. The
        // listener below slides it with a negative left margin.
        final RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final ImageView back = (ImageView) findViewById(R.id.preview_back);
        back.setLayoutParams(prms);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Width left over beyond the screen, split across the page transitions. For example, a
            // 1600 px image on a 1080 px screen with two pages gives (1600 - 1080) / 1 = 520 px
            // per page.
            private int onePiece = (options.outWidth - metrics.widthPixels) / (pagerItems.size() - 1);

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shifts the image left in proportion to the swipe. At position 0 with offset 0.5
                // and onePiece 520, the margin is -(0 + 260) = -260 px.
                prms.setMargins(-(int) (onePiece * position + onePiece * positionOffset), 0, 0, 0);
                back.setLayoutParams(prms);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(new PagerAdapter() {

            private List<Pair<Integer, Integer>> mItems = pagerItems;
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page is built from its (drawable, button text) pair, and its click handler
                // is bound to that page's position.
                View page = new PreviewPage(container.getContext(), mItems.get(position), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last page requests permissions, and the activity closes once the
                        // result arrives; every other page advances one page.
                        if (position == mItems.size() - 1) {

                            PermissionHelper.askAllPermissions(mActivity);
                        } else {
                            // Moves to the next page, which also drives onPageScrolled and slides
                            // the background.
                            pager.setCurrentItem(position + 1);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                container.removeView((View) view);
            }

            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself is the key object returned by instantiateItem.
                return view.equals(object);
            }
        });
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.preview_indicator);
        indicator.setViewPager(pager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults runs parallel to permissions, so index i pairs each permission with its
        // outcome.
        List<String> notGranted = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
            }
        }
        // When everything is granted, the list is empty and an empty string is saved.
        pPreferences.saveToPreferencesString(PREF_PERMISSIONS, TextUtils.join(";", notGranted));
        // The activity finishes whatever the outcome, so the preview is shown through to this
        // point only once per launch of the activity.
        finish();
    }
}
