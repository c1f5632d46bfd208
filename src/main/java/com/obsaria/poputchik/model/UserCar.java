/*
 * Describes a user's car as sent to and received from the server: id, year, owner, brand id, brand
 * name and model name. A null id marks a default car, such as the one User.getLastUserCarOrDefault
 * creates when a user has no cars, and a brand id of -1 marks a car with no brand set, which
 * isFake checks. The static equals compares cars by brand name, model name and year, not by id.
 */
package com.obsaria.poputchik.model;

import android.text.TextUtils;

import com.obsaria.poputchik.api.PObjectResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCar extends PObjectResponse
{
	public static final String	ID				= "id";
	public static final String	YEAR			= "year";
	public static final String	USER_ID			= "user_id";
	public static final String	BRAND_ID		= "brand_id";
	public static final String	BRAND_NAME		= "brand_name";
	public static final String	MODEL_NAME		= "model_name";

	/**
	 * Nullable so "no id" stays distinct; isDefault and User.getDrivingAge test it for null.
	 */
	@JsonProperty(ID)
	private Integer				mId;
	@JsonProperty(YEAR)
	private int					mYear			= -1;
	@JsonProperty(USER_ID)
	private int					mUserId			= -1;
	@JsonProperty(BRAND_ID)
	private int					mBrandId		= -1;
	@JsonProperty(BRAND_NAME)
	private String				mBrandName		= "";
	@JsonProperty(MODEL_NAME)
	private String				mModelName		= "";

	/**
	 * Fills only brand id and name; the id stays null and year, owner and model keep their
	 * defaults.
	 */
	public UserCar(CarBrand brand)
	{
		mBrandId = brand.getId();
		mBrandName = brand.getName();
	}

	public UserCar()
	{
	}

	/**
	 * Copies every field; User's copy constructor uses it to duplicate its car list.
	 */
	public UserCar(UserCar copy)
	{
		mId = copy.mId;
		mYear = copy.mYear;
		mUserId = copy.mUserId;
		mBrandId = copy.mBrandId;
		mBrandName = copy.mBrandName;
		mModelName = copy.mModelName;
	}

	public UserCar(Integer id, int year, int userId, int brandId, String brandName, String modelName)
	{
		mId = id;
		mYear = year;
		mUserId = userId;
		mBrandId = brandId;
		mBrandName = brandName;
		mModelName = modelName;
	}

	public boolean isDefault()
	{ // Экземпляр без ID считается объектом по умолчанию.
		return getId() == null;
	}

	public Integer getId()
	{
		return mId;
	}

	public void setId(int pUserCarId)
	{
		mId = pUserCarId;
	}

	public int getYear()
	{
		return mYear;
	}

	public void setYear(int pUserCarYear)
	{
		mYear = pUserCarYear;
	}

	public int getUserId()
	{
		return mUserId;
	}

	public void setUserId(int pUserCarUserId)
	{
		mUserId = pUserCarUserId;
	}

	public int getBrandId()
	{
		return mBrandId;
	}

	public void setBrandId(int pUserCarBrandId)
	{
		mBrandId = pUserCarBrandId;
	}

	public String getBrandName()
	{
		return mBrandName;
	}

	public void setBrandName(String pUserCarBrandName)
	{
		mBrandName = pUserCarBrandName;
	}

	public String getModelName()
	{
		return mModelName;
	}

	public void setModelName(String pUserCarModel)
	{
		mModelName = pUserCarModel;
	}

	/**
	 * -1 is the field's initial value, so a car from the no-arg constructor counts as fake until a
	 * brand id is set.
	 */
	public boolean isFake()
	{
		return mBrandId == -1;
	}

	/**
	 * Ignores id, owner and brand id, and TextUtils.equals treats two null names as equal.
	 * Example: two cars with the same brand, model and year 2010 but ids 3 and 8 are equal.
	 */
	public static boolean equals(UserCar car1, UserCar car2)
	{
		return TextUtils.equals(car1.getBrandName(), car2.getBrandName()) && TextUtils.equals(car1.getModelName(), car2.getModelName()) && car1.getYear() == car2.getYear();
	}
}
