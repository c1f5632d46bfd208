/*
 * A not-empty validated text field that also keeps the RoutePoint it shows. setPoint writes the
 * point's name as the text and stores the point, so getPoint later returns that same object.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obsaria.poputchik.model.RoutePoint;
import com.obsaria.poputchik.ui.views.validatedTextViews.NotEmptyTextView;

public class RouteAddressView extends NotEmptyTextView
{
	private RoutePoint mPoint;

	public RouteAddressView(Context context)
	{
		super(context);
	}

	public RouteAddressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RouteAddressView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public RoutePoint getPoint()
	{
		return mPoint;
	}

	public void setPoint(RoutePoint point)
	{
		// The text is set before the point is stored, so a null point throws here and leaves
		// mPoint unchanged.
		setText(point.getName());
		mPoint = point;
	}
}
