/*
 * Splash screen that registers two app-local receivers, one for a finish action and one for a
 * progress action, and keeps its progress bar in a package-private field. Both receivers are built
 * in the constructor so that the same instances are unregistered in onDestroy. Back presses are
 * ignored, so the user cannot leave this screen with the back key.
 */
package com.pridarex.library.top100;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.widget.ProgressBar;

public class SplashScreenActivity extends Activity {

	private BroadcastReceiver splashReceiver;
	private BroadcastReceiver progressReceiver;
	ProgressBar progressBar;
	
	public SplashScreenActivity() {
		super();
		splashReceiver = new SplashFinishReceiver(this);
		progressReceiver = new SplashProgressReceiver(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.splash);
		
		LocalBroadcastManager m = LocalBroadcastManager.getInstance(this);
		// Actions are matched as exact strings, so senders must use these spellings letter for
		// letter.
		IntentFilter f = new IntentFilter("com.pridarex.libray.top100.splashscreenactivity");
		m.registerReceiver(splashReceiver, f);
		
		IntentFilter f2 = new IntentFilter("com.pridarex.libray.top100.progress");
		m.registerReceiver(progressReceiver, f2);
		
		// The bar is looked up after the receivers are registered; it is the field the progress
		// receiver is given access to.
		progressBar = (ProgressBar)findViewById(ViewIds.splash_progress);
	}
	
	@Override
	public void onBackPressed() {
		// do nothing to disable back button
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager m = LocalBroadcastManager.getInstance(this);
		m.unregisterReceiver(splashReceiver);
		m.unregisterReceiver(progressReceiver);
	}
}
