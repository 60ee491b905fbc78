/*
 * Switches the music screen to a new track when a track-change broadcast arrives. It cancels the
 * running lyrics and cover art tasks and copies the track fields and list from the intent. Then it
 * starts fresh cover art and lyrics tasks for the selected track, refreshes the track info, and
 * restarts the progress thread.
 */
package com.pridarex.library.top100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TrackChangeReceiver extends BroadcastReceiver {
	final MusicPlayerActivity activity;
	
	TrackChangeReceiver(MusicPlayerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
        if (activity.lyricsTask != null) {
        	// cancel(true) interrupts the old lyrics loop so that its polling ends.
        	activity.lyricsTask.cancel(true);
        }
        if (activity.coverArtTask != null) {
        	activity.coverArtTask.cancel(true);
        }
		activity.songName = intent.getStringExtra("songname");
		activity.singerName = intent.getStringExtra("singername");
		activity.albumName = intent.getStringExtra("albumname");
		// The rank is one-based and defaults to 1, and every lookup below uses rank - 1, so rank 3
		// selects songs.get(2). The intent must carry a songs list with at least rank entries.
		activity.rank = intent.getIntExtra("rank", 1);
		activity.songUri = intent.getStringExtra("songuri");
		activity.albumThumbUri = intent.getStringExtra("albumThumbUri");
		activity.isLocal = intent.getBooleanExtra("is_local", false);
		activity.songs = intent.getParcelableArrayListExtra("songs");
        activity.statusText.setText("");
        // Name, singer and album are taken from the list entry, overriding the extras read just
        // above.
        activity.songName = activity.songs.get(activity.rank - 1).getSongName();
        activity.singerName = activity.songs.get(activity.rank - 1).getSingerName();
        activity.albumName = activity.songs.get(activity.rank - 1).getAlbumName();
        activity.coverArtTask = new CoverArtTask(activity);
        activity.coverArtTask.execute(new Void[0]);
        // A new task is created each time, because an AsyncTask runs only once. It gets the status
        // TextView and the player service so it can follow this track's position.
        activity.lyricsTask = new LyricsTask();
        SongTrack song = activity.songs.get(activity.rank - 1);
        activity.lyricsTask.execute(song.getSongName(), song.getSingerName(), song.getAlbumName(), activity.statusText, activity.player, song.getRank());
        activity.updateTrackInfo();
		activity.currentUri = activity.songs.get(activity.rank - 1).getSongUri();
		
		if (activity.progressThread != null) {
			// The old progress thread is asked to stop before a new one is started for the new
			// track.
			activity.progressThread.requestStop();
		}
		activity.progressThread = new ProgressUpdateThread(activity);
		activity.progressThread.start();
	}
}
