/*
 * Shows one button that cycles the gender code on each tap, using the same 0, 1 and -1 codes as
 * Gender, and reports every change to a GenderChangeListener. The current code is kept in the
 * button's tag, so setGender, and with it setupFragment, must run after onCreateView and before
 * getGender is read.
 */
package com.obsaria.poputchik.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.slide.ISliding;

public class GenderFragment extends BaseFragment<ISliding> {
    private GenderChangeListener changeListener;

    /**
     * setGender runs before the listener is stored, so this listener is not told about the
     * starting value.
     */
    public void setupFragment(int gender, GenderChangeListener genderChangeListener){
        setGender(gender);
        changeListener = genderChangeListener;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gender_view, null);
        btnGender = (ImageButton) v.findViewById(R.id.reg_id_btn_gender);
        btnGender.setOnClickListener(onGenderClick);
        return v;
    }

    private ImageButton btnGender;
    private View.OnClickListener onGenderClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setGender(getNextGender(getGender()));
        }
    };

    public int getGender(){
        // Unboxes the tag, which holds an Integer only after setGender has run.
        return (Integer) btnGender.getTag();
    }

    public void setGender(int gender){
        btnGender.setTag(gender);
        btnGender.setImageResource(getGenderDravableId(gender));
        if(changeListener != null)
            changeListener.onGenderChanged(gender);
    }

    // Cycles mister (0) -> misses (1) -> unset (-1) -> mister
    private int getNextGender(int gender){
        switch (gender) {
            case 0: return  1;
            case 1: return  -1;
            default: return 0;
        }
    }

    /**
     * Any code other than 0 and 1 shows the placeholder drawable, the same one Gender.DEFAULT
     * uses.
     */
    private int getGenderDravableId(int gender){
        switch (gender) {
            case 0: return  R.drawable.gender_man;
            case 1: return  R.drawable.gender_girl;
            default: return R.drawable.gender_holder;
        }
    }

    public interface GenderChangeListener {
        void onGenderChanged(int gender);
    }

}
