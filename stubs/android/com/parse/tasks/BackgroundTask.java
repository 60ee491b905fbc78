/* Stand-in for the Parse Android SDK's internal background task (the real SDK can't be had
 * here): doInBackground on a worker thread, then onPostExecute on the main thread. */
package com.parse.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask {
	protected BackgroundTask() {
	}

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	public final void execute() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}, "BackgroundTask");
		worker.setDaemon(true);
		worker.start();
	}
}
