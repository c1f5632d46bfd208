/*
 * Compact user card. init inflates the layout and caches its child views. setUser stores the user
 * and fills in the avatar and name, and showSexAndAge and showCarInfo fill their optional rows
 * from that stored user. The show methods do nothing until setUser has been called, so callers
 * must set the user first. Avatar clicks are reported with the card itself, so a listener can
 * reach the user through getUser.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.model.UserCar;

public class BriefUserInfoCard extends LinearLayout {

    private User mUser;

    private AvatarView vAvatar;
    private TextView tvName;
    private TextView tvAuxInfo;
    private LinearLayout llSexAndAgeInfo;
    private TextView tvSex;
    private TextView tvAge;
    private LinearLayout llCarInfo;
    private TextView tvCarInfo;

    private Resources mRes;

    public BriefUserInfoCard(Context context) {
        super(context);
        init();
    }

    public BriefUserInfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every constructor runs this before any setter can be called, so the cached view fields are
     * set. Each id must exist in view_brief_user_info_card, or the cast fields stay null.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_brief_user_info_card, this);

        vAvatar = (AvatarView) findViewById(R.id.vBUICAvatar);
        tvName = (TextView) findViewById(R.id.tvBUICName);
        tvAuxInfo = (TextView) findViewById(R.id.tvBUICAuxInfo);

        llSexAndAgeInfo = (LinearLayout) findViewById(R.id.llBUICSexAndAgeInfo);
        tvSex = (TextView) findViewById(R.id.tvBUICSex);
        tvAge = (TextView) findViewById(R.id.tvBUICAge);

        llCarInfo = (LinearLayout) findViewById(R.id.llBUICCarInfo);
        tvCarInfo = (TextView) findViewById(R.id.tvBUICCarInfo);

        mRes = getResources();
    }

    public void setUser(User user, boolean clickable) {
        mUser = user;
        vAvatar.loadInternalUserAvatar(user, clickable);
        tvName.setText(User.wrapEmptyName(getContext(), user.getName()));
    }

    public void showAuxInfo(CharSequence info) {
    }

    public void showSexAndAge(boolean show) {
        if (mUser != null) {
            if (show) {
                llSexAndAgeInfo.setVisibility(View.VISIBLE);
                int gender;
                // Uses the same gender convention as AvatarView: 0 is male, 1 is female, and
                // anything else is shown as not available.
                switch (mUser.getGender()) {
                    case 0:
                        gender = R.string.profile_male;
                        break;
                    case 1:
                        gender = R.string.profile_female;
                        break;
                    default:
                        gender = R.string.profile_NA;
                        break;
                }
                tvSex.setText(mRes.getString(gender));
                // An age of -1 stands for unknown and is shown as the not-available string.
                String age = mUser.getAge() != -1 ?
                        String.valueOf(mUser.getAge()) : mRes.getString(R.string.profile_NA);
                tvAge.setText(age);
            } else {
                llSexAndAgeInfo.setVisibility(View.GONE);
            }
        }
    }

    public void showCarInfo(boolean show) {
        if (mUser != null) {
            if (show) {
                llCarInfo.setVisibility(View.VISIBLE);
                // Stays null when the user has no car, which makes the row show the not-available
                // text. The model and year are appended only when present. For example, brand "B",
                // model "M" and year 2010 give "B M 2010", and with year -1 the result is "B M".
                String carInfo = null;
                if (mUser.userHasCar()) {
                    UserCar car = mUser.getLastUserCarOrDefault();
                    carInfo = car.getBrandName();
                    if (!TextUtils.isEmpty(car.getModelName())) {
                        carInfo += " " + car.getModelName();
                    }
                    if (car.getYear() != -1) {
                        carInfo += " " + String.valueOf(car.getYear());
                    }
                }
                tvCarInfo.setText(TextUtils.isEmpty(carInfo) ? mRes.getString(R.string.profile_NA) : carInfo);
            } else {
                llCarInfo.setVisibility(View.GONE);
            }
        }
    }

    public User getUser() {
        return mUser;
    }

    public void setOnAvatarClickListener(final OnAvatarClickListener listener) {
        // The assert is checked only when assertions are enabled. Otherwise a null listener fails
        // only when the avatar is clicked.
        assert listener != null;
        vAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(BriefUserInfoCard.this);
            }
        });
    }

    /**
     * Receives the clicked card, not just the avatar view.
     */
    public interface OnAvatarClickListener {
        void onAvatarClick(BriefUserInfoCard card);
    }
}
