/*
 * The host's part of running the app under Robolectric, as the Android system would do it: it
 * creates the activity a tab hosts (Robolectric's TabHost only records tabs), creates the services
 * the app starts and hands a bound service's binder back, delivers due alarms and queued
 * broadcasts, and gives MediaPlayer the media info it asks for. Used by the start (AppStart) and
 * by the tests.
 */
package com.pridarex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class AndroidHost {
	public static final File DATA = new File("stubs/data");

	private AndroidHost() {
	}

	/** Starts the replacement servers and lets every media source play for a minute. */
	public static void boot() {
		ReplacementServers.start(DATA);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the activity that the tab with this tag hosts. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openTab(TabActivity tabs, String tag) {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return (T) start(intent);
	}

	/** Creates and shows the activity the intent names. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates a service ahead of a bindService call and hands its binder to the binding activity. */
	public static <T extends Service> T prepareService(Class<T> type) {
		T service = Robolectric.buildService(type).create().get();
		Intent intent = new Intent(app(), type);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), type), service.onBind(intent));
		return service;
	}

	/** Hands a started service its start command: the prepared instance, or a new one. */
	public static Service deliverStart(Service prepared) {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null) {
			return null;
		}
		Service service = prepared;
		if (service == null || !service.getClass().getName().equals(intent.getComponent().getClassName())) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service = Robolectric.buildService(type, intent).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	/** Sends every alarm that is due at the given time and drops it from the schedule. */
	public static int fireAlarms(long now) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		int fired = 0;
		ShadowAlarmManager.ScheduledAlarm alarm;
		while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.getTriggerAtMs() <= now) {
			alarms.getNextScheduledAlarm();
			try {
				alarm.operation.send();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			fired++;
		}
		idle();
		return fired;
	}

	/** Runs what is queued on the main thread (broadcasts, posts, task results). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds; fails after the timeout. */
	public static void await(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
