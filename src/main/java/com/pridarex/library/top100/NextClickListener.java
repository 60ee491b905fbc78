package com.pridarex.library.top100;

import android.view.View;

/**
 * Moves to the track one place later in the list, then restarts playback and progress tracking.
 */
final class NextClickListener implements View.OnClickListener {
	final MusicPlayerActivity activity;

	NextClickListener(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// rank is 1-based, so at the last track a click does nothing.
		if (activity.rank < activity.songs.size()) {
			if (activity.lyricsTask != null) {
				activity.lyricsTask.cancel(true);
			}
			
			if (activity.coverArtTask != null) {
				activity.coverArtTask.cancel(true);
			}
			
			// After the increment the new track is at index rank - 1, e.g. rank 2 becomes 3 and
			// reads songs.get(2).
			activity.rank++;
			activity.statusText.setText("");
			activity.songName = activity.songs.get(activity.rank - 1).getSongName();
			activity.singerName = activity.songs.get(activity.rank - 1).getSingerName();
			activity.albumName = activity.songs.get(activity.rank - 1).getAlbumName();
			activity.updateTrackInfo();
			activity.currentUri = activity.songs.get(activity.rank - 1).getSongUri();
			activity.player.setMediaUrl(activity.currentUri);
			activity.player.setTrack(activity.songs.get(activity.rank - 1));
			activity.player.setRank(activity.rank);
			
			activity.player.stop();
			activity.player.prepareAndPlay();
			activity.player.startPlaybackThread();
			
			if (activity.progressThread != null) {
				activity.progressThread.requestStop();
			}
			activity.progressThread = new ProgressUpdateThread(activity);
			activity.progressThread.start();
		}
	}
}
