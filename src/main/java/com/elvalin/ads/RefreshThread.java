/*
 * Sleeps for the view's refresh interval, then starts a fresh ad load task for that same view.
 */
package com.elvalin.ads;

final class RefreshThread extends Thread {
    final ElvalinAdView adView;

    RefreshThread(ElvalinAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        try {
            // refreshRate is in seconds, so a rate of 30 gives a 30000 ms wait.
            sleep(adView.refreshRate * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.adView.adTask = new AdLoadTask(this.adView);
        this.adView.adTask.execute(new String[0]);
    }
}
