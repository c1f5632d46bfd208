/*
 * Hides the logo when the keyboard appears and shows it again when the keyboard hides. Each change
 * runs after a delay posted on the logo view (100 ms to hide, 200 ms to show). The content view is
 * then invalidated so it is redrawn.
 */
package com.obsaria.poputchik.listaners;

import android.view.View;

import com.obsaria.poputchik.login.KeyboardDetectorFrameLayout;

public class ShowHideLogoWithKeyBoard implements KeyboardDetectorFrameLayout.IKeyboardListener {

	private View _logoView;
	private View _contentView;

	public ShowHideLogoWithKeyBoard( View logoView, View contentView ) {
		_logoView = logoView;
		_contentView = contentView;
    }

	@Override
	public void onKeyboardShown() {
		_logoView.postDelayed( new Runnable() {
			@Override
			public void run() {
				_logoView.setVisibility( View.GONE );
				_contentView.invalidate();
			}
		}, 100 );
	}

	@Override
	public void onKeyboardHidden() {
		_logoView.postDelayed( new Runnable() {
			@Override
			public void run() {
				_logoView.setVisibility( View.VISIBLE );
				_contentView.invalidate();
			}
		}, 200 );
	}
}
