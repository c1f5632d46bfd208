/*
 * Gives an activity one sharing helper per channel, looked up by the SHARING_HELPER_* ids, and
 * keeps each helper in step with the activity. The helpers are built in onCreate. After the
 * superclass has handled each lifecycle call and activity result, every helper receives it too, so
 * helpers that start screens for a result get their answers here.
 */
package com.obsaria.poputchik.sharing;

import android.content.Intent;
import android.os.Bundle;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.R;

import java.util.HashMap;
import java.util.Map;

public abstract class SharingEnabledActivity extends BaseActivity {

    public static final int SHARING_HELPER_VKONTAKTE = 1;
    public static final int SHARING_HELPER_FACEBOOK = 2;
    public static final int SHARING_HELPER_TWITTER = 3;
    public static final int SHARING_HELPER_GPLUS = 4;
    public static final int SHARING_HELPER_SMS = 5;
    public static final int SHARING_HELPER_EMAIL = 6;

    /**
     * Iteration follows HashMap order, so helpers are not called in id order.
     */
    private Map<Integer, SharingHelper> mHelpersMap;

    public SharingEnabledActivity() {
        super();
        // The map exists from construction but stays empty until onCreate fills it.
        mHelpersMap = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in the constructor because the names and keys come from string
        // resources; each helper then gets onCreate with the saved state.
        mHelpersMap.put(SHARING_HELPER_VKONTAKTE, new VkontakteSharingHelper(this, getString(R.string.sharing_VK), getString(R.string.VK_app_id)));
        mHelpersMap.put(SHARING_HELPER_FACEBOOK, new FacebookSharingHelper(this, getString(R.string.sharing_FB), getString(R.string.FB_app_id)));
        mHelpersMap.put(SHARING_HELPER_TWITTER, new TwitterSharingHelper(this, getString(R.string.sharing_TW), getString(R.string.TW_consumer_key), getString(R.string.TW_consumer_secret), getString(R.string.TW_callback)));
        mHelpersMap.put(SHARING_HELPER_GPLUS, new GPlusSharingHelper(this, getString(R.string.sharing_GPlus)));
        mHelpersMap.put(SHARING_HELPER_SMS, new ContactsSharingHelper(this, getString(R.string.sharing_SMS), ContactsSharingHelper.MODE_SMS));
        mHelpersMap.put(SHARING_HELPER_EMAIL, new ContactsSharingHelper(this, getString(R.string.sharing_Email), ContactsSharingHelper.MODE_EMAIL));

        for(SharingHelper helper : mHelpersMap.values()) helper.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for(SharingHelper helper : mHelpersMap.values()) helper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for(SharingHelper helper : mHelpersMap.values()) helper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for(SharingHelper helper : mHelpersMap.values()) helper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        for(SharingHelper helper : mHelpersMap.values()) helper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for(SharingHelper helper : mHelpersMap.values()) helper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every helper sees every result, so request codes must not clash between helpers;
        // GPlusSharingHelper, for one, acts only on its own codes.
        for(SharingHelper helper : mHelpersMap.values()) helper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null for an id with no helper, or before onCreate has run.
     */
    public SharingHelper getSharingHelper(int id) {
        return mHelpersMap.get(id);
    }
}
