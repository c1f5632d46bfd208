/*
 * Compact user card that inflates its layout and caches its child views on construction, then
 * fills them from a user given to setUser. The sex/age and car sections are shown or hidden by
 * separate calls that read the stored user, so setUser must come first; before it, those calls do
 * nothing. Avatar taps are forwarded to an optional listener.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.UserCar_16;
import com.obsaria.poputchik.db.v16.User_16;

public class BriefUserInfoCard extends LinearLayout {

	private RoundAvatarView		vAvatar;
	private TextView			tvName;
	private TextView			tvAuxInfo;

	private LinearLayout		llSexAndAgeInfo;
	private TextView			tvSex;
	private TextView			tvAge;

	private LinearLayout		llCarInfo;
	private TextView			tvCarInfo;

	private User_16				mUser;
	private Resources			mRes;
	private OnAvatarClickListener	mListener;

	public BriefUserInfoCard(Context context) {
		super(context);
		init();
	}

	public BriefUserInfoCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_brief_user_info_card, this);

		vAvatar = (RoundAvatarView) findViewById(R.id.vBUICAvatar);
		tvName = (TextView) findViewById(R.id.tvBUICName);
		tvAuxInfo = (TextView) findViewById(R.id.tvBUICAuxInfo);
		llSexAndAgeInfo = (LinearLayout) findViewById(R.id.llBUICSexAndAgeInfo);
		tvSex = (TextView) findViewById(R.id.tvBUICSex);
		tvAge = (TextView) findViewById(R.id.tvBUICAge);
		llCarInfo = (LinearLayout) findViewById(R.id.llBUICCarInfo);
		tvCarInfo = (TextView) findViewById(R.id.tvBUICCarInfo);

		mRes = getResources();
	}

	/**
	 * Stores the user for the show methods, then loads the avatar and name; the user must be
	 * non-null, since its name is read directly.
	 */
	public void setUser(User_16 user) {
		mUser = user;
		vAvatar.loadAvatarImageForUser(user);
		vAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after setUser still
				// receives clicks.
				if (mListener != null)
					mListener.onAvatarClick(BriefUserInfoCard.this);
			}
		});
		tvName.setText(user.getName());
	}

	public void showSexAndAge(boolean show) {
		if (mUser != null) {
			if (show) {
				llSexAndAgeInfo.setVisibility(View.VISIBLE);
				int sexStrId;
				// 0 - мужской, 1 - женский
				switch (mUser.getGender()) {
					case 0:
						sexStrId = R.string.profile_male;
						break;
					case 1:
						sexStrId = R.string.profile_female;
						break;
					// Any gender code other than 0 or 1 is shown as not available.
					default:
						sexStrId = R.string.profile_NA;
				}
				tvSex.setText(mRes.getString(sexStrId));
				// -1 - возраст не указан
				String age = mUser.getAge() != -1 ? String.valueOf(mUser.getAge()) : mRes.getString(R.string.profile_NA);
				tvAge.setText(age);
			} else
				llSexAndAgeInfo.setVisibility(View.GONE);
		}
	}

	public void showCarInfo(boolean show) {
		if (mUser != null) {
			if (show) {
				llCarInfo.setVisibility(View.VISIBLE);
				// Text is built as brand, then model and year when present: brand B, model M and
				// year 2010 give "B M 2010". Without a car it stays null.
				String info = null;
				if (mUser.userHasCar()) {
					final UserCar_16 car = mUser.getLastUserCarOrDefault();
					info = car.getBrandName();

					final String carModelName = car.getModelName();
					if (!TextUtils.isEmpty(carModelName))
						info += " " + carModelName;

					// -1 - год выпуска не указан
					if (car.getYear() != -1)
						info += " " + String.valueOf(car.getYear());
				}

				// A null or empty result, such as no car at all, falls back to the not-available
				// string.
				tvCarInfo.setText(TextUtils.isEmpty(info) ? mRes.getString(R.string.profile_NA) : info);
			} else
				llCarInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null argument hides the aux line; any non-null text, even an empty one, shows it.
	 */
	public void showAuxInfo(CharSequence auxInfo) {
        if (auxInfo != null) {
        tvAuxInfo.setVisibility(View.VISIBLE);
        tvAuxInfo.setText(auxInfo);
        } else {
            tvAuxInfo.setVisibility(View.GONE);
        }
    }
    
	public User_16 getUser() {
		return mUser;
	}

	/**
	 * Устанавливает слушателя на нажатие на аватар у данной карточки
	 */
	public void setOnAvatarClickListener(OnAvatarClickListener listener) {
		mListener = listener;
	}
	
	public interface OnAvatarClickListener {
		void onAvatarClick(BriefUserInfoCard card);
	}
}
