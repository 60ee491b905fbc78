/* Stand-in for the Socialize SDK's ActionBarUtils (the real SDK can't be had here): no action
 * bar is added; the layout is inflated and returned as is. */
package com.socialize;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.socialize.entity.Entity;

public final class ActionBarUtils {
	private ActionBarUtils() {
	}

	public static View showActionBar(Activity activity, int layoutId, Entity entity) {
		return LayoutInflater.from(activity).inflate(layoutId, null);
	}
}
