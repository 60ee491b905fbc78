/*
 * Background thread that drives the seek bar. It first polls every 500 ms while the play state is
 * nonzero, then sets the bar's maximum to the track duration and updates the progress each second
 * until the position reaches the duration or a stop is requested. Any exception, including
 * interruption, ends it quietly.
 */
package com.pridarex.library.top100;

final class ProgressUpdateThread extends Thread {
	/**
	 * Marked volatile so that a requestStop call from the UI thread is seen by this thread's
	 * loops.
	 */
	volatile boolean stopRequested;
	final MusicPlayerActivity activity;

	ProgressUpdateThread(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		int currentPos = 0;
		while (activity.player.getPlayState() != 0
				&& !stopRequested) {
			try {
				Thread.sleep(500);
				currentPos = activity.player.getCurrentPosition();
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				return;
			}
		}
		
		int totalTime = activity.player.getDuration();
		activity.progressBar.setMax(totalTime);
		
		while (currentPos < totalTime && !stopRequested) {
			try {
				Thread.sleep(1000);
				currentPos = activity.player.getCurrentPosition();
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				return;
			}
			activity.progressBar.setProgress(currentPos);
		}
	}

	public final void requestStop() {
		stopRequested = true;
	}
}
