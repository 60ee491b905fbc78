/*
 * Refreshes the library on a background thread from a cache path followed by any number of
 * directory strings. Before the work starts it opens the splash screen. While loading, progress
 * values passed to reportProgress are relayed as local progress broadcasts. When it ends, a second
 * broadcast goes to the splash screen and the results map is handed to the activity.
 */
package com.pridarex.library.top100;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public final class DataLoadTask extends AsyncTask {
	/**
	 * Set by load on the worker thread and read in onPostExecute on the UI thread; it stays null
	 * if refreshLibrary throws.
	 */
	private HashMap results;
	final Hot100ListActivity activity;
	
	@Override
	protected final Object doInBackground(final Object... params) {
		// The argument array must really be a String[] for this cast to succeed.
		return load((String[]) params);
	}
	
	protected final void onProgressUpdate(Object... values) {
		// reportProgress always publishes a one-element Integer array, so index 0 is the value to
		// send.
		Integer[] progress = (Integer[]) values;
		Intent intent;
		intent = new Intent("com.pridarex.libray.top100.progress");
		intent.putExtra("com.pridarex.libray.top100.param_progress",
				progress[0]);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
	@Override
	protected final void onPreExecute() {
		Intent splashIntent = new Intent(activity, SplashScreenActivity.class);
		activity.startActivity(splashIntent);
	}
	
	protected final void onPostExecute(final Object result) {
		Intent intent = new Intent("com.pridarex.libray.top100.splashscreenactivity");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		activity.showResults(results);
	}
	
    public DataLoadTask(Hot100ListActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * params[0] is the cache path and params[1..] become the directory list; for example {"c",
	 * "a", "b"} gives cache "c" and dirs [a, b]. Any exception is logged and true is still
	 * returned, so the return value does not show failure.
	 */
	private Boolean load(String... params) {
        try {
            String cachePath = params[0];
            ArrayList<String> dirs = new ArrayList<String>();
            for (int i = 1; i < params.length; i++) {
            	dirs.add(params[i]);
            }
            results = LibraryManager.refreshLibrary(activity, cachePath, dirs, this);
        } catch (final Exception e) {
            Log.e("com.pridarex.library.top100", e.toString());
        }
        return true;
    }
	
	/**
	 * This task is passed to refreshLibrary, so that code can report through this method;
	 * publishProgress hands the value to onProgressUpdate on the UI thread.
	 */
	public final void reportProgress(int progress) {
		publishProgress(new Integer[] { progress });
	}
}
