/*
 * List row that inflates a direction layout into itself and caches its three text views.
 * setDirection then fills them with a formatted from/to name and the driver and pedestrian counts
 * as plain numbers.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.Direction_16;

/**
 * Представление отображающее полную информацию об одном направлении
 */

public class DirectionListItemView extends FrameLayout {
    private TextView tvDirectionName;
    private TextView tvDriverCount;
    private TextView tvPedestrianCount;

    public DirectionListItemView(Context context) {
        super(context);
        initView();
    }

    public DirectionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DirectionListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.list_item_direction, this);
        tvDirectionName = (TextView) findViewById(R.id.tvDirectionName);
        tvDriverCount = (TextView) findViewById(R.id.tvDriverCount);
        tvPedestrianCount = (TextView) findViewById(R.id.tvPedestrianCount);
    }

    public void setDirection(Direction_16 direction) {
        // The direction_name resource is a format string that takes the origin and destination
        // names as its two arguments, in that order.
        final String directionName = getResources().getString(R.string.direction_name, direction.getFromName(), direction.getToName());
        tvDirectionName.setText(directionName);
        // Counts go through String.valueOf because passing an int to setText would be read as a
        // string resource id.
        tvDriverCount.setText(String.valueOf(direction.getDriverCount()));
        tvPedestrianCount.setText(String.valueOf(direction.getPedestrianCount()));
    }
}
