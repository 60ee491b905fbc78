/*
 * Runnable that blanks the player screen's status label when it runs; the seek-bar listener posts
 * it to that label's view.
 */
package com.pridarex.library.top100;

final class ClearLabelRunnable implements Runnable {
	final SeekBarListener listener;

	ClearLabelRunnable(SeekBarListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.statusText.setText("");
	}
}
