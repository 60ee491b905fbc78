/*
 * Click handler that opens the ad's landing URL as an ACTION_VIEW intent, started from the ad
 * view's context. The NEW_TASK flag lets that start work even when the context is not an activity.
 */
package com.elvalin.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the ad's landing URL in the browser.
 */
final class AdClickListener implements View.OnClickListener {
    final ElvalinAdView adView;

    AdClickListener(ElvalinAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adView.landingUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adView.context.startActivity(intent);
    }
}
