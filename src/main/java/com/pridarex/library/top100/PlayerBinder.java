/*
 * Binder that PlayerConnection casts to reach the service object directly, which works only for a
 * client in the same process.
 */
package com.pridarex.library.top100;

import android.os.Binder;

public final class PlayerBinder extends Binder {
	final MediaPlayerService service;

	public PlayerBinder(MediaPlayerService service) {
		super();
		this.service = service;
	}

	final MediaPlayerService getService() {
		return service;
	}
}
