/* Stand-in for the obfuscated Facebook SDK facade bundled with the app (the real SDK can't be
 * had here, and no sign-in service exists): sign-in completes at once, and a dialog is only
 * logged and remembered in lastAction/lastParams so the host can show what was asked. */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.parse.d.e;

public final class x {
	static final String TAG = "com.parse.x";

	static String appId;
	private static x instance;

	/** The last dialog action asked for, or null. */
	public static volatile String lastAction;
	/** A copy of the last dialog's parameters, or null. */
	public static volatile Bundle lastParams;

	private x() {
	}

	/** Remembers the app id and creates the shared instance. */
	public static void a(String appId) {
		x.appId = appId;
		instance = new x();
	}

	/** The shared instance; null before a(String). */
	public static x a() {
		return instance;
	}

	/** Sign-in: nothing to sign in to, so it succeeds at once. */
	public void a(Activity activity, e listener) {
		if (listener != null) {
			listener.a(new Bundle());
		}
	}

	/** A dialog: logged and remembered, then reported as done. */
	public void a(Context ctx, String action, Bundle params, e listener) {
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
			listener.a(new Bundle());
		}
	}

	/** Activity results: nothing is waiting for one. */
	public static void a(int requestCode, int resultCode, Intent data) {
	}
}
