/*
 * Runs one step of the push connection loop. In the background it reads one line from the push
 * server, first sleeping, reconnecting and handshaking if no reader was passed in. On completion
 * it parses the line as JSON, records its time and shows any channel message. It then hands
 * control back to PushService.readNext with the reader, or with null after a failure so the next
 * run reconnects. The destroyed flag is checked at each stage so shutdown stops the loop.
 */
package com.parse;

import android.app.Service;

import com.parse.tasks.BackgroundTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class PushReaderTask extends BackgroundTask {
    /**
     * Reader actually used for this run, either the one passed in or one built over a new socket;
     * it is handed to readNext so the next run reuses the connection.
     */
    private BufferedReader socketReader;
    final BufferedReader reader;
    final Service service;
    final PushService pushService;

    PushReaderTask(PushService pushService, BufferedReader reader, Service service) {
        this.pushService = pushService;
        this.reader = reader;
        this.service = service;
    }

    @Override
    protected final Object doInBackground() {
        return readPushLine();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String line = (String) obj;
        // A destroyed service ends the loop and schedules no further read.
        if (!this.pushService.destroyed) {
            if (line == null) {
                // Null means the connect, handshake or read failed, so the next run gets no reader
                // and reconnects.
                PushService.readNext(this.pushService, null);
            } else {
                JSONTokener tokener = new JSONTokener(line);
                JSONObject json = null;
                try {
                    json = new JSONObject(tokener);
                } catch (JSONException e) {
                    // Unparseable lines are logged and skipped, but the connection goes on being
                    // read.
                    PushLog.logError("com.parse.PushService", "bad json: " + line, e);
                }
                if (json != null) {
                    if (json.has("time")) {
                        String time = json.optString("time");
                        // Time values are compared as strings, and only a later one replaces the
                        // stored lastTime and is saved.
                        if (PushService.lastTime == null || time.compareTo(PushService.lastTime) > 0) {
                            PushService.lastTime = time;
                            PushService.saveLastTime(this.pushService);
                        }
                    }
                    if (json.has("channel")) {
                        String channel = json.optString("channel");
                        JSONObject data = json.optJSONObject("data");
                        // Messages with a channel become notifications with their data object,
                        // which is null when absent.
                        PushService.showNotification(this.pushService, channel, data);
                    }
                }
                PushService.readNext(this.pushService, this.socketReader);
            }
        }
    }

    private String readPushLine() {
        InetSocketAddress inetSocketAddress;
        Socket socket;
        if (this.reader != null) {
            this.socketReader = this.reader;
        } else {
            // Backs off before reconnecting, and the delay grows after each attempt through
            // increaseRetryDelay.
            if (PushService.retryDelaySeconds > 0) {
                try {
                    PushLog.logInfo("com.parse.PushService", "sleeping for " + PushService.retryDelaySeconds + " seconds");
                    PushService.sleep(PushService.retryDelaySeconds * 1000);
                } catch (InterruptedException e) {
                    PushLog.logError("com.parse.PushService", "sleep interrupted", e);
                    return null;
                }
            }
            if (this.pushService.destroyed) {
                return null;
            }
            PushService.increaseRetryDelay();
            if (PushService.socket != null) {
                try {
                    PushService.socket.close();
                } catch (IOException e) {
                    PushLog.logError("com.parse.PushService", "error closing socket", e);
                }
            }
            try {
                PushLog.logDebug("com.parse.PushService", "connecting to push server at " + PushService.host + ":" + this.pushService.port);
                inetSocketAddress = new InetSocketAddress(PushService.host, this.pushService.port);
                socket = new Socket();
                socket.setKeepAlive(true);
                // A set quickConnect cuts the connect timeout from 5000 to 50 milliseconds.
                if (PushService.quickConnect == null) {
                    socket.connect(inetSocketAddress, 5000);
                } else {
                    socket.connect(inetSocketAddress, 50);
                }
            } catch (UnknownHostException e) {
                PushLog.logError("com.parse.PushService", "unknown host", e);
                return null;
            } catch (IOException e) {
                PushLog.logError("com.parse.PushService", "could not connect to push server", e);
                return null;
            }
            // Holding the service lock makes the destroyed check and the socket publish one step
            // for code that also locks the service, so a socket opened during shutdown is closed
            // and not stored.
            synchronized (this.pushService) {
                if (this.pushService.destroyed) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        PushLog.logError("com.parse.PushService", "error closing socket", e);
                    }
                    return null;
                }
                PushService.socket = socket;
            }
            try {
                // Lines are decoded as UTF-8 through an 8 KB buffer.
                this.socketReader = new BufferedReader(new InputStreamReader(PushService.socket.getInputStream(), "UTF-8"), 8192);
            } catch (UnsupportedEncodingException e) {
                PushLog.logError("com.parse.PushService", "unsupported encoding", e);
                return null;
            } catch (IOException e) {
                PushLog.logError("com.parse.PushService", "could not construct reader", e);
                return null;
            }
            // A failed handshake or a shutdown during it returns null so the next run reconnects.
            if (!PushService.handshake(this.service) || this.pushService.destroyed) {
                return null;
            }
        }
        PushService.prepareRead();
        try {
            PushLog.logDebug("com.parse.PushService", "waiting for a push");
            // Blocks until a whole line arrives; null at end of stream also leads to a reconnect.
            return this.socketReader.readLine();
        } catch (IOException e) {
            PushLog.logError("com.parse.PushService", "could not read from socket", e);
            return null;
        }
    }
}
