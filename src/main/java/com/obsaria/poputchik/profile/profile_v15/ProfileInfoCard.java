/*
 * Card showing a user's age, car, driving experience and about text, with placeholder strings
 * where a value is missing. setUser fills the text views through setTextToView, which picks either
 * the real text or the placeholder; iToS turns -1 into an empty string so that unset numbers count
 * as missing. The hitchers-count button is set to GONE on every branch of setUser, and for other
 * users its text is still built. onClick forwards taps on that button to the IProfile listener
 * when one is set.
 */
package com.obsaria.poputchik.profile.profile_v15;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.User;

public class ProfileInfoCard extends FrameLayout implements View.OnClickListener {
    /**
     * May be null; setUser handles that case separately.
     */
    private User mUser = null;
    private boolean mIsMyProfile;
    private IProfile listener = null;

    public ProfileInfoCard(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates with this view as the root, so every later findViewById on this finds the layout's
     * views.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.profile_v15_user_info, this);
    }

    public void setUser(User user, boolean isMyProfile) {
        mUser = user;
        mIsMyProfile = isMyProfile;
        final boolean isUserNull = mUser == null;
        // With no user, age, car and experience are blanked, and only the about field gets its
        // not-typed placeholder.
        if (isUserNull) {
            setTextToView(this, R.id.profile_v15_info_tv_age, true, "", "");
            setTextToView(this, R.id.profile_v15_info_tv_car_type, true, "", "");
            setTextToView(this, R.id.profile_v15_info_tv_car_exp, true, "", "");
            setTextToView(this, R.id.profile_v15_info_tv_about, true, "", getContext().getString(
                    R.string.profile_info_user_not_typed_info_about_yourself));
            findViewById(R.id.profile_v15_info_btn_hitchers_count).setVisibility(View.GONE);
        } else {
            // not null
            setTextToView(this, R.id.profile_v15_info_tv_age, TextUtils.isEmpty(iToS(mUser
                            .getAge())), iToS(mUser.getAge()),
                    getContext().getString(R.string.profile_info_user_not_typed_info));
            setTextToView(this, R.id.profile_v15_info_tv_car_type, TextUtils.isEmpty(mUser
                    .getCarName()), mUser.getCarName(), getContext().getString(
                    R.string.profile_info_user_not_typed_auto));
            setTextToView(this, R.id.profile_v15_info_tv_car_exp, TextUtils.isEmpty(iToS(mUser
                    .getDrivingAge())), iToS(mUser.getDrivingAge()), getContext().getString(
                    R.string.profile_info_user_not_typed_exp));
            setTextToView(this, R.id.profile_v15_info_tv_about, TextUtils.isEmpty(mUser.getAbout()),
                    mUser.getAbout(), getContext().getString(
                            R.string.profile_info_user_not_typed_info_about_yourself));

            if (!mIsMyProfile) {
                // for other people profile

                findViewById(R.id.profile_v15_info_btn_hitchers_count).setVisibility(View.GONE);

                // The text starts with the companionship count, and the common-companions count is
                // appended only when it is above zero; for example, 5 and 0 give only the first
                // string, while 5 and 2 append the second.
                int hitcherCount = mUser.getCompanionshipCount();
                int commonHitcherCount = mUser.getCommonCompanionsCount();
                final boolean isThereCommonHitcher = commonHitcherCount > 0;
                Context context = getContext();

                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.profile_info_hitchers_count_n, hitcherCount));
                if (isThereCommonHitcher) {
                    sb.append(context
                            .getString(R.string.profile_info_hitchers_common_n, commonHitcherCount));
                }

                // isNoData is false, so the built text is always used.
                setTextToView(this, R.id.profile_v15_info_btn_hitchers_count, false,
                        sb.toString(), "");
            } else {
                // my profile

                findViewById(R.id.profile_v15_info_btn_hitchers_count).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Silently skips ids that are missing or are not TextViews. isNoData selects defaultText
     * instead of text.
     */
    private static void setTextToView(View view, int id, boolean isNoData, String text,
            String defaultText) {
        View v = view.findViewById(id);
        if (v != null && v instanceof TextView) {
            ((TextView) v).setText(isNoData ? defaultText : text);
        }
    }

    /**
     * Maps -1 to an empty string, which setUser then treats as missing, and any other int to its
     * decimal form, for example 34 to "34".
     */
    public static String iToS(int i) {
        String s = "";
        try {
            s = -1 == i ? "" : Integer.toString(i);
        } catch (Exception e) {
            // no op
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_v15_info_btn_hitchers_count:
                // Taps are dropped when no listener has been set.
                if (getListener() != null) {
                    getListener().onClickInfoHasHitchers();
                }
                break;

            default:
                break;
        }
    }

    public IProfile getListener() {
        return listener;
    }

    public void setListener(IProfile listener) {
        this.listener = listener;
    }

}
