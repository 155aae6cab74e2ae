/*
 * Shows the splash layout for 1500 ms. A Handler posted on the main thread then finishes this
 * activity and starts MainActivity, so going back from the main screen does not return to the
 * splash.
 */
package com.garnodor.misLoterias;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashVariableActivity extends Activity {

	private final long SPLASH_MILLIS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_variable);

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				startActivity(new Intent(SplashVariableActivity.this,
						MainActivity.class));
			}
		}, SPLASH_MILLIS);

	}

}
