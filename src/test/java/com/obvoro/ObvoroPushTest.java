/*
 * Robolectric tests of the push client. Each test starts from a booted stub host, cleared server
 * records and a fixed Android ID, then drives the client through broadcasts to MessageReceiver or
 * through due alarms and runs the NotificationService each one starts. It then reads back the
 * client's SharedPreferences, the scheduled alarms, the posted notifications and the requests the
 * replacement server recorded. The helpers at the end hold the shared steps: send for an explicit
 * action, runAlarmedService for exactly one due alarm, and runService to wait until the service
 * stops itself with start id 1. The tests rely on the stored signature, the notif_on flag,
 * next_call and the JSON notifications list in the notif_prefs file.
 */
package com.obvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridarex.library.top100.Hot100ListActivity;
import com.pridarex.library.top100.R;
import com.pridarex.stubs.AndroidHost;
import com.pridarex.stubs.ReplacementServers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Obvoro push client as the app starts it, against the push.example replacement. */
@RunWith(RobolectricTestRunner.class)
public class ObvoroPushTest {
	/**
	 * The signature the started state stores and the replacement server accepts; wrong-sig is sent
	 * elsewhere to show a mismatch.
	 */
	static final String SIG = "top100-obvoro-sig";
	/**
	 * One hour in milliseconds; the periodic call and the registration retry are both checked
	 * against 6 * HOUR.
	 */
	static final long HOUR = 3600000L;
	Application app;

