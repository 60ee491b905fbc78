/*
 * Relays five known alarm and boot actions to NotificationService, copying the action, a non-empty
 * signature and the test mode; any other action is ignored.
 */
package com.obvoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ObvoRoMessageReceiver", "onReceive");
		if (intent.getAction().equals("com.obvoro.ACTION_NEXT_CALL")
				|| intent.getAction().equals("com.obvoro.ACTION_BOOT")
				|| intent.getAction().equals("com.obvoro.ACTION_NEXT_NOTIFICATION")
				|| intent.getAction().equals("com.obvoro.ACTION_STOP")
				|| intent.getAction().equals("com.obvoro.ACTION_START")) {
			Intent i = new Intent(context, NotificationService.class);
			String notif_sig = intent.getStringExtra("notif_sig");
			// An empty or missing signature is left off, so the service reads a null extra and its
			// signature check fails for every action except start.
			if (!TextUtils.isEmpty(notif_sig)) i.putExtra("notif_sig", notif_sig);
			// A missing test_mode becomes 0; only the start action stores it.
			int test_mode = intent.getIntExtra("test_mode", 0);
			i.putExtra("test_mode", test_mode);
			i.setAction(intent.getAction());
			context.startService(i);
		}
	}
}
