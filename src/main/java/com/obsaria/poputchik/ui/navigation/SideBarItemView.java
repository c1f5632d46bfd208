/*
 * A side-bar entry view that inflates a layout holding an icon, a label and a counter into itself,
 * with a setter for each part. Every constructor runs the same inflation, so the three child
 * fields are filled before any setter can use them.
 */
package com.obsaria.poputchik.ui.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class SideBarItemView extends FrameLayout {
    public ImageView mIcon;
    public TextView mText;
    public TextView mCounter;

    public SideBarItemView(Context context) {
        super(context);
        initView(context);
    }

    public SideBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SideBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout with this view as its parent, then finds the three children by id. A
     * layout lacking one of these ids leaves that field null, and its setter would then fail.
     */
    private void initView(Context ctx) {
        View.inflate(ctx, R.layout.lt_view_navigation_item, this);
        mIcon = (ImageView) findViewById(R.id.navigation_activity_list_icon);
        mText = (TextView) findViewById(R.id.navigation_activity_list_text);
        mCounter = (TextView) findViewById(R.id.navigation_activity_list_counter);
    }

    public void setText(int text){
        mText.setText(text);
    }

    public void setIcon(int res){
        mIcon.setImageResource(res);
    }

    /**
     * A count of zero or less hides the counter, so 0 gives GONE and 3 shows "3". The text is set
     * even while the counter is hidden.
     */
    public void setCounter(int num){
        if(num <= 0) mCounter.setVisibility(GONE);
        else mCounter.setVisibility(VISIBLE);
        mCounter.setText(String.valueOf(num));
    }
}
