/*
 * Moves the splash screen's progress bar when a progress broadcast arrives, setting it to the
 * value carried in the intent.
 */
package com.pridarex.library.top100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SplashProgressReceiver extends BroadcastReceiver
{

	final SplashScreenActivity activity;

	public final void onReceive(Context context, Intent intent)
	{
		// If the extra is absent the value defaults to 1, and the key must match the sender's key
		// exactly.
		int progress = intent.getIntExtra("com.pridarex.libray.top100.param_progress", 1);
		activity.progressBar.setProgress(progress);
	}

	SplashProgressReceiver(SplashScreenActivity activity)
	{
		super();
		this.activity = activity;
	}
}
