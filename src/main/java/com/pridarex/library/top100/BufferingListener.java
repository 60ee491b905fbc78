/*
 * Buffering listener for the player service; onBufferingUpdate ignores every update and the class
 * only holds the service reference.
 */
package com.pridarex.library.top100;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	
	final MediaPlayerService service;
	
	BufferingListener(MediaPlayerService s) {
		service = s;
	}
	
    public final void onBufferingUpdate(final MediaPlayer mp, final int p) {
    }
}
