/*
 * Waits on the main thread before handing over to the game screen; the delay is posted rather than
 * slept, so the splash layout can draw in the meantime.
 */
package com.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.test.R;

/**
 * Shows the splash layout for a moment, then opens the activity that the manifest gives the
 * action "<package>.GAME", and finishes.
 */
public class BaseSplashActivity extends Activity {

	public static final long SPLASH_MILLIS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// setPackage stops the action from resolving to another app's activity. finish
				// takes the splash off the back stack, so Back from the game does not return to
				// it.
				startActivity(new Intent(getPackageName() + ".GAME")
						.setPackage(getPackageName()));
				finish();
			}
		}, SPLASH_MILLIS);
	}
}
