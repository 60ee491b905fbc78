/*
 * Makes the back key on the EULA dialog finish the whole activity rather than only closing the
 * dialog, so no answer is stored.
 */
package com.pridarex.library.top100;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	private final Activity ctx;
	
	BackKeyListener(Activity ctx) {
		super();
		this.ctx = ctx;
	}
	
    @Override
    public final boolean onKey(DialogInterface dlg, int kc, KeyEvent e) {
        boolean consume = false;
        // Only the back key is consumed; returning false for other keys lets the dialog handle
        // them normally.
        if (kc == KeyEvent.KEYCODE_BACK) {
            consume = true;
            ctx.finish();
        }
        return consume;
    }
}
