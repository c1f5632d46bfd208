/*
 * Builds StateListDrawables so a view shows one picture or color when pressed, focused or selected
 * and another otherwise. The result becomes an ImageView's image or any View's background.
 */
package com.obsaria.poputchik.utils;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

public class Backgroung {

	@SuppressWarnings("deprecation")
	public static void setResource(ImageView v, int picDef, int picAct) {
		
	    StateListDrawable states = new StateListDrawable();
	    
	    Resources res = v.getResources();
	    
	    // States are matched in the order they are added, and the empty state set matches every
	    // state, so it must stay last or the active picture would never show.
	    states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(picAct));
	    states.addState(new int[] {android.R.attr.state_focused}, res.getDrawable(picAct));
	    states.addState(new int[] {android.R.attr.state_selected}, res.getDrawable(picAct));
	    states.addState(new int[] {}, res.getDrawable(picDef));
	    
	    v.setImageDrawable(states);
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View v, int picDef, int picAct) {
		
	    StateListDrawable states = new StateListDrawable();
	    
	    Resources res = v.getResources();
	    
	    states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(picAct));
	    states.addState(new int[] {android.R.attr.state_focused}, res.getDrawable(picAct));
	    states.addState(new int[] {android.R.attr.state_selected}, res.getDrawable(picAct));
	    states.addState(new int[] {}, res.getDrawable(picDef));
	    
	    v.setBackgroundDrawable(states);
	}
	
	@SuppressWarnings("deprecation")
	public static void setBackgroundColor(View v, int colorDef, int colorAct) {
		
	    StateListDrawable states = new StateListDrawable();
	    
	    // One ColorDrawable serves all three active states. Here the ints are color values, not
	    // resource ids as in the two methods above.
	    Drawable colorActDrawable = new ColorDrawable(colorAct);
	    Drawable colorDefDrawable = new ColorDrawable(colorDef);
	    
	    states.addState(new int[] {android.R.attr.state_pressed}, colorActDrawable);
	    states.addState(new int[] {android.R.attr.state_focused}, colorActDrawable);
	    states.addState(new int[] {android.R.attr.state_selected}, colorActDrawable);
	    states.addState(new int[] {}, colorDefDrawable);
	    
	    v.setBackgroundDrawable(states);
	}
}
