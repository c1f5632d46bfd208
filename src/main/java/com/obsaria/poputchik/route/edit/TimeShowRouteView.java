/*
 * Read-only time display that shows a finish flag when no time is set and the time text otherwise.
 * setUp chooses the arrow icon, text colour and flag image for the up or down direction and for
 * the on-route or off-route state.
 */
package com.obsaria.poputchik.route.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class TimeShowRouteView extends FrameLayout {
    private TextView timeView;
    private ImageView flagImageView;

    public TimeShowRouteView(Context context) {
        super(context);
        customInit();
    }

    public TimeShowRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        customInit();
    }

    public TimeShowRouteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        customInit();
    }

    public void setUp(boolean up, boolean isOnRoute){
        int drawableState = 0;
        if(isOnRoute){
            drawableState = up ? R.drawable.up_selected : R.drawable.down_selected;
        } else{
            drawableState = up ? R.drawable.up_unselected : R.drawable.down_unselected;
        }

        // Every branch above picks a resource id, and the arrow's bounds are set to its intrinsic
        // size because setCompoundDrawables uses whatever bounds the drawable already has.
        Drawable arrow = drawableState > 0 ? getResources().getDrawable(drawableState) : null;
        if(arrow != null) {
            arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
        }

        timeView.setCompoundDrawables(null, null, arrow, null);

        int timeColorId = isOnRoute ? R.color.route_on_route_text_color : R.color.route_off_route_text_color;
        int color = getResources().getColor(timeColorId);

        timeView.setTextColor(color);

        int drawable = isOnRoute ? R.drawable.route_finish_flag_selected : R.drawable.route_finish_flag_unselected;
        flagImageView.setImageResource(drawable);
    }

    private void customInit(){
        inflate(getContext(), R.layout.route_time_show_view, this);

        flagImageView = (ImageView)findViewById(R.id.flag_image);
        flagImageView.setVisibility(VISIBLE);

        timeView = (TextView)findViewById(R.id.time_view);
        // This starting state, with the flag visible and the time hidden, matches what setText
        // shows for empty text.
        timeView.setVisibility(INVISIBLE);
    }

    public void setText(String timeText){
        // INVISIBLE rather than GONE keeps the hidden view's space in the layout, so swapping
        // between the flag and the time keeps the same footprint.
        if(TextUtils.isEmpty(timeText)){
            flagImageView.setVisibility(VISIBLE);
            timeView.setText("");
            timeView.setVisibility(INVISIBLE);
        }else {
            flagImageView.setVisibility(INVISIBLE);
            timeView.setText(timeText);
            timeView.setVisibility(VISIBLE);
        }
    }
}
