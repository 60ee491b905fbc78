/*
 * Handles the EULA dialog's decline button: it marks the EULA as accepted but stores the push
 * opt-in as false, closes the dialog, and calls onDeclined when the activity implements
 * EulaCallback.
 */
package com.pridarex.library.top100;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class DeclineListener implements View.OnClickListener {
	private final SharedPreferences prefs;
	private final Dialog dlg;
	private final Activity ctx;
	
	DeclineListener(SharedPreferences prefs, Dialog dlg, Activity ctx) {
		super();
		this.prefs = prefs;
		this.dlg = dlg;
		this.ctx = ctx;
	}
	
    @Override
    public final void onClick(View v) {
        // eula.accepted is set true here as well, so EulaDialog.show does not show the dialog
        // again after a decline.
        prefs.edit()
                .putBoolean("eula.accepted", true)
                .putBoolean("push.accepted", false)
                .commit();
        dlg.dismiss();

        if (ctx instanceof EulaCallback) {
            ((EulaCallback) ctx).onDeclined();
        }
    }
}
