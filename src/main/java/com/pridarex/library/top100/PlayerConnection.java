/*
 * On binding, stores the player service in the music activity. Unless the activity was opened from
 * the notification, it starts the activity's track when the player is not already playing it, and
 * replaces the progress thread. When opened from the notification, it only starts progress updates
 * if playback is running.
 */
package com.pridarex.library.top100;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

final class PlayerConnection implements ServiceConnection {
	final MusicPlayerActivity activity;

	PlayerConnection(MusicPlayerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		activity.player = ((PlayerBinder) binder).getService();
		activity.playPauseButton.setImageResource(DrawableIds.pauseIcon);
		// play state 0 = playing
		if (!activity.fromNotification) {
			// Restarts unless the state is 0 (playing) and the URL is the same; for example a
			// paused track at the same URI is prepared and played again.
			if ((activity.player.getPlayState() != 0) || (!TextUtils.equals(activity.player.getMediaUrl(), activity.currentUri))) {
				activity.player.setMediaUrl(activity.currentUri);
				activity.player.setLocal(activity.isLocal);
				activity.player.prepareAndPlay();
				activity.player.startPlaybackThread();
				if (activity.progressThread != null) {
					// The old thread is asked to stop before a new one replaces it, so two threads
					// do not update the same views.
					activity.progressThread.requestStop();
				}
				activity.progressThread = new ProgressUpdateThread(activity);
				activity.progressThread.start();
			}
		} else if (activity.player.getPlayState() == 0) {		
			activity.progressThread = new ProgressUpdateThread(activity);
			activity.progressThread.start();
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Cleared on disconnect, so code that reads activity.player afterwards must expect null.
		activity.player = null;
	}
}
