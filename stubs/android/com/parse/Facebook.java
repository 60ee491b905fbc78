/* Stand-in for the Facebook SDK facade bundled with the app (the real SDK can't be
 * had here, and no sign-in service exists): sign-in completes at once, and a dialog is only
 * logged and remembered in lastAction/lastParams so the host can show what was asked. */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.parse.d.DialogListener;

public final class Facebook {
	static final String TAG = "com.parse.Facebook";

	static String appId;
	private static Facebook instance;

	/** The last dialog action asked for, or null. */
	public static volatile String lastAction;
	/** A copy of the last dialog's parameters, or null. */
	public static volatile Bundle lastParams;

	private Facebook() {
	}

	/** Remembers the app id and creates the shared instance. */
	public static void initialize(String appId) {
		Facebook.appId = appId;
		instance = new Facebook();
	}

	/** The shared instance; null before initialize(String). */
	public static Facebook getInstance() {
		return instance;
	}

	/** Sign-in: nothing to sign in to, so it succeeds at once. */
	public void authorize(Activity activity, DialogListener listener) {
		if (listener != null) {
			listener.onComplete(new Bundle());
		}
	}

	/** A dialog: logged and remembered, then reported as done. */
	public void dialog(Context ctx, String action, Bundle params, DialogListener listener) {
		StringBuilder text = new StringBuilder("dialog ").append(action);
		if (params != null) {
			for (String key : params.keySet()) {
				text.append(' ').append(key).append('=').append(params.get(key));
			}
		}
		Log.i(TAG, text.toString());
		lastParams = params == null ? null : new Bundle(params);
		lastAction = action;
		if (listener != null) {
			listener.onComplete(new Bundle());
		}
	}

	/** Activity results: nothing is waiting for one. */
	public static void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
