/*
 * Closes the hosting activity when a page navigates to or starts loading a URL ending in
 * "/terminate", or when any load error is reported.
 */
package com.obvoro;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ObvoRoWebViewClient extends WebViewClient {

	final ObvoRoActivity activity;

	ObvoRoWebViewClient(ObvoRoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.trim().endsWith("/terminate")) activity.finish();
		// Returning false lets the WebView load the URL itself, even right after finish.
		return false;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Also checked here, since a load that skips shouldOverrideUrlLoading, such as loadUrl,
		// still starts a page.
		if (url.trim().endsWith("/terminate")) activity.finish();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.finish();
	}
}
