/*
 * Handles the EULA dialog's accept button: it stores both the EULA and the push opt-in as
 * accepted, closes the dialog, and then tells the activity through onAccepted if the activity
 * implements EulaCallback.
 */
package com.pridarex.library.top100;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class AcceptListener implements View.OnClickListener {
	private final SharedPreferences prefs;
	private final Dialog dlg;
	private final Activity ctx;
	
	AcceptListener(SharedPreferences prefs, Dialog dlg, Activity ctx) {
		super();
		this.prefs = prefs;
		this.dlg = dlg;
		this.ctx = ctx;
	}
	
    @Override
    public final void onClick(View v) {
        // commit() writes synchronously, so the flags are stored before the callback runs and a
        // later EulaDialog.show skips the dialog.
        prefs.edit()
                .putBoolean("eula.accepted", true)
                .putBoolean("push.accepted", true)
                .commit();
        dlg.dismiss();

        if (ctx instanceof EulaCallback) {
            ((EulaCallback) ctx).onAccepted();
        }
    }
}
