/*
 * Confirms the pending JavaScript confirm() when the dialog's OK button is pressed, so the page's
 * confirm call returns true.
 */
package com.obvoro;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class DialogConfirmListener implements DialogInterface.OnClickListener {

	final ObvoRoChromeClient chromeClient;
	final JsResult result;

	DialogConfirmListener(ObvoRoChromeClient chromeClient, JsResult result) {
		super();
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
