/*
 * Editable time field with a clear button and a separate placeholder view. setText fills in the
 * time and shows or hides the clear button, and setAsPlaceholder swaps between the time text and
 * the placeholder while no time is set. Pressing clear empties the text and tells the listener
 * which view was cleared.
 */
package com.obsaria.poputchik.route.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class TimeEditRouteView extends FrameLayout implements View.OnClickListener {
    private TextView timeView;
    private ImageButton clearTextBtn;
    private TimeViewListener listener;
    private View timeTextViewHolder;
    private View placeHolder;

    public TimeEditRouteView(Context context) {
        super(context);
        customInit(context);
    }

    public TimeEditRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        customInit(context);
    }

    public TimeEditRouteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        customInit(context);
    }

    private void customInit(Context context) {
        inflate(context, R.layout.route_time_set_view, this);

        timeView = (TextView)findViewById(R.id.time_tv);
        clearTextBtn = (ImageButton)findViewById(R.id.clear_time_btn);
        clearTextBtn.setOnClickListener(this);

        timeTextViewHolder = findViewById(R.id.time_text_view_holder);
        placeHolder = findViewById(R.id.time_placeholder);
    }

    public interface TimeViewListener{
        void onClearTextView(int viewId);
    }

    public void setText(String timeText){
        timeView.setText(timeText);
        // timeText must not be null. An empty string hides the clear button but leaves the holder
        // and placeholder as they were, while non-empty text forces the holder visible and the
        // placeholder hidden.
        boolean isEmpty = timeText.length() == 0;
        clearTextBtn.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if(!isEmpty){
            timeTextViewHolder.setVisibility(View.VISIBLE);
            placeHolder.setVisibility(View.GONE);
        }
    }

    public void setAsPlaceholder(boolean isPlaceHolder){
        // The placeholder flag only matters while no time is set; once there is text, the time is
        // always shown.
        if(TextUtils.isEmpty(timeView.getText())){
            timeView.setVisibility(isPlaceHolder ? View.GONE : View.VISIBLE);
            placeHolder.setVisibility(isPlaceHolder ? View.VISIBLE : View.GONE);
        } else{
            placeHolder.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_time_btn:
                timeView.setText("");
                clearTextBtn.setVisibility(View.GONE);

                if(listener != null){
                    // The listener gets this view's own id, so one listener can tell several
                    // instances apart. The placeholder is not restored here.
                    listener.onClearTextView(getId());
                }
                break;
            default:
                // Only the clear button has this class registered as its click listener, in
                // customInit.
                throw new IllegalStateException("event from a wrong view");
        }
    }

    public void setListener(TimeViewListener listener) {
        this.listener = listener;
    }
}
