/* Stand-in for the Socialize SDK's Socialize lifecycle hooks (the real SDK can't be had here):
 * there is no Socialize service, so they do nothing. */
package com.socialize;

import android.app.Activity;
import android.os.Bundle;

public final class Socialize {
	private Socialize() {
	}

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
