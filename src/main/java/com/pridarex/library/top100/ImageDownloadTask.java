/*
 * Downloads one file per map entry in the background, passing each key and value to
 * LibraryManager.downloadFile. After each file it publishes an empty progress step. On the UI
 * thread that step refreshes the list adapter and sends a local broadcast.
 */
package com.pridarex.library.top100;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Set;

/**
 * Downloads every key/value pair of one map.
 */
final class ImageDownloadTask extends AsyncTask {
	final Hot100ListActivity activity;
	
	ImageDownloadTask(Hot100ListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// Only the first argument is used, and it must be the map of key/value pairs.
		HashMap<String, String> pairs = ((HashMap<String, String>[]) args)[0];
		Set<String> names = pairs.keySet();
		for (String key : names) {
			String value = pairs.get(key);
			LibraryManager.downloadFile(activity, key, value);
			// Each file gets its own update, so the list redraws after every download rather than
			// once at the end.
			publishProgress(new Void[0]);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
	}

	@Override
	protected final void onProgressUpdate(Object... progress) {
		activity.adapter.notifyDataSetChanged();
		Intent intent = new Intent("com.pridarex.library.top100.DOWNLOADED_IMAGE");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
