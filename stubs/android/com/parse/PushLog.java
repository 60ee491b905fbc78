/* Stand-in for the Parse Android SDK's internal push log (the real SDK can't be had here):
 * writes straight to android.util.Log, so there is nothing to flush. */
package com.parse;

import android.util.Log;

final class PushLog {
	private PushLog() {
	}

	static void logError(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void flush() {
	}
}
