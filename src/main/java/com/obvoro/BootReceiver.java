package com.obvoro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules an ACTION_BOOT broadcast to the MessageReceiver.
 */
public class BootReceiver extends BroadcastReceiver {

	/**
	 * Sets a one-shot alarm that sends ACTION_BOOT to the MessageReceiver
	 * five minutes from now.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startIntent = new Intent(context, MessageReceiver.class);
		startIntent.setAction("com.obvoro.ACTION_BOOT");
		// the service carries out a boot only with the stored signature
		startIntent.putExtra("notif_sig", context.getSharedPreferences("notif_prefs", Context.MODE_PRIVATE).getString("notif_sig", ""));
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, startIntent, 0);

		AlarmManager mAM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// next call time is 5 minutes from now
		long nexCallTime = System.currentTimeMillis() + 300000L;
		mAM.set(AlarmManager.RTC_WAKEUP, nexCallTime, sender);
	}
}
