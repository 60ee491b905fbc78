/*
 * Toggles playback from the play/pause button based on the service's play state, where 0 is
 * playing, 1 paused and 2 stopped. It keeps the lyrics loop and the button icon in step. Any other
 * state changes nothing.
 */
package com.pridarex.library.top100;

import android.view.View;

final class PlayPauseListener implements View.OnClickListener {
	final MusicPlayerActivity activity;
	
	PlayPauseListener(MusicPlayerActivity m) {
		activity = m;
	}
	
	public final void onClick(View view) {
		int state = activity.player.getPlayState();
		if (state == 1) { // paused
			activity.player.startPlaybackThread();
			// resume receives whole seconds, from the player position divided by 1000.
			activity.lyricsTask.resume(activity.player.getCurrentPosition() / 1000);
			activity.playPauseButton.setImageResource(DrawableIds.pauseIcon);
		} else if (state == 2) { // stopped
			activity.player.prepareAndPlay();
			activity.player.startPlaybackThread();
			activity.playPauseButton.setImageResource(DrawableIds.pauseIcon);
		} else if (state == 0) { // playing
			activity.player.pause();
			activity.lyricsTask.pause();
			activity.playPauseButton.setImageResource(DrawableIds.playIcon);
		}
	}
}
