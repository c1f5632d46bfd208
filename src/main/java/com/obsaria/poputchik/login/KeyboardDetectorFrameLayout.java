package com.obsaria.poputchik.login;

/**
 * Holds the listener that is told when the soft keyboard is shown or hidden.
 */
public class KeyboardDetectorFrameLayout {

	public interface IKeyboardListener {
		void onKeyboardShown();

		void onKeyboardHidden();
	}
}
