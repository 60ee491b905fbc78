/*
 * Checks that a push posted to the replacement push endpoint becomes a notification, and that a
 * dropped push connection comes back without delivering that push again. push() posts one alert
 * and insists on HTTP 200. awaitAlerts() polls the shadow NotificationManager until exactly the
 * wanted number of notifications carry the alert as ticker text. The single test starts the
 * service, checks that the time of the last push is saved, then sets a one-second retry delay,
 * drops the clients and pushes again. tearDown destroys the service and resets the static retry
 * delay and last push time, which would otherwise carry into later tests.
 */
package com.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.pridarex.library.top100.R;
import com.pridarex.stubs.AndroidHost;
import com.pridarex.stubs.ReplacementServers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private Service service;

	/**
	 * Posts one alert to the replacement push endpoint using the app id and REST key headers that
	 * endpoint expects.
	 */
	private static void push(String alert) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.parse.com/1/push").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("X-Parse-Application-Id", "top100-app-id");
		c.setRequestProperty("X-Parse-REST-API-Key", "top100-client-key");
		OutputStream out = c.getOutputStream();
		// The alert is pasted into the JSON body with no escaping, so callers pass plain text
		// without quotes or backslashes.
		out.write(("{\"channel\":\"\",\"data\":{\"alert\":\"" + alert + "\"}}").getBytes("UTF-8"));
		out.close();
		// A rejected push fails here, instead of later as an alert that never appears.
		assertEquals(200, c.getResponseCode());
	}

	/** Waits until the notifications with this alert number count. */
	private static void awaitAlerts(final String alert, final int count) {
		final NotificationManager manager = (NotificationManager) AndroidHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		AndroidHost.await(new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				// Counts only notifications whose ticker text equals the alert, so notifications
				// from other pushes are ignored.
				for (Notification notification : shadowOf(manager).getAllNotifications()) {
					n += alert.equals(String.valueOf(notification.tickerText)) ? 1 : 0;
				}
				// The condition is equality, not at least: a second notification for the same
				// alert keeps it false, which is how the test catches a push delivered twice.
				return n == count;
			}
		}, 10000);
	}

	@After
	public void tearDown() {
		// Null when the test failed before the service was delivered a start.
		if (service != null) {
			service.onDestroy();
		}
		// Both fields are static, so without this reset the delay and the remembered push time
		// would reach the next test.
		PushService.retryDelaySeconds = 0;
		PushService.lastTime = null;
	}

	@Test
	public void pushBecomesNotificationAndReconnectAsksOnlyForNewerPushes() throws Exception {
		AndroidHost.boot();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Parse.initialize(activity, activity.getString(R.string.parse_application_id), activity.getString(R.string.parse_client_key));
		// Keeps the started service so tearDown can destroy it.
		service = AndroidHost.deliverStart(null);

		push("Hot 100 updated");
		awaitAlerts("Hot 100 updated", 1);
		// After the first push, its time is stored under lastTime in the com.parse.PushService
		// preferences. A reconnect sends that time so the server only returns newer pushes.
		assertNotNull(activity.getSharedPreferences("com.parse.PushService", 0).getString("lastTime", null));

		// With a one-second retry delay, the reconnect after the drop has a lower bound that can
		// be checked.
		PushService.retryDelaySeconds = 1;
		long dropped = System.currentTimeMillis();
		// Taken before the drop, so the elapsed time includes the whole one-second retry wait.
		ReplacementServers.dropPushClients();
		push("New number one");
		awaitAlerts("New number one", 1);
		// Shows that the new push came over the reconnected client, which waited at least the 1000
		// ms retry delay.
		assertTrue(System.currentTimeMillis() - dropped >= 1000);
		// The old push would have come before the new one on the new connection.
		awaitAlerts("Hot 100 updated", 1);
	}
}

