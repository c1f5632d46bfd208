/*
 * Models a user profile exchanged with the server as JSON, with cars, routes, likes and feedback,
 * plus helpers for the current session and for display strings. Dates arrive as ISO 8601 strings
 * through private Jackson accessors and are parsed lazily into cached timestamps on the first
 * public read, while public setters write both the timestamp and the string. Like state is kept
 * both as a list and as a separate count and flag, which like and unlike update together. getName
 * falls back to a shared anonymous label that setsAnonymous must set beforehand.
 */
package com.obsaria.poputchik.model;

import android.content.Context;
import android.text.TextUtils;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.ui.common.UniqueInterface;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.utils.fun.FunList;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends PObjectResponse implements Comparable<User>, UniqueInterface
{
	public static final String	ID					= "id";
	public static final String	MOBILE_PHONE		= "mobile_phone";
	public static final String	NAME				= "name";
	public static final String	GENDER				= "gender";
	public static final String	DRIVING_AGE			= "driving_age";
	public static final String	ABOUT				= "about";
	public static final String	AVATAR_URL			= "avatar_url";
	public static final String	BIRTHDAY			= "birthday";
	public static final String	SMS_ACTIVATED		= "sms_activated";
	public static final String	USER_CARS			= "user_cars";
	public static final String	ROUTES				= "routes";
	public static final String	AVATAR				= "base64_image";
	public static final String	LAST_LOGIN_TIME		= "last_sign_in_at";
	public static final String	LIKES				= "likes";
	public static final String	FEEDBACKS			= "feedbacks";
	public static final String	LIKE_COUNT			= "likes_count";
	public static final String	FEEDBACK_COUNT		= "feedbacks_count";
	public static final String	HAS_MY_LIKE			= "is_like";
	public static final String	HAS_MY_FEEDBACK		= "is_feedback";
	public static final String	USER_STATUS			= "user_status";
	public static final String	IS_COMPANION		= "is_companion";
	public static final String	SOCIAL_1			= "social_network_1";
	public static final String	SOCIAL_2			= "social_network_2";
	public static final String	SOCIAL_3			= "social_network_3";
	public static final String	SOCIAL_4			= "social_network_4";
	public static final String	SOCIAL_5			= "social_network_5";
	public static final String	NEAREST_ROUTE_TIME	= "nearest_route_time";

	/**
	 * Gender codes read by getGenderAsString; any other value, including GENDER_DEFAULT, shows as
	 * not available.
	 */
	public static final int		GENDER_MISTER		= 0;
	public static final int		GENDER_MISSES		= 1;

	public static final int		GENDER_DEFAULT		= -1;

	/**
	 * Codes accepted by getSocial and setSocial, mapping 1 to 4 onto mSocial1 to mSocial4;
	 * mSocial5 has no code.
	 */
	public static final int		SOCIAL_VKONTAKTE	= 1;
	public static final int		SOCIAL_FACEBOOK		= 2;
	public static final int		SOCIAL_TWITTER		= 3;
	public static final int		SOCIAL_GPLUS		= 4;

	/**
	 * isCurrentUserGuest compares the session login with this value.
	 */
	public static final String	GUEST_LOGIN			= "anonymous@anonymous.com";
	public static final String	GUEST_PASSWORD		= "12345";

	@JsonProperty(ID)
	private int					mId					= -1;
	@JsonProperty(MOBILE_PHONE)
	private String				mMobilePhone		= "";
	@JsonProperty(NAME)
	private String				mName				= "";
	@JsonProperty(GENDER)
	private int					mGender				= -1;
	@JsonProperty(DRIVING_AGE)
	private int					mDrivingAge			= -1;
	@JsonProperty(ABOUT)
	private String				mAbout				= "";
	@JsonProperty(AVATAR_URL)
	private String				mAvatarUrl			= "";
	/**
	 * Raw ISO string, reaching JSON through the private BIRTHDAY getter and setter rather than a
	 * field annotation.
	 */
	private String				mBirthday			= "";
	private String				mLastLogin			= "";
	/**
	 * Cache for getLastLogin; -1 means not parsed yet.
	 */
	@JsonIgnore
	private long				mLastLoginTimestamp	= -1;
	@JsonProperty(LIKES)
	private List<Like>			mLikes				= new ArrayList<Like>();
	@JsonProperty(FEEDBACKS)
	private List<Feedback>		mFeedbacks			= new ArrayList<Feedback>();
	@JsonProperty(SOCIAL_1)
	private String				mSocial1			= "";
	@JsonProperty(SOCIAL_2)
	private String				mSocial2			= "";
	@JsonProperty(SOCIAL_3)
	private String				mSocial3			= "";
	@JsonProperty(SOCIAL_4)
	private String				mSocial4			= "";
	@JsonProperty(SOCIAL_5)
	private String				mSocial5			= "";
	private String				mNearestRouteTime	= "";
	@JsonIgnore
	private long				mNearestRouteTimestamp	= -1;
	@JsonProperty(USER_CARS)
	private List<UserCar>		mUserCars			= new ArrayList<UserCar>();
	@JsonProperty(ROUTES)
	private List<Route>			mRoutes				= new ArrayList<Route>();

	/**
	 * Server-supplied counters and flags, kept apart from the mLikes and mFeedbacks lists and
	 * changed by like and unlike.
	 */
	@JsonProperty(SMS_ACTIVATED)
	private boolean				isSmsActivated;
	@JsonProperty(LIKE_COUNT)
	private int					mLikeCount;
	@JsonProperty(FEEDBACK_COUNT)
	private int					mFeedbackCount;
	@JsonProperty(HAS_MY_LIKE)
	private boolean				hasMyLike;
	@JsonProperty(HAS_MY_FEEDBACK)
	private boolean				hasMyFeedback;

	@JsonProperty(IS_COMPANION)
	private boolean				isCompanion;

	/**
	 * Shared fallback label for getName; stays null until setsAnonymous is called.
	 */
	private static String		sAnon;

	public User()
	{
	}

	/**
	 * Deep-copies the four lists through each element's copy constructor, turning a null source
	 * list into an empty one; strings and scalars are copied directly. The cached timestamps are
	 * not copied, so the copy parses its date strings again on first read.
	 */
	public User(User user)
	{
		mId = user.mId;
		mMobilePhone = user.mMobilePhone;
		mName = user.mName;
		mGender = user.mGender;
		mDrivingAge = user.mDrivingAge;
		mAbout = user.mAbout;
		mAvatarUrl = user.mAvatarUrl;
		mBirthday = user.mBirthday;
		mLastLogin = user.mLastLogin;
		isSmsActivated = user.isSmsActivated;
		mLikeCount = user.mLikeCount;
		mFeedbackCount = user.mFeedbackCount;
		hasMyLike = user.hasMyLike;
		hasMyFeedback = user.hasMyFeedback;
		mLikes = new ArrayList<Like>();
		if (user.mLikes != null)
		{
			for (Like like : user.mLikes)
			{
				mLikes.add(new Like(like));
			}
		}
		mFeedbacks = new ArrayList<Feedback>();
		if (user.mFeedbacks != null)
		{
			for (Feedback feedback : user.mFeedbacks)
			{
				mFeedbacks.add(new Feedback(feedback));
			}
		}
		mSocial1 = user.mSocial1;
		mSocial2 = user.mSocial2;
		mSocial3 = user.mSocial3;
		mSocial4 = user.mSocial4;
		mSocial5 = user.mSocial5;
		isCompanion = user.isCompanion;
		mNearestRouteTime = user.mNearestRouteTime;
		mUserCars = new ArrayList<UserCar>();
		if (user.mUserCars != null)
		{
			for (UserCar car : user.mUserCars)
			{
				mUserCars.add(new UserCar(car));
			}
		}
		mRoutes = new ArrayList<Route>();
		if (user.mRoutes != null)
		{
			for (Route route : user.mRoutes)
			{
				mRoutes.add(new Route(route));
			}
		}
	}

	/**
	 * Calling equals on the constant means a null session login yields false instead of throwing.
	 */
	public static boolean isCurrentUserGuest()
	{
		return GUEST_LOGIN.equals(PSessionInfo.getInstance().getLogin());
	}

	public boolean thisIsMe()
	{
		final User pUser = this;
		return thisIsMe(pUser);
	}

	/**
	 * A null user never matches; otherwise the id must equal the session's current user id.
	 */
	public static boolean thisIsMe(User pUser)
	{
		return pUser != null && pUser.getId() == PSessionInfo.getInstance().getCurrentUserId();
	}

	/**
	 * getName already substitutes sAnon for an empty name, so this resource string appears only
	 * when sAnon is itself empty or null.
	 */
	public static String getNameForActionBar(Context context, User user)
	{
		return TextUtils.isEmpty(user.getName()) ? context.getString(R.string.common_user_without_name) : user.getName();
	}

	/**
	 * Private Jackson accessors keep the JSON birthday as the raw string while the public API
	 * works with timestamps.
	 */
	@JsonGetter(BIRTHDAY)
	private String getBithdayInternal()
	{
		return mBirthday;
	}

	@JsonSetter(BIRTHDAY)
	private void setBithdayInternal(String birthday)
	{
		mBirthday = birthday;
	}

	@JsonGetter(LAST_LOGIN_TIME)
	private String getLastLoginInternal()
	{
		return mLastLogin;
	}

	/**
	 * Stores only the string; getLastLogin parses it while the cache still holds -1.
	 */
	@JsonSetter(LAST_LOGIN_TIME)
	private void setLastLoginInternal(String lastLogin)
	{
		mLastLogin = lastLogin;
	}

	@Override
	public int getId()
	{
		return mId;
	}

	public void setId(int pUserId)
	{
		mId = pUserId;
	}

	public String getMobilePhone()
	{
		return mMobilePhone;
	}

	public void setMobilePhone(String pUserLogin)
	{
		mMobilePhone = pUserLogin;
	}

	/**
	 * Empty or null names read as the shared anonymous label, which is null if setsAnonymous was
	 * never called.
	 */
	public String getName()
	{
		return TextUtils.isEmpty(mName) ? sAnon : mName;
	}

	public void setName(String pUserName)
	{
		mName = pUserName;
	}

	public int getGender()
	{
		return mGender;
	}

	public void setGender(int pUserGender)
	{
		mGender = pUserGender;
	}

	/**
	 * The stored value counts only when the last car has an id; with no cars,
	 * getLastUserCarOrDefault returns a new UserCar whose id is null, so the result is -1.
	 */
	public int getDrivingAge()
	{
		UserCar lastCar = getLastUserCarOrDefault();
		return lastCar.getId() != null ? mDrivingAge : -1;
	}

	public void setDrivingAge(int pDrivingAge)
	{
		mDrivingAge = pDrivingAge;
	}

	public String getAbout()
	{
		return mAbout;
	}

	public void setAbout(String pAbout)
	{
		mAbout = pAbout;
	}

	public String getAvatarUrl()
	{
		return mAvatarUrl;
	}

	public void setAvatarUrl(String userAvatar)
	{
		mAvatarUrl = userAvatar;
	}

	/**
	 * Parses the string once and caches it in a nullable Long, so null, not 0 or -1, marks "not
	 * parsed".
	 */
	public long getBirthday()
	{
		if (mBirthdayTimestamp == null)
		{
			mBirthdayTimestamp = ISO8601DateUtils.parseISODate(mBirthday);
		}
		return mBirthdayTimestamp;
	}

	/**
	 * Updates the cache and the ISO string together so JSON output and getBirthday agree.
	 */
	public void setBirthday(long pUserBithday)
	{
		mBirthdayTimestamp = pUserBithday;
		mBirthday = ISO8601DateUtils.makeISODate(pUserBithday);
	}

	public long getLastLogin()
	{
		// Since -1 is the "not parsed" marker, a parse result of -1 is parsed again on every call.
		if (mLastLoginTimestamp == -1)
		{
			mLastLoginTimestamp = ISO8601DateUtils.parseISODate(mLastLogin);
		}
		return mLastLoginTimestamp;
	}

	public void setLastLogin(long lastLogin)
	{
		mLastLoginTimestamp = lastLogin;
		mLastLogin = ISO8601DateUtils.makeISODate(lastLogin);
	}

	public boolean isSmsActivated()
	{
		return isSmsActivated;
	}

	public void setSmsActivated(boolean pIsUserSmsActivated)
	{
		isSmsActivated = pIsUserSmsActivated;
	}

	public List<Like> getLikes()
	{
		return mLikes;
	}

	public void setLikes(List<Like> likes)
	{
		mLikes = likes;
	}

	/**
	 * Likes come first in the combined list, followed by feedbacks.
	 */
	public FunList<IFeedback> getFullFeedbackList()
	{
		FunList<IFeedback> result = new FunList<IFeedback>(getLikes());
		result.addAll(getFeedbacks());
		return result;
	}

	public List<Feedback> getFeedbacks()
	{
		return mFeedbacks;
	}

	public void setFeedbacks(List<Feedback> feedbacks)
	{
		mFeedbacks = feedbacks;
	}

	public int getLikeCount()
	{
		return mLikeCount;
	}

	public int getFeedbackCount()
	{
		return mFeedbackCount;
	}

	public boolean hasMyLike()
	{
		return hasMyLike;
	}

	public boolean hasMyFeedback()
	{
		return hasMyFeedback;
	}

	public String getSocial1()
	{
		return mSocial1;
	}

	public void setSocial1(String pSocial1)
	{
		mSocial1 = pSocial1;
	}

	public String getSocial2()
	{
		return mSocial2;
	}

	public void setSocial2(String pSocial2)
	{
		mSocial2 = pSocial2;
	}

	public String getSocial3()
	{
		return mSocial3;
	}

	public void setSocial3(String pSocial3)
	{
		mSocial3 = pSocial3;
	}

	public String getSocial4()
	{
		return mSocial4;
	}

	public void setSocial4(String pSocial4)
	{
		mSocial4 = pSocial4;
	}

	public String getSocial5()
	{
		return mSocial5;
	}

	public void setSocial5(String pSocial5)
	{
		mSocial5 = pSocial5;
	}

	/**
	 * Any other code, including 5, returns null.
	 */
	public String getSocial(int socialNetworkCode)
	{
		switch (socialNetworkCode)
		{
		case SOCIAL_VKONTAKTE:
			return mSocial1;
		case SOCIAL_FACEBOOK:
			return mSocial2;
		case SOCIAL_TWITTER:
			return mSocial3;
		case SOCIAL_GPLUS:
			return mSocial4;
		default:
			return null;
		}
	}

	/**
	 * Codes outside 1 to 4 change nothing.
	 */
	public void setSocial(int socialNetworkCode, String name)
	{
		switch (socialNetworkCode)
		{
		case SOCIAL_VKONTAKTE:
			mSocial1 = name;
			break;
		case SOCIAL_FACEBOOK:
			mSocial2 = name;
			break;
		case SOCIAL_TWITTER:
			mSocial3 = name;
			break;
		case SOCIAL_GPLUS:
			mSocial4 = name;
			break;
		}
	}

	public boolean isCompanion()
	{
		return isCompanion;
	}

	public void setCompanion(boolean pIsCompanion)
	{
		isCompanion = pIsCompanion;
	}

	@JsonGetter(NEAREST_ROUTE_TIME)
	private String getNearestRouteTimeInternal()
	{
		return mNearestRouteTime;
	}

	@JsonSetter(NEAREST_ROUTE_TIME)
	private void setNearestRouteTimeInternal(String nearestRouteTime)
	{
		mNearestRouteTime = nearestRouteTime;
	}

	/**
	 * Same lazy parse and -1 marker as getLastLogin.
	 */
	public long getNearestRouteTime()
	{
		if (mNearestRouteTimestamp == -1)
		{
			mNearestRouteTimestamp = ISO8601DateUtils.parseISODate(mNearestRouteTime);
		}
		return mNearestRouteTimestamp;
	}

	public void setNearestRouteTime(long nearestRouteTime)
	{
		mNearestRouteTimestamp = nearestRouteTime;
		mNearestRouteTime = ISO8601DateUtils.makeISODate(nearestRouteTime);
	}

	public List<UserCar> getUserCars()
	{
		return mUserCars;
	}

	public void setUserCars(List<UserCar> pUserCars)
	{
		mUserCars = pUserCars;
	}

	/**
	 * Scans the whole list without stopping, so if several cars share the id the last one is
	 * removed; if none match, toDelete stays null and remove is called with null.
	 */
	public void removeUserCar(int pCarId)
	{
		UserCar toDelete = null;
		for (UserCar car : mUserCars)
		{
			if (car.getId().intValue() == pCarId)
			{
				toDelete = car;
			}
		}
		mUserCars.remove(toDelete);
	}

	public List<Route> getRoutes()
	{
		return mRoutes;
	}

	public void setRoutes(List<Route> pUserRoutes)
	{
		mRoutes = pUserRoutes;
	}

	/**
	 * Returns -1 when the birthday timestamp is -1, otherwise passes it to Utils.getAge.
	 */
	public int getAge()
	{
		int userAge = -1;
		long userBirthdayDate = getBirthday();
		if (userBirthdayDate != -1)
		{
			userAge = Utils.getAge(userBirthdayDate);
		}
		return userAge;
	}

	public boolean hasAvatar()
	{
		return !TextUtils.isEmpty(this.getAvatarUrl());
	}

	public boolean userHasCar()
	{
		return mUserCars != null && !mUserCars.isEmpty();
	}

	/**
	 * Returns the last car in the list, or a new UserCar with a null id and brand id -1 when there
	 * is none; that default is not added to the list.
	 */
	public UserCar getLastUserCarOrDefault()
	{
		return !userHasCar() ? new UserCar() : mUserCars.get(mUserCars.size() - 1);
	}

	public boolean userPhoneConfirmed()
	{
		return true;
	}

	/**
	 * A null argument is compared as if its id were 0; e.g. id 7 against null gives a positive
	 * result.
	 */
	@Override
	public int compareTo(User another)
	{
		Integer thisId = this.getId();
		Integer anotherId = another != null ? another.getId() : 0;
		return thisId.compareTo(anotherId);
	}

	/**
	 * Appends the like and raises the count and flag; the count is not derived from the list size.
	 */
	public void like(Like newLike)
	{
		mLikes.add(newLike);
		mLikeCount++;
		hasMyLike = true;
	}

	/**
	 * Removes the first like by the current user by its index; the break matters because
	 * continuing a for-each loop after removing would throw ConcurrentModificationException. The
	 * count is lowered and the flag cleared after the loop whether or not a match was found.
	 */
	public void unlike()
	{
		int myId = PSessionInfo.getInstance().getCurrentUserId();
		int i = 0;
		for (Like like : mLikes)
		{
			if (like.getAuthorId() == myId)
			{
				mLikes.remove(i);
				break;
			}
			i++;
		}
		mLikeCount--;
		hasMyLike = false;
	}

	/**
	 * 1 gives the female string, 0 the male string, anything else the not-available string.
	 */
	public String getGenderAsString(Context context)
	{
		return (getGender() == GENDER_MISSES) ? context.getString(R.string.profile_female) : ((getGender() == GENDER_MISTER) ? context.getString(R.string.profile_male) : context.getString(R.string.profile_NA));
	}

	public static String wrapEmptyName(Context ctx, String name)
	{
		return TextUtils.isEmpty(name) ? ctx.getString(R.string.anonymous) : name;
	}

	/**
	 * An unknown age gives "-1".
	 */
	public String getAgeAsString()
	{
		return Integer.toString(getAge());
	}

	/**
	 * Uses the last car, handing brand, model and year to Utils.join with a space separator; the
	 * year is passed even when it is -1.
	 */
	public String getUserCarAsString(Context context)
	{
		String carString;
		if (userHasCar())
		{
			UserCar userCar = getLastUserCarOrDefault();
			carString = Utils.join(" ", userCar.getBrandName(), userCar.getModelName(), Integer.toString(userCar.getYear()));
		}
		else
		{
			carString = context.getString(R.string.profile_NA);
		}
		return carString;
	}

	/**
	 * Cache for getBirthday; null means not parsed yet, and Jackson ignores it.
	 */
	@JsonIgnore
	private Long mBirthdayTimestamp;

	/**
	 * Sets the label getName returns for users without a name, for all instances at once.
	 */
	public static void setsAnonymous(String pAnon)
	{
		sAnon = pAnon;
	}

	public interface OnUserClick
	{

		void onUserClick(User possibleUser);
	}

}