	@Before
	public void setUp() {
		AndroidHost.boot();
		// Clears recorded requests so each test counts only its own, for example the five
		// registration attempts in the retry test.
		ReplacementServers.clearRecords();
		app = AndroidHost.app();
		// A fixed Android ID, so every test runs as the same device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	@Test
	public void startRegistersFetchesSchedulesShowsAndLaterReportsLaunches() throws Exception {
		// Starting the list activity shows the EULA dialog. After the accept click, an
		// ACTION_START alarm at least 10 s out must exist.
		Robolectric.buildActivity(Hot100ListActivity.class).setup();
		long before = System.currentTimeMillis();
		ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
		assertTrue(alarm("com.obvoro.ACTION_START").getTriggerAtMs() >= before + 10000);
		// Firing that alarm must register through livefeed.php with the app's resource signature,
		// fetch through fetch.php, set a next-call alarm that matches next_call and is at least
		// six hours on, and deliver.
		runAlarmedService(System.currentTimeMillis() + 10000);
		assertEquals(app.getString(R.string.obvoro_signature), request("/livefeed.php").get("sig"));
		assertEquals(1, prefs().getInt("notif_on", 0));
		assertEquals(SIG, request("/fetch.php").get("sig"));
		assertEquals(prefs().getLong("next_call", 0), alarm("com.obvoro.ACTION_NEXT_CALL").getTriggerAtMs());
		assertTrue(prefs().getLong("next_call", 0) >= before + 6 * HOUR);
		// The data from the replacement server sets these counts: two notifications posted and one
		// entry still kept in the stored list.
		assertEquals(2, notifications().size());
		assertEquals(1, new JSONArray(prefs().getString("notifications", "")).length());

		// A second launch schedules another alarm, and running it must report the launch to
		// launch.php.
		Robolectric.buildActivity(Hot100ListActivity.class).setup();
		runAlarmedService(System.currentTimeMillis() + 10000);
		assertEquals(SIG, request("/launch.php").get("sig"));
	}

	@Test
	public void failedRegistrationRetriesInSixHoursUpToTheCap() {
		// Starts scheduling with a signature the server rejects, so every registration attempt
		// fails.
		new PushScheduler(app, "wrong-sig").scheduleNotifications();
		long due = System.currentTimeMillis() + 10000;
		// Each of five failed attempts adds one to registration_retry and sets the next
		// ACTION_START alarm six hours after the failed run, bounded by the times taken around it.
		for (int retry = 1; retry <= 5; retry++) {
			long before = System.currentTimeMillis();
			runAlarmedService(due);
			assertEquals(retry, prefs().getInt("registration_retry", 0));
			due = alarm("com.obvoro.ACTION_START").getTriggerAtMs();
			assertTrue(due >= before + 6 * HOUR && due <= System.currentTimeMillis() + 6 * HOUR);
		}
		// The sixth run gives up. There are still five requests in all, so this run sends none,
		// leaves no alarm and keeps notifications off.
		runAlarmedService(due);
		assertEquals(5, ReplacementServers.obvoroRequests().size());
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals(0, prefs().getInt("notif_on", 0));
	}

	@Test
	public void nextCallFetchesReschedulesAndDelivers() {
		startedState();
		long before = System.currentTimeMillis();
		// ACTION_NEXT_CALL with the right signature fetches, re-arms itself six hours or more
		// ahead at the time stored in next_call, and posts two notifications.
		send("com.obvoro.ACTION_NEXT_CALL", SIG);
		assertEquals(SIG, request("/fetch.php").get("sig"));
		long next = alarm("com.obvoro.ACTION_NEXT_CALL").getTriggerAtMs();
		assertTrue(next >= before + 6 * HOUR && next == prefs().getLong("next_call", 0));
		assertEquals(2, notifications().size());
		// the alarm it set carries the signature, so the next call is carried out too
		runAlarmedService(next);
		// Two requests in all: the broadcast's fetch and the one the re-armed alarm made.
		assertEquals(2, ReplacementServers.obvoroRequests().size());
	}

	@Test
	public void deliverShowsDueNotificationsAndKeepsLaterOnes() throws Exception {
		startedState();
		// Display times are in seconds. Four entries are a minute overdue, and two are due in one
		// and two hours.
		long now = System.currentTimeMillis() / 1000;
		prefs().edit().putString("notifications", new JSONArray()
				.put(notification("c2sms", "5550100", now - 60)).put(notification("c2c", "5550199", now - 60))
				.put(notification("c2w", "http://push.example/w", now - 60)).put(notification("c2a", "market://a", now - 60))
				.put(notification("c2w", "http://push.example/late", now + 7200)).put(notification("c2a", "market://b", now + 3600))
				.toString()).commit();
		// neither a wrong signature nor notifications turned off deliver anything
		send("com.obvoro.ACTION_NEXT_NOTIFICATION", "wrong-sig");
		assertTrue(notifications().isEmpty());
		prefs().edit().putInt("notif_on", 0).commit();
		send("com.obvoro.ACTION_NEXT_NOTIFICATION", SIG);
		assertTrue(notifications().isEmpty());
		prefs().edit().putInt("notif_on", 1).commit();
		send("com.obvoro.ACTION_NEXT_NOTIFICATION", SIG);
		List<String> shown = new ArrayList<String>();
		for (Notification n : notifications()) {
			// Each notification's content intent is read back as action plus data, to tell which
			// entry it came from.
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			shown.add(i.getAction() + " " + i.getDataString());
		}
		// c2sms becomes ACTION_SENDTO to smsto:, and c2w and c2a become ACTION_VIEW of their data.
		// The c2c entry posts nothing here, so only three of the four overdue entries show.
		assertEquals(3, shown.size());
		assertTrue(shown.contains(Intent.ACTION_SENDTO + " smsto:5550100"));
		assertTrue(shown.contains(Intent.ACTION_VIEW + " http://push.example/w"));
		assertTrue(shown.contains(Intent.ACTION_VIEW + " market://a"));
		// Both future entries stay in the stored list.
		assertEquals(2, new JSONArray(prefs().getString("notifications", "")).length());
		// The alarm targets the earlier of the kept entries, the one due in an hour, converted
		// from seconds to milliseconds: (now + 3600) * 1000.
		assertEquals((now + 3600) * 1000, alarm("com.obvoro.ACTION_NEXT_NOTIFICATION").getTriggerAtMs());
	}

	@Test
	public void stopSendsOptOutCancelsBothAlarmsAndTurnsOff() {
		startedState();
		send("com.obvoro.ACTION_NEXT_CALL", SIG);
		// A next call leaves two scheduled alarms, and stop must cancel both.
		assertEquals(2, alarms().getScheduledAlarms().size());
		send("com.obvoro.ACTION_STOP", SIG);
		// Stop reports the opt-out and stores notif_on 0. The default of 1 in the read makes the
		// check fail if the key is missing.
		assertEquals(SIG, request("/optout.php").get("sig"));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, prefs().getInt("notif_on", 1));
	}

