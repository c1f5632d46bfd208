package com.obsaria.poputchik.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Static view helpers.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	public interface ViewRunnable {
		void runForView(View v);
	}

	/**
	 * Runs the runnable for every descendant of the group, depth first: a child group is passed to
	 * the runnable and then walked itself.
	 */
	public static void forEachChild(ViewGroup group, ViewRunnable runnable) {
		for (int i = 0, count = group.getChildCount(); i < count; i++) {
			View child = group.getChildAt(i);
			runnable.runForView(child);
			if (child instanceof ViewGroup) {
				forEachChild((ViewGroup) child, runnable);
			}
		}
	}

	/**
	 * A set of views of which some are shown and the rest are gone, e.g. the buttons of a card or
	 * the states (progress, error, content) of a pane. Members are found by their own ids.
	 */
	public static class ViewsGroup {
		private final List<View> mViews;

		public ViewsGroup(View... views) {
			mViews = Arrays.asList(views);
		}

		/**
		 * The member with this id, or null when no member has it.
		 */
		public View get(int id) {
			for (View v : mViews) {
				if (v.getId() == id) {
					return v;
				}
			}
			return null;
		}

		public <T extends View> T get(int id, Class<T> clazz) {
			return clazz.cast(get(id));
		}

		/**
		 * Makes the members with these ids VISIBLE and all other members GONE; no id hides them all.
		 */
		public void showById(Integer... ids) {
			List<Integer> shown = Arrays.asList(ids);
			for (View v : mViews) {
				v.setVisibility(shown.contains(v.getId()) ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Makes the given members VISIBLE and all other members GONE; no view hides them all.
		 */
		public void showByView(View... views) {
			List<View> shown = Arrays.asList(views);
			for (View v : mViews) {
				v.setVisibility(shown.contains(v) ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Dims a view: 255 is opaque, 127 half transparent.
	 */
	public static void setAlpha(int alpha, View view) {
		view.setAlpha(alpha / 255f);
	}

	/**
	 * Leaves the view in the faded (half transparent) state that AnimationHelper's fade out
	 * animation ends in.
	 */
	public static void setFadeIn(View view) {
		view.setAlpha(0.5f);
	}

	/**
	 * Leaves the view opaque, the state that AnimationHelper's fade in animation ends in.
	 */
	public static void setFadeOut(View view) {
		view.setAlpha(1f);
	}

	/**
	 * Scrolls the single line text endlessly. The platform marquee has its own speed and delay, so
	 * speed and delay are not used.
	 */
	public static void makeMarqueeNonStop(TextView view, int speed, int delay) {
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		view.setMarqueeRepeatLimit(-1);
		view.setSelected(true);
	}

	public static void stopMarqueeNonStop(TextView view) {
		view.setSelected(false);
		view.setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * Centres the left compound drawable together with the text: once the button is laid out, the
	 * left padding is set so that icon, drawable padding and text sit in the middle.
	 */
	public static void makeButtonWithIconAndTextCentered(final Button button) {
		button.post(new Runnable() {
			@Override
			public void run() {
				Drawable icon = button.getCompoundDrawables()[0];
				int iconWidth = icon != null ? icon.getIntrinsicWidth() + button.getCompoundDrawablePadding() : 0;
				int textWidth = (int) button.getPaint().measureText(button.getText().toString());
				int padding = Math.max(0, (button.getWidth() - iconWidth - textWidth) / 2);
				button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				button.setPadding(padding, button.getPaddingTop(), 0, button.getPaddingBottom());
			}
		});
	}
}
