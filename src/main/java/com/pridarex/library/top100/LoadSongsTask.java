/*
 * Fetches the latest cache directory and the list of library directories in the background while a
 * loading dialog is shown. Back on the UI thread, it resolves the latest version, removes
 * directories that were already saved, and hands both results to the activity's processPlaylist.
 */
package com.pridarex.library.top100;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Set;

final class LoadSongsTask extends AsyncTask
{
  private ArrayList songs;
  private String cachePath;
  final Hot100ListActivity activity;
  private ProgressDialog progressDialog;

  LoadSongsTask(Hot100ListActivity activity)
  {
    this.activity = activity;
  }

  protected final Object doInBackground(Object[] params)
  {
    this.cachePath = LibraryManager.fetchLatestDir(this.activity);
    this.songs = LibraryManager.fetchLibraryDirs();
    return null;
  }

  protected final void onPostExecute(Object result)
  {
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
    // checkLatestVersion runs on the UI thread, and its result, not cachePath, is what goes to
    // processPlaylist.
    String latestDir = LibraryManager.checkLatestVersion(activity, this.cachePath);
    // songs is empty, not null, when the Parse query failed. A null saved set removes nothing.
    if (this.songs != null)
    {
      Set savedDirs = LibraryManager.getSavedLibraryDirs(this.activity);
      if (savedDirs != null)
        this.songs.removeAll(savedDirs);
    }
    activity.processPlaylist(latestDir, this.songs);
  }

  protected final void onPreExecute()
  {
    // Shows an indeterminate dialog with an empty title; onPostExecute dismisses it.
    this.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getResources().getString(StringIds.loading), true);
  }

  protected final void onProgressUpdate(Object[] values)
  {
  }
}
