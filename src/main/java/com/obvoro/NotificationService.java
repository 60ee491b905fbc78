package com.obvoro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

	private ServiceHandler handler;
	private Looper workerLooper;
	String sig;
	Intent startIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread("ServiceStartArguments");
		thread.start();
		workerLooper = thread.getLooper();
		handler = new ServiceHandler(this, workerLooper);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("NotificationService", "onStart");
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		// the worker takes the intent from its own message, so a later start cannot replace it
		msg.obj = intent;
		handler.sendMessage(msg);
	}

	public final void handleAction() {
		if (startIntent == null) {
			stopSelf();
			return;
		}

		String action = startIntent.getAction();

		SharedPreferences preferences = getSharedPreferences("notif_prefs", MODE_PRIVATE);
		sig = preferences.getString("notif_sig", "");

		if (!action.equals("com.obvoro.ACTION_START")) {
			int notificationOn = preferences.getInt("notif_on", 1);

			if (notificationOn == 0 || !sig.equals(startIntent.getStringExtra("notif_sig"))) {
				// notifications are off or the signature check failed
				stopSelf();
				return;
			}
		}

		// on reboot - schedule the next check and display notifications
		if (action.equals("com.obvoro.ACTION_BOOT")) {
			// if the saved next call time has already passed, move it six hours ahead
			long nextCallTime = preferences.getLong("next_call", 0);
			long currentTime = System.currentTimeMillis();

			if (nextCallTime < currentTime) {
				SharedPreferences.Editor editor = preferences.edit();
				nextCallTime = currentTime + 21600000L;
				editor.putLong("next_call", nextCallTime);
				editor.commit();
			}

			// schedule the next call alarm for the saved next call time
			scheduleAlarm(nextCallTime);
			// display any pending notifications
			deliverNotifications();
		}
		// check for updated campaigns on the server and schedule the next check
	      else if (action.equals("com.obvoro.ACTION_NEXT_CALL")) {
            // get the list of updated notifications, store it
            boolean success = fetchNotifications();

            // use the next call time from the server if we were able to
            // connect to it, else schedule the next call six hours from now
            long nexCallTime = System.currentTimeMillis() + 21600000L;
            if (success) nexCallTime = preferences.getLong("next_call", nexCallTime);
            else {
                // if api call was unsuccessful, set next call six hours from now
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("next_call", nexCallTime);
                editor.commit();
            }
            scheduleAlarm(nexCallTime);
            // display notifications from the saved list of notifications
            deliverNotifications();
        }
		// display the next notification if any
	       else if (action.equals("com.obvoro.ACTION_NEXT_NOTIFICATION")) {
	            // display notifications from the saved list of notifications
	            deliverNotifications();
	        }
		
		// if stopping notifications then send an opt-out request for this sig
		// and cancel all outstanding pending alarms
		else if (action.equals("com.obvoro.ACTION_STOP")) {
			Log.i("NotificationService", "stopping notifications");
			// send an opt-out request to the server
			String url = "http://push.example/optout.php";
			registerDevice(url);

			// cancel next call
			AlarmManager canceler = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(NotificationService.this, MessageReceiver.class);
			i.setAction("com.obvoro.ACTION_NEXT_CALL");
			PendingIntent sender = PendingIntent.getBroadcast(NotificationService.this, 0, i, 0);
			canceler.cancel(sender);

			// cancel next notification
			AlarmManager notifSender = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent notifIntent = new Intent(NotificationService.this, MessageReceiver.class);
			notifIntent.setAction("com.obvoro.ACTION_NEXT_NOTIFICATION");
			notifIntent.putExtra("notif_sig", sig);
			PendingIntent notifPending = PendingIntent.getBroadcast(NotificationService.this, 0, notifIntent, 0);
			notifSender.cancel(notifPending);

			// set notification on to no - in the shared preferences
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("notif_on", 0);
			editor.commit();
		}
		// else if - this is a start notification call. Initialize the sig,
		// register the account on the server, if registration successful then
		// set notifications on. call for updates from the server and schedule
		// the next call and display notifications
		else if (action.equals("com.obvoro.ACTION_START")) {
			if (preferences.getInt("registration_retry", 0) > 4) return;
			sig = startIntent.getStringExtra("notif_sig");

			int test_mode = this.startIntent.getIntExtra("test_mode", 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("notif_sig", sig);
            editor.putInt("test_mode", test_mode);
            // if notification off
			if (preferences.getInt("notif_on", 0) == 0) {
				boolean success = registerDevice("http://push.example/livefeed.php");

				// if registration is unsuccessful for whatever reason ( wrong
				// sig) then schedule another registration to try again in six
				// hours, up to the retry cap
				if (!success) {
					Log.i("NotificationService", "registration failed");
					editor.putInt("registration_retry", preferences.getInt(
							"registration_retry", 0) + 1);
					// next retry is in six hours
					long nexCallTime = System.currentTimeMillis() + 21600000L;
					AlarmManager sender = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					Intent i = new Intent(NotificationService.this, MessageReceiver.class);
					i.setAction("com.obvoro.ACTION_START");
					i.putExtra("notif_sig", sig);
					PendingIntent pending = PendingIntent.getBroadcast(NotificationService.this, 0, i, 0);
					sender.cancel(pending);
					sender.set(AlarmManager.RTC_WAKEUP, nexCallTime, pending);

					// store the registration retry value, so until this
					// reaches the retry cap, registration will be retried
					editor.commit();
					return;
				}

				// set notifications on to yes
				editor.putInt("notif_on", 1);
			}
		    // if notification is on just trigger another launch report
			else {
			    String url = "http://push.example/launch.php";
			    launchReport(url);
	            stopSelf();
				editor.commit();
				return;
			}

			// save the editor changes
			editor.commit();

			// wait for 1 min before getting notifications
			try {
				Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// get the list of updated notifications, store it
			boolean success = fetchNotifications();

			// use the next call time from the server if we were able to
			// connect to it, else schedule the next call six hours from now
			long nexCallTime = System.currentTimeMillis() + 21600000L;
			if (success) nexCallTime = preferences.getLong("next_call", nexCallTime);
			else {
				// if api call was unsuccessful, set next call six hours from now
				SharedPreferences.Editor nextCalledEditor = preferences.edit();
				nextCalledEditor.putLong("next_call", nexCallTime);
				nextCalledEditor.commit();
			}
			scheduleAlarm(nexCallTime);
			// display notifications from the saved list of notifications
			deliverNotifications();
		}

		// stop service
		stopSelf();
	}

	/**
	 * Posts the device details to the given url and returns whether the
	 * server reported success.
	 */
	private boolean registerDevice(String url) {
		Log.i("NotificationService", "register");
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		InputStream inputStream;
		try {
			// add name value pairs which we want to send along the request
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("sig", sig));
			String unique_key = DeviceIds.getHashedAndroidId(this);
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = calendar.getTimeZone();
			nameValuePairs.add(new BasicNameValuePair("unique_key", unique_key));
			nameValuePairs.add(new BasicNameValuePair("app_name", getAppName(this)));
			nameValuePairs.add(new BasicNameValuePair("device_type", "Android"));
			nameValuePairs.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
			nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(tz.getRawOffset())));
			nameValuePairs.add(new BasicNameValuePair("network", DeviceIds.getNetworkOperator(this)));
            nameValuePairs.add(new BasicNameValuePair("imei", DeviceIds.getHashedImei(this)));

			// set the POST data
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpResponse = client.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			inputStream = httpEntity.getContent();
			String myResponse = DeviceIds.readStream(inputStream);
			try {
				JSONObject jObject = new JSONObject(myResponse);
				if (jObject.getInt("success") == 1) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("");
		} catch (ClientProtocolException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;

	}

	/**
	 * Reports to the server that the app was launched.
	 */
	private boolean launchReport(String url) {
		Log.i("NotificationService", "launchreport");
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		boolean success = false;
		try {
			// add name value pairs which we want to send along the request
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("sig", sig));
			String unique_key = DeviceIds.getHashedAndroidId(this);
			nameValuePairs.add(new BasicNameValuePair("unique_key", unique_key));
			nameValuePairs.add(new BasicNameValuePair("app_name", getAppName(this)));
			nameValuePairs.add(new BasicNameValuePair("network", DeviceIds.getNetworkOperator(this)));
            nameValuePairs.add(new BasicNameValuePair("imei", DeviceIds.getHashedImei(this)));

			// set the POST data
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpResponse = client.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
		} catch (ClientProtocolException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return success;

	}
	
	private void deliverNotifications() {

		SharedPreferences preferences = getSharedPreferences("notif_prefs", MODE_PRIVATE);
		String jsonNotifications = preferences.getString("notifications", "");
		long minDisplayTime = Long.MAX_VALUE;
		int minIndex = -1;

		// get a list of updated notifications
		JSONArray notArray = new JSONArray();
		if (!TextUtils.isEmpty(jsonNotifications.trim())) {
			try {

				// display the notifications whose delay time has passed
				// and keep the rest

				JSONArray allNotifications = new JSONArray(jsonNotifications);
				for (int i = 0; i < allNotifications.length(); i++) {
					JSONObject notificationObject = (JSONObject) allNotifications.get(i);
					long displayTime = notificationObject.getLong("delay_display");
					// delay_display is in seconds
					displayTime *= 1000;
					if (displayTime < System.currentTimeMillis()) {
						// display this notification to the users, save the
						// updated list
						String title = notificationObject.getString("title");
						String body = notificationObject.getString("body");
						String action = notificationObject.getString("action");
						String data = notificationObject.getString("data");

						int icon = android.R.drawable.star_on;
						CharSequence tickerText;

						tickerText = title;
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon, tickerText, when);
						Intent notificationIntent = null;

						String trimmedAction = action.trim().toLowerCase();
						if (trimmedAction.equals("c2sms")) {
							Uri uri = Uri.parse("smsto:" + data);
							notificationIntent = new Intent(Intent.ACTION_SENDTO, uri);
						} else if (trimmedAction.equals("c2c")) {
							// click-to-call notifications are dropped without being shown
							continue;
						}
						else if (trimmedAction.equals("c2w")) {
							notificationIntent = new Intent(Intent.ACTION_VIEW);
							notificationIntent.setData(Uri.parse(data));
						} else if (trimmedAction.equals("c2a")) {
							notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
						} else {
							// an unknown action has nothing to open: dropped like click-to-call
							continue;
						}
						SharedPreferences preferences1 = getSharedPreferences("notif_prefs", MODE_PRIVATE);
						int PUSH_ID = preferences1.getInt("notif_ID", 1334344);
						PUSH_ID++;

						PendingIntent contentIntent = PendingIntent.getActivity(NotificationService.this, 0,
								notificationIntent, 0);
						notification.when = System.currentTimeMillis();
						notification.setLatestEventInfo(NotificationService.this, title, body, contentIntent);
						notification.flags |= Notification.FLAG_AUTO_CANCEL;

						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
						mNotificationManager.notify(PUSH_ID, notification);
						SharedPreferences.Editor editor2 = preferences1.edit();
						editor2.putInt("notif_ID", PUSH_ID);
						editor2.commit();
					} else {
						// valid but not to be displayed now
						// push into the updated notifications list
						notArray.put(notificationObject);
						// if this has minDisplay time, then note its index
						if (minDisplayTime > displayTime) {
							minDisplayTime = displayTime;
							minIndex = i;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// push the remaining notifications back into shared preferences
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("notifications", notArray.toString());
		if (minIndex >= 0) {
			// set next alarm for the time from minDisplayTime
			AlarmManager notifSender = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent notifIntent = new Intent(NotificationService.this, MessageReceiver.class);
			notifIntent.setAction("com.obvoro.ACTION_NEXT_NOTIFICATION");
			notifIntent.putExtra("notif_sig", sig);
			PendingIntent notifPending = PendingIntent.getBroadcast(NotificationService.this, 0, notifIntent, 0);
			notifSender.cancel(notifPending);
			notifSender.set(AlarmManager.RTC_WAKEUP, minDisplayTime, notifPending);
		}

		editor.commit();

	}

	private static String getAppName(Context context) {
		Resources appR = context.getResources();
		final int id = appR.getIdentifier("app_name", "string", context.getPackageName());

		return appR.getText(id).toString();
	}

	private boolean fetchNotifications() {
		Log.i("NotificationService", "getting notifications");
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://push.example/fetch.php");
		boolean success = false;

		SharedPreferences preferences = getSharedPreferences("notif_prefs", MODE_PRIVATE);
		InputStream inputStream;
		try {
			// add name value pairs which we want to send along the request
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("sig", sig));
			String unique_key = DeviceIds.getHashedAndroidId(this);
			nameValuePairs.add(new BasicNameValuePair("unique_key", unique_key));
			int test_mode = preferences.getInt("test_mode", 0);
			nameValuePairs.add(new BasicNameValuePair("test_mode", String.valueOf(test_mode)));

			nameValuePairs.add(new BasicNameValuePair("app_name", getAppName(this)));
			nameValuePairs.add(new BasicNameValuePair("network", DeviceIds.getNetworkOperator(this)));
            nameValuePairs.add(new BasicNameValuePair("imei", DeviceIds.getHashedImei(this)));

			// set the POST data
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpResponse = client.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			inputStream = httpEntity.getContent();
			String myResponse = DeviceIds.readStream(inputStream);

			Log.i("NotificationService", myResponse);

			try {
				JSONObject jObject = new JSONObject(myResponse);
				String notificationArray = jObject.getString("notification");

				// append the pending notifications to the new ones
				String oldJsonNotifications = preferences.getString("notifications", "");

				if (!TextUtils.isEmpty(oldJsonNotifications)) {
					JSONArray newNotifications = new JSONArray(TextUtils.isEmpty(notificationArray) ? "[]" : notificationArray);
					JSONArray updatedNofifications = new JSONArray(oldJsonNotifications);
					if (updatedNofifications.length() > 0) {
						for (int i = 0; i < updatedNofifications.length(); i++) {
							newNotifications.put(updatedNofifications.get(i));
						}
					}

					notificationArray = newNotifications.toString();
				}
				int nextCall = jObject.getInt("next_call");
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("notifications", notificationArray);
				editor.putLong("next_call", System.currentTimeMillis() + (nextCall * 1000L));
				editor.commit();
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("");
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		return success;

	}

	private void scheduleAlarm(long nextCallTime) {
		AlarmManager sender = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(NotificationService.this, MessageReceiver.class);
		i.setAction("com.obvoro.ACTION_NEXT_CALL");
		i.putExtra("notif_sig", sig);
		PendingIntent pending = PendingIntent.getBroadcast(NotificationService.this, 0, i, 0);
		sender.cancel(pending);
		sender.set(AlarmManager.RTC_WAKEUP, nextCallTime, pending);
	}
}
