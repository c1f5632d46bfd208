/*
 * Wraps one row of the hitchers list, a companion User, a Request or a group title String,
 * together with the HitchersAdapter view type that picks its layout.
 */
package com.obsaria.poputchik.ui.routes.hitchers;

import com.obsaria.poputchik.model.Request;
import com.obsaria.poputchik.model.User;

public class HitcherItemWrapper
{
	public final int type;
	private final Object mModel;
	public HitcherItemWrapper(User model)
	{
		type = HitchersAdapter.TYPE_COMPANION_VIEW;
		mModel = model;
	}
	public HitcherItemWrapper(Request model)
	{
		type = HitchersAdapter.TYPE_REQUEST_VIEW;
		mModel = model;
	}

	public HitcherItemWrapper(String title, int groupType)
	{
		type = groupType;
		mModel = title;
	}

	/**
	 * The cast is unchecked, so a class that does not match the stored model fails only where the
	 * result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getModel(Class<T> type)
	{
		return (T) mModel;
	}
}
