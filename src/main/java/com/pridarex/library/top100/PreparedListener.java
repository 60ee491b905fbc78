/*
 * Sets the service's prepared flag when the player finishes preparing; PlaybackStarter polls this
 * flag before calling start.
 */
package com.pridarex.library.top100;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	
	final MediaPlayerService service;
	
	PreparedListener(MediaPlayerService s) {
		service = s;
	}
	
	public final void onPrepared(final MediaPlayer mp) {
		service.isPrepared = true;
	}
}
