/*
 * Row of day-of-week checkboxes for editing a route's schedule. Each CheckBox inflated from the
 * layout carries a string tag holding a day index; that index picks the box's label from the short
 * week-day names and is the number reported back. Every change to a box's checked state rebuilds
 * the full list of checked indices and passes it to the listener, if one is set. Changes made
 * through setChecked or setAllChecked therefore notify the listener too.
 */
package com.obsaria.poputchik.route.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;

import java.util.ArrayList;
import java.util.List;

public class RouteWeekView extends LinearLayout implements CompoundButton.OnCheckedChangeListener{
    private DayChooseListener listener;

    public RouteWeekView(Context context) {
        super(context);

        customInit(context);
    }

    public RouteWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);

        customInit(context);
    }

    public void removeListener(){
        listener = null;
    }

    public void setListener(DayChooseListener listener) {
        this.listener = listener;
    }

    public interface DayChooseListener{
        void datesChanged(List<Integer> selectedDays);
    }

    private void customInit(Context context){
        inflate(context, R.layout.route_week_control, this);

        String[] daysShort = getResources().getStringArray(R.array.week_days_short);

        // Only direct children are scanned. Each CheckBox tag must parse as an integer and be a
        // valid index into week_days_short, or Integer.valueOf or the array access throws.
        for(int i = 0; i < getChildCount(); i++){
            View viewChild = getChildAt(i);
            if(viewChild instanceof CheckBox){
                CheckBox cb = (CheckBox) viewChild;
                cb.setOnCheckedChangeListener(this);
                String viewIndex = (String) cb.getTag();
                int indexIndex = Integer.valueOf(viewIndex);
                String weekDayText = daysShort[indexIndex];
                cb.setText(weekDayText);
            }
        }
    }

    private List<Integer> getCheckedPoints(){
        List<Integer> checkedDays = new ArrayList<Integer>();

        // Indices are collected in child order, not sorted.
        for(int i = 0; i < getChildCount(); i++){
            View viewChild = getChildAt(i);
            if(viewChild instanceof CheckBox){
                CheckBox cb = (CheckBox) viewChild;
                if(cb.isChecked()){
                    String viewIndex = (String) viewChild.getTag();
                    int indexIndex = Integer.valueOf(viewIndex);
                    checkedDays.add(indexIndex);
                }
            }
        }

        return checkedDays;
    }

    /**
     * Clearing and re-checking both fire onCheckedChanged, so a listener sees each intermediate
     * list. With days 1 and 3 checked and laid out in that order, setChecked([3, 5]) reports [3],
     * [], [3] and then [3, 5]. Days with no matching tag are skipped.
     */
    public void setChecked(List<Integer> checkedDays){
        setAllChecked(false);

        for(int checkedDay : checkedDays){
            CheckBox cb = (CheckBox)findViewWithTag(String.valueOf(checkedDay));
            if(cb != null){
                cb.setChecked(true);
            }
        }
    }

    public void setAllChecked(boolean isChecked){
        for(int i = 0; i < getChildCount(); i++){
            View viewChild = getChildAt(i);
            if(viewChild instanceof CheckBox){
                CheckBox cb = (CheckBox) viewChild;
                cb.setChecked(isChecked);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(listener != null){
            listener.datesChanged(getCheckedPoints());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
