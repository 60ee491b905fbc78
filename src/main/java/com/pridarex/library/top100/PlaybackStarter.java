/*
 * Thread that polls the service's prepared flag every 500 ms, which PreparedListener sets, then
 * starts the player, marks the state as 0 (playing) and posts the notification. Until the flag is
 * set, it keeps waiting.
 */
package com.pridarex.library.top100;

final class PlaybackStarter extends Thread {
	final MediaPlayerService service;
	
	PlaybackStarter(MediaPlayerService s) {
		super();
		service = s;
	}
	
	@Override
	public final void run() {
		while (!service.isPrepared) {
			try {
				Thread.sleep(500);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		service.player.start();
		// 0 = playing
		service.playState = 0;
		service.showNotification();
	}
}
