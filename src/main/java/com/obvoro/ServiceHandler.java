/*
 * Runs NotificationService actions on its worker looper one message at a time, handing each start
 * intent over before handleAction reads it.
 */
package com.obvoro;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {

	final NotificationService service;

	public ServiceHandler(NotificationService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		service.startIntent = (Intent) msg.obj;
		service.handleAction();
		// Stops the service only if this start id is the latest one, so a queued later start still
		// runs.
		service.stopSelf(msg.arg1);
	}
}
