/*
 * Closes the splash screen when its broadcast arrives: onReceive finishes the SplashScreenActivity
 * given to the constructor, whatever the intent contains.
 */
package com.pridarex.library.top100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SplashFinishReceiver extends BroadcastReceiver
{

	final SplashScreenActivity activity;

	public final void onReceive(Context context, Intent intent)
	{
		activity.finish();
	}

	SplashFinishReceiver(SplashScreenActivity activity)
	{
		super();
		this.activity = activity;
	}
}