	@Test
	public void bootMovesAPassedNextCallSixHoursOnAndDelivers() throws Exception {
		startedState();
		long now = System.currentTimeMillis();
		// next_call is set an hour in the past, with one overdue entry stored.
		prefs().edit().putLong("next_call", now - HOUR).putString("notifications",
				new JSONArray().put(notification("c2w", "http://push.example/w", now / 1000 - 60)).toString()).commit();
		// On boot the receiver must set an ACTION_BOOT alarm five minutes (300000 ms) out, bounded
		// by the times taken around the broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AndroidHost.idle();
		long boot = alarm("com.obvoro.ACTION_BOOT").getTriggerAtMs();
		assertTrue(boot >= now + 300000 && boot <= System.currentTimeMillis() + 300000);
		// Running it finds next_call already passed, moves it to at least six hours after now, and
		// delivers the overdue entry.
		runAlarmedService(boot);
		long next = alarm("com.obvoro.ACTION_NEXT_CALL").getTriggerAtMs();
		assertTrue(next >= now + 6 * HOUR && next == prefs().getLong("next_call", 0));
		assertEquals(1, notifications().size());
	}

	@Test
	public void pageLoadsClosesOnTerminateOrErrorAndConfirmGetsOkAndCancel() throws Exception {
		// Opens the web page activity at an offer URL. Its chrome client answers a JavaScript
		// confirm with an alert dialog whose buttons confirm or cancel the result.
		ObvoRoActivity page = page("http://push.example/offer");
		WebView web = page.webView;
		assertEquals("http://push.example/offer", shadowOf(web).getLastLoadedUrl());
		final List<Object> completed = new ArrayList<Object>();
		// The receiver interface is loaded by name and implemented through a Proxy that adds each
		// call's first argument to completed.
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object record = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] { receiver },
				(proxy, method, args) -> completed.add(args[0]));
		JsResult ok = (JsResult) JsResult.class.getConstructor(receiver).newInstance(record);
		// onJsConfirm returning true means the client handles the page's confirm with its own
		// dialog.
		assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, "http://push.example/offer", "Sure?", ok));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AndroidHost.idle();
		// The positive button completes the result exactly once.
		assertEquals(1, completed.size());
		JsResult cancel = (JsResult) JsResult.class.getConstructor(receiver).newInstance(record);
		shadowOf(web).getWebChromeClient().onJsConfirm(web, "http://push.example/offer", "Sure?", cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AndroidHost.idle();
		assertTrue(shadowOf(cancel).wasCancelled());
		JsResult back = (JsResult) JsResult.class.getConstructor(receiver).newInstance(record);
		shadowOf(web).getWebChromeClient().onJsConfirm(web, "http://push.example/offer", "Sure?", back);
		// Dismissing the dialog with cancel must cancel the result, just as the negative button
		// does.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		AndroidHost.idle();
		assertTrue(shadowOf(back).wasCancelled());
		// Confirm dialogs leave the page open, while a page start at the terminate URL finishes
		// it.
		assertFalse(page.isFinishing());
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://push.example/terminate", null);
		assertTrue(page.isFinishing());

		page = page("http://push.example/offer");
		// A load error also finishes the page, and opening the terminate URL directly finishes it
		// at once.
		shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "host lookup", "http://push.example/offer");
		assertTrue(page.isFinishing());
		assertTrue(page("http://push.example/terminate").isFinishing());
	}

	@Test
	public void twoStartsQueuedBeforeTheWorkerRunsAreEachCarriedOut() throws Exception {
		startedState();
		prefs().edit().putString("notifications", new JSONArray()
				.put(notification("c2w", "http://push.example/w", System.currentTimeMillis() / 1000 - 60)).toString()).commit();
		// Builds the service directly so its private worker looper can be paused and two starts
		// queued before either runs.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		Field worker = NotificationService.class.getDeclaredField("workerLooper");
		worker.setAccessible(true);
		ShadowLooper looper = shadowOf((Looper) worker.get(service));
		looper.pause();
		// The deliver is queued before the stop. The one overdue entry must still be shown and the
		// opt-out still sent, so the later start must not drop the earlier one.
		service.onStart(new Intent("com.obvoro.ACTION_NEXT_NOTIFICATION").putExtra("notif_sig", SIG), 1);
		service.onStart(new Intent("com.obvoro.ACTION_STOP").putExtra("notif_sig", SIG), 2);
		looper.idle();
		assertEquals(1, notifications().size());
		assertEquals(SIG, request("/optout.php").get("sig"));
	}

	// ---- the app's state and the host's part ----

	/** What a successful start leaves: the signature stored and notifications on. */
	void startedState() {
		prefs().edit().putString("notif_sig", SIG).putInt("notif_on", 1).commit();
	}

	/** Sends an action to the MessageReceiver as the app's alarms do, then runs the service. */
	void send(String action, String sig) {
		// An explicit intent to MessageReceiver that carries the signature under notif_sig, the
		// extra whose mismatch the delivery test shows being refused.
		app.sendBroadcast(new Intent(app, MessageReceiver.class).setAction(action).putExtra("notif_sig", sig));
		runService();
	}

	/** Sends the one alarm due by then (to the MessageReceiver), then runs the service it starts. */
	void runAlarmedService(long now) {
		// Clears earlier started services so runService handles only the one this alarm starts;
		// exactly one alarm must be due at now.
		shadowOf(app).clearStartedServices();
		assertEquals(1, AndroidHost.fireAlarms(now));
		runService();
	}

	/** Creates the started NotificationService and waits until its handler has handled the start. */
	void runService() {
		// Idles the main looper first so the receiver has asked for the service before the start
		// is delivered.
		AndroidHost.idle();
		Service service = AndroidHost.deliverStart(null);
		assertTrue(service instanceof NotificationService);
		// Waits up to 90 s for stopSelf with start id 1, which shows the worker has finished the
		// single start.
		AndroidHost.await(() -> shadowOf(service).getStopSelfId() == 1, 90000);
	}

	ObvoRoActivity page(String url) {
		return Robolectric.buildActivity(ObvoRoActivity.class, new Intent(app, ObvoRoActivity.class).putExtra("URL", url)).setup().get();
	}

	SharedPreferences prefs() {
		// The notif_prefs file in private mode (0), where the client keeps its state.
		return app.getSharedPreferences("notif_prefs", 0);
	}

	org.robolectric.shadows.ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	ScheduledAlarm alarm(String action) {
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Matches alarms by the action of the intent saved in their PendingIntent. The first
			// match wins, and no match throws.
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		throw new AssertionError("no alarm for " + action);
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	Map<String, String> request(String path) {
		for (Map<String, String> r : ReplacementServers.obvoroRequests()) {
			// _path is the request path the replacement server records. The first request to that
			// path is returned.
			if (path.equals(r.get("_path"))) {
				return r;
			}
		}
		throw new AssertionError("no request to " + path);
	}

	/**
	 * Builds a stored notification entry. Title and action share the code, body and data share the
	 * payload, and delay_display is the display time in epoch seconds.
	 */
	static JSONObject notification(String action, String data, long displaySeconds) throws Exception {
		return new JSONObject().put("title", action).put("body", data).put("action", action).put("data", data)
				.put("delay_display", displaySeconds);
	}
}
