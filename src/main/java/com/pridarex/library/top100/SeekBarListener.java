/*
 * Seek-bar listener that seeks the player only on changes made by the user, so the progress
 * thread's own setProgress calls cause no seeks, and then posts a task that clears the status
 * label.
 */
package com.pridarex.library.top100;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final MusicPlayerActivity activity;

	SeekBarListener(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			activity.player.seekTo(progress);
			activity.statusText.post(new ClearLabelRunnable(this));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
