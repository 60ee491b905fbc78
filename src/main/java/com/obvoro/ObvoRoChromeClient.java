/*
 * Replaces the page's JavaScript confirm() with an AlertDialog on the activity; OK goes to
 * DialogConfirmListener, while Cancel, back or an outside touch go to DialogCancelListener, so the
 * JsResult gets settled.
 */
package com.obvoro;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ObvoRoChromeClient extends WebChromeClient {

	final ObvoRoActivity activity;

	ObvoRoChromeClient(ObvoRoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		DialogCancelListener cancelListener = new DialogCancelListener(this, result);
		new AlertDialog.Builder(activity).setTitle("")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this, result))
				.setNegativeButton(android.R.string.cancel, cancelListener).setOnCancelListener(cancelListener).create().show();
		// Returning true tells WebView this client shows the dialog and will settle the JsResult
		// itself.
		return true;
	}

}
