/*
 * FrameLayout base for composite views that inflate a layout into themselves and then reach their
 * children by id. Each constructor inflates either the given layout id or the one returned by
 * layout(), which subclasses using those constructors must override. Most setters look the child
 * up with findViewById and, when it is missing or the argument is rejected, write a debug log
 * instead of failing; getView and getListView throw instead. Static helpers load asset fonts, hide
 * the soft keyboard and attach an Enter-key callback.
 */
package com.obsaria.poputchik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class AbstractView<A> extends FrameLayout {

	private A mController = null;
	
	/**
	 * Debug instance whose isDBG override returns true; the missing-view messages below go through
	 * its log.
	 */
	protected Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
        	return true;
        }
    };

	
	public AbstractView(Context context) {
		super(context);
		// layout() is a virtual call from the constructor, so the subclass override runs before
		// the subclass's own fields are initialized and must not depend on them.
		LayoutInflater.from(context).inflate(layout(), this);
	}
	
	public AbstractView(Context context, int layoutId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this);
	}

	public AbstractView(Context context, int layoutId, ViewGroup.LayoutParams lp) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this);
		this.setLayoutParams(lp);
	}

	public AbstractView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layout(), this);
	}

	public AbstractView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(layout(), this);
	}

	/**
	 * The default fails the Utils.asssert check and returns -1, so constructors without a layout
	 * id rely on an override.
	 */
	protected int layout() {
		Utils.asssert(false);
		return -1;
	}

	/**
	 * A missing child id is ignored here without a log, unlike the setters below.
	 */
	public void setOnClickListener(int id, OnClickListener onClick) {
		View v = findViewById(id);
		if (v != null) {
			v.setOnClickListener(onClick);
		}
	}

	public void setOnTouchListener(int id, OnTouchListener onTouch) {
		View v = findViewById(id);
		if (v != null) {
			v.setOnTouchListener(onTouch);
		}
	}

	public void setViewBackground(int id, int res) {
		View v = findViewById(id);
		if (v != null) {
			v.setBackgroundResource(res);
		}
		else {
			debug.log("setViewBackground(int id, int res), v==null, res_id: " + res);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setViewBackground(int id, Drawable d) {
		View v = findViewById(id);
		if (v != null) {
			v.setBackgroundDrawable(d);
		}
		else {
			debug.log("setViewBackground(int id, Drawable d), v==null");
		}
	}
	
	public void setImageResource(int id, int res) {
		ImageView v = (ImageView)findViewById(id);
		if (v != null) {
			v.setImageResource(res);
		}
		else {
			debug.log("setImageResource(int id, int res), v==null, res_id: " + res);
		}
	}
	
	public void setImageDrawable(int id, Drawable d) {
		ImageView v = (ImageView)findViewById(id);
		if (v != null) {
			v.setImageDrawable(d);
		}
		else {
			debug.log("setImageResource(int id, Drawable d), v==null");
		}
	}
	
	/**
	 * Returns an empty string when the child is missing, so getTextString gets no null from this
	 * path.
	 */
	public CharSequence getText(int id) {
		CharSequence text = "";
		TextView v = (TextView) findViewById(id);
		if (v != null) {
			text = v.getText();
		}
		else {
			debug.log("setText(), v==null, res_id: " + id);
		}
		return text;
	}

	public String getTextString(int id) {
		return (getText(id)).toString();
	}
	
	public void setText(int id, int res) {
		TextView v = (TextView) findViewById(id);
		if (v != null) {
			v.setText(res);
		}
		else {
			debug.log("setText(), v==null, res_id: " + res);
		}
	}

	/**
	 * A null text leaves the current text unchanged instead of clearing it.
	 */
	public void setText(int id, String text) {
		TextView v = (TextView) findViewById(id);
		if(v!=null && text!=null) {
			v.setText(text);
		}
		else {
			debug.log("setText(), v==null || string==null, string: " + text);
		}
	}
	
	/**
	 * The size is applied in dip, so 14 gives 14dip; zero or negative sizes are only logged.
	 */
	public void setTextSize(int id, int size) {
		TextView v = (TextView) findViewById(id);
		if(v!=null && size>0) {
			v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		}
		else {
			debug.log("setTextSize(), v==null || size<0, size: " + size);
		}
	}

	public void setTextColor(int id, int color) {
		TextView v = (TextView) findViewById(id);
		if(v!=null) {
			v.setTextColor(color);
		}
		else {
			debug.log("setTextColor(), v==null, color: " + color);
		}
	}

	/**
	 * color is a color resource id, resolved through this view's context resources; only positive
	 * ids are applied.
	 */
	public void setTextColorResource(int id, int color) {
		TextView v = (TextView) findViewById(id);
		if(v!=null && color>0) {
			v.setTextColor(getContext().getResources().getColor(color));
		}
		else {
			debug.log("setTextColor(), v==null || color<0, size: " + color);
		}
	}
	
	/**
	 * The Class argument is only checked for null. The cast is unchecked, so a wrong type fails
	 * with ClassCastException where the caller assigns the result, and a missing view comes back
	 * as null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getView(int id, Class<T> c) {
		if(c==null||id<=0) {
			throw new IllegalArgumentException();
		}
		else {
			return (T) findViewById(id);	
		}
		
	}
	
	/**
	 * Throws instead of returning null, so callers can use the list without a check.
	 */
	public ListView getListView() {
		ListView lv = (ListView)findViewById(android.R.id.list);
		if(lv==null) {
			throw new IllegalStateException("There is no view with id android.R.id.list");
		}
		return lv;
	}
	
	public ListView getListView(int id) {
		ListView lv = (ListView)findViewById(id);
		if(lv==null) {
			throw new IllegalStateException("There is no view with id: " + id);
		}
		return lv;
	}
	
	public A getController()
	{
		Utils.asssert(mController != null);
		return mController;
	}

	/**
	 * The controller is stored before onControllerSet runs, so subclasses can use getController
	 * inside that hook.
	 */
	public void setController(A o)
	{
		Utils.asssert(o != null);
		mController = o;
		onControllerSet();
	}

	protected void onControllerSet() {
		
	}
	
	/**
	 * Loads the Typeface from the assets path on every call and applies it with a style constant
	 * such as Typeface.BOLD.
	 */
	public static void applyFont(TextView tv, String path, int textStyle) {
		Utils.asssert(tv!=null);
		Utils.asssert(path!=null);
		
		Context ctx = tv.getContext();
		AssetManager ass = ctx.getAssets();
		
		Typeface tf = Typeface.createFromAsset(ass, path);
		Utils.asssert(tf!=null);
		
		tv.setTypeface(tf, textStyle);
	}

	public void applyFont(int textViewId, String path, int textStyle) {
		TextView tv = (TextView) findViewById(textViewId);
		Utils.asssert(tv!=null);
		Utils.asssert(path!=null);
		
		Context ctx = tv.getContext();
		AssetManager ass = ctx.getAssets();
		
		Typeface tf = Typeface.createFromAsset(ass, path);
		Utils.asssert(tf!=null);
		
		tv.setTypeface(tf, textStyle);
	}

	/**
	 * false maps to INVISIBLE, not GONE, so the view still takes its space.
	 */
	public void setVisibility(boolean b) {
		this.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setVisibility(int id, int visibility) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	public int getVisibility(int id) {
		View v = findViewById(id);
		return v.getVisibility();
	}
	
	public static void hideKeyboard(Activity a)
	{
		Utils.notNullObject(a);
		
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
		
		} catch (Exception e) {
			// ignored, e.g. when nothing has focus
		}
	}
	

	/**
	 * Only the ACTION_DOWN of Enter is handled, so the runnable runs once per press and not again
	 * on key up; other keys return false and keep their default handling. When asked, the keyboard
	 * is hidden before the runnable runs.
	 */
	public static void setKeyEnterCallback(final Activity a, final Runnable r, EditText et, final boolean shoudHideKeyboard)
	{
		Utils.notNullObject(a);
		Utils.notNullObject(et);
	
		OnKeyListener onKeyEnter = new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

					if (shoudHideKeyboard) {
						hideKeyboard(a);
					}
					if (r != null) {
						r.run();
					}
					
					return true;
				}
				return false;
			}
		};

		et.setOnKeyListener(onKeyEnter);
	}
	
	/**
	 * Maps EditText ids to hint string resources, with one listener set per entry.
	 */
	public void setHintDissapearOnFocused(HashMap<Integer, Integer> vals)
	{
		Utils.notNullObject(vals);
		
		for (Map.Entry<Integer, Integer> entry : vals.entrySet()) {
			setHintDissapearOnFocused(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * The hint is cleared while the field has focus and restored from hintRes when focus leaves;
	 * this replaces any focus listener the field already had.
	 */
	public void setHintDissapearOnFocused(int editTextId, final int hintRes)
	{
		final EditText et = getView(editTextId, EditText.class);
		
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					et.setHint(""); 
				}
				else
				{
					et.setHint(hintRes);
				}
			}
		});
	}
}
