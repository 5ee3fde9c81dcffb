// Stand-in for the Google Mobile Ads SDK (not served here): what a full-screen ad reports while
// it is shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /**
     * The SDK's class also reports impressions and clicks, which this one never does.
     */
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
