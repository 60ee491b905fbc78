/* Stand-in for the Parse Android SDK's PushService (the real SDK can't be had here): keeps one
 * socket to the push server open, sends a one-line JSON handshake, and shows each pushed alert
 * as a notification. Only the members PushReaderTask and PushTimerTask use. */
package com.parse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushService extends Service {
	static final String PREFS = "com.parse.PushService";
	static final long KEEP_ALIVE_MS = 15 * 60 * 1000L;

	static String host = "push.parse.com";
	static volatile Socket socket;
	static volatile String lastTime;
	static volatile int retryDelaySeconds;
	static Object quickConnect = null;

	private static final Object writeLock = new Object();
	private static Timer timer;
	private static PushService currentService;
	private static int notificationId;

	boolean destroyed;
	int port = 8253;
	private boolean started;

	public PushService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		currentService = this;
		lastTime = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("lastTime", null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!started) {
			started = true;
			readNext(this, null);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			destroyed = true;
		}
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				PushLog.logError(PREFS, "error closing socket", e);
			}
		}
		synchronized (PushService.class) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (currentService == this) {
				currentService = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static void saveLastTime(PushService s) {
		SharedPreferences.Editor editor = s.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("lastTime", lastTime);
		editor.commit();
	}

	static void sleep(long ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	/** Sends {"installation_id":..,"application_id":..,"last":..} as one line. */
	static boolean handshake(Service s) {
		try {
			JSONObject hello = new JSONObject();
			hello.put("installation_id", installationId(s));
			hello.put("application_id", Parse.applicationId);
			if (lastTime != null) {
				hello.put("last", lastTime);
			}
			writeLine(hello.toString());
		} catch (IOException e) {
			PushLog.logError(PREFS, "handshake failed", e);
			return false;
		} catch (JSONException e) {
			PushLog.logError(PREFS, "handshake failed", e);
			return false;
		}
		retryDelaySeconds = 0;
		return true;
	}

	/** Schedules the next keep-alive, dropping the one before. */
	static synchronized void prepareRead() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (currentService == null) {
			return;
		}
		timer = new Timer("PushService keep-alive", true);
		timer.schedule(new PushTimerTask(currentService), KEEP_ALIVE_MS);
	}

	/** The keep-alive. */
	static void sendKeepAlive() {
		try {
			writeLine("{}");
		} catch (IOException e) {
			PushLog.logError(PREFS, "keep-alive failed", e);
		}
	}

	/** Raises the wait before the next reconnect: 15 s, then doubling, at most 300 s. */
	static void increaseRetryDelay() {
		retryDelaySeconds = retryDelaySeconds == 0 ? 15 : Math.min(retryDelaySeconds * 2, 300);
	}

	/** Reads the next line from reader, or reconnects when reader is null. */
	static void readNext(PushService s, BufferedReader reader) {
		synchronized (s) {
			if (s.destroyed) {
				return;
			}
		}
		new PushReaderTask(s, reader, s).execute();
	}

	/** Shows data's "alert" as a notification that opens the app. */
	static void showNotification(PushService s, String channel, JSONObject data) {
		if (data == null) {
			PushLog.logInfo(PREFS, "push without data on channel " + channel);
			return;
		}
		// Only "alert" is read here, so the title is always the app label, whereas the Parse SDK
		// takes the notification title from a "title" key when the push has one.
		String alert = data.optString("alert");
		CharSequence appLabel = s.getApplicationInfo().loadLabel(s.getPackageManager());
		// The channel does not choose what the notification opens: every alert opens the app's
		// launch intent, whereas the Parse SDK opens the activity that the channel was subscribed
		// with.
		Intent open = s.getPackageManager().getLaunchIntentForPackage(s.getPackageName());
		if (open == null) {
			open = new Intent(Intent.ACTION_MAIN).setPackage(s.getPackageName());
		}
		PendingIntent pending = PendingIntent.getActivity(s, 0, open, 0);
		Notification n = new Notification(android.R.drawable.stat_notify_chat, alert,
				System.currentTimeMillis());
		n.setLatestEventInfo(s, appLabel, alert, pending);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		int id;
		synchronized (PushService.class) {
			id = ++notificationId;
		}
		manager.notify(id, n);
	}

	private static void writeLine(String line) throws IOException {
		Socket s = socket;
		if (s == null) {
			throw new IOException("no socket");
		}
		synchronized (writeLock) {
			OutputStream out = s.getOutputStream();
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
		}
	}

	private static synchronized String installationId(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("installationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("installationId", id);
			editor.commit();
		}
		return id;
	}
}
