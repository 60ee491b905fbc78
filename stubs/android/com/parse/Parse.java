/* Stand-in for the Parse Android SDK's Parse entry point (the real SDK can't be had here):
 * keeps the application id and client key for ParseQuery and PushService, and starts the push
 * service. */
package com.parse;

import android.content.Context;
import android.content.Intent;

public final class Parse {
	static String applicationId;
	static String clientKey;

	private Parse() {
	}

	public static void initialize(Context ctx, String applicationId, String clientKey) {
		Parse.applicationId = applicationId;
		Parse.clientKey = clientKey;
		ctx.startService(new Intent(ctx, PushService.class));
	}
}
