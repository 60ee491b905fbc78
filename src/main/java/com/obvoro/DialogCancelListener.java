package com.obvoro;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class DialogCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	final ObvoRoChromeClient chromeClient;
	final JsResult result;

	DialogCancelListener(ObvoRoChromeClient chromeClient, JsResult result) {
		super();
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}

	/** The back key or a touch outside the dialog cancels the confirm too. */
	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
