/* Stand-in for the Parse Android SDK's internal progress runnable (the real SDK can't be had
 * here): hands a percentage to a task on the main thread. */
package com.parse;

import android.os.Handler;
import android.os.Looper;

abstract class ProgressReporter implements Runnable {
	final ParseTask task;

	ProgressReporter(ParseTask task) {
		this.task = task;
	}

	public abstract Object getPercent();

	@Override
	public final void run() {
		if (task != null) {
			task.deliverResult(getPercent(), null);
		}
	}

	/** Posts r to the main thread; with no task there is nothing to deliver. */
	static void post(ProgressReporter r) {
		if (r.task != null) {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
