// Stand-in for the Google Mobile Ads SDK (not served here): a loaded native ad, made by AdLoader.
// Its headline comes from the load; destroy releases it.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    protected NativeAd() {
    }

    public abstract String getHeadline();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
