/*
 * Timer task that sends a push keep-alive each time the timer fires.
 */
package com.parse;

import java.util.TimerTask;

final class PushTimerTask extends TimerTask {
    final PushService service;

    PushTimerTask(PushService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        PushService.sendKeepAlive();
    }
}
