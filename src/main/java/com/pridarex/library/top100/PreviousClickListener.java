/*
 * Click handler that steps back one track. When rank is above 1, it cancels the pending lyrics and
 * cover tasks, lowers rank, refreshes the labels, points the service at the new track, restarts
 * playback, and replaces the progress thread.
 */
package com.pridarex.library.top100;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
	final MusicPlayerActivity activity;

	PreviousClickListener(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// At rank 1 the click does nothing; otherwise player is dereferenced without a check, so
		// it must already be set.
		if (activity.rank > 1) {
			if (activity.lyricsTask != null) {
				activity.lyricsTask.cancel(true);
			}
			
			if (activity.coverArtTask != null) {
				activity.coverArtTask.cancel(true);
			}
			
			activity.rank--;
			activity.statusText.setText("");
			// Because rank is 1-based, moving from rank 3 to 2 reads songs[1] for the name,
			// singer, album and URI.
			activity.songName = activity.songs.get(activity.rank - 1).getSongName();
			activity.singerName = activity.songs.get(activity.rank - 1).getSingerName();
			activity.albumName = activity.songs.get(activity.rank - 1).getAlbumName();
			activity.updateTrackInfo();
			activity.currentUri = activity.songs.get(activity.rank - 1).getSongUri();
			activity.player.setMediaUrl(activity.currentUri);
			activity.player.setTrack(activity.songs.get(activity.rank - 1));
			activity.player.setRank(activity.rank);
			
			// Playback is stopped and then prepared and started again, using the URL, track and
			// rank set just above.
			activity.player.stop();
			activity.player.prepareAndPlay();
			activity.player.startPlaybackThread();
			
			// The old thread is flagged to stop before a fresh one is started for the new track,
			// so that only one keeps driving the seek bar.
			if (activity.progressThread != null) {
				activity.progressThread.requestStop();
			}
			activity.progressThread = new ProgressUpdateThread(activity);
			activity.progressThread.start();
		}
	}
}
