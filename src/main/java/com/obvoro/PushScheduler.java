package com.obvoro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class PushScheduler {
    private Context context;
    private String signature;

    /**
     * Create a new push notification manager.
     *
     * @param ctx
     *            the application context
     * @param sig
     *            the notification signature
     */
    public PushScheduler(Context ctx, String sig) {
        context = ctx;
        signature = sig;
    }

    /**
     * Schedules the start broadcast for push notifications ten seconds from now.
     */
    public final void scheduleNotifications() {
        Log.i("PushNotification", "startNotifications");
        Intent intent = new Intent(this.context, MessageReceiver.class);
        intent.setAction("com.obvoro.ACTION_START");
        intent.putExtra("test_mode", 0);
        intent.putExtra("notif_sig", this.signature);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000,
                pendingIntent);

    }
}
