/*
 * Confirmation screen after a password reminder; it returns RESULT_OK only when its button is
 * pressed, which makes RemindPasswordActivity close too.
 */
package com.obsaria.poputchik.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obsaria.poputchik.R;

public class SuccessForgetPasswordActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_success_forget_password_layout);

		// Default result, so leaving with Back keeps the reminder screen open.
		setResult(RESULT_CANCELED);

		findViewById(R.id.go_to_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
