/*
 * Named thread whose only job is flushing the push log once.
 */
package com.parse;

final class LogFlushThread extends Thread {
    LogFlushThread(String str) {
        super(str);
    }

    @Override
    public final void run() {
        PushLog.flush();
    }
}
