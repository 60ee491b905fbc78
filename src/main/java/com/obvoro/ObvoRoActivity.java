/*
 * Shows a full-screen WebView for the URL in the launching intent's "URL" extra, with JavaScript
 * and script-opened windows enabled. ObvoRoChromeClient turns JavaScript confirm() calls into
 * dialogs, and ObvoRoWebViewClient closes this activity on a "/terminate" URL or a load error.
 */
package com.obvoro;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class ObvoRoActivity extends Activity {

	LinearLayout layout;
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_NoTitleBar);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);

		// setup the WebView...
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new ObvoRoChromeClient(this));

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with a "URL" string, since the bundle and the
		// string are used below without checks.
		String URL = bundle.getString("URL");
		webView.loadUrl(URL);

		// A start URL ending in "/terminate" finishes the activity at once, although the load has
		// already been started.
		if (URL.trim().endsWith("/terminate")) {
			finish();
		}
		webView.setWebViewClient(new ObvoRoWebViewClient(this));
		setContentView(layout);
	}
}
