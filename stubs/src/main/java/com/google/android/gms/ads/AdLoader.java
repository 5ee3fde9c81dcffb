// Stand-in for the Google Mobile Ads SDK (not served here): loads a native ad. The answer comes
// on the main looper: a new NativeAd for the listener, or nothing when the ad unit id is null
// or empty (a failed load).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.listener = builder.listener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().isEmpty() || listener == null) {
                    return;
                }
                // Every load that gets this far gives an ad with the fixed headline "Test ad" and
                // nothing else set, while the SDK fills the ad from what it serves; failures reach
                // no listener here, as this Builder has no withAdListener.
                listener.onNativeAdLoaded(new LoadedNativeAd("Test ad"));
            }
        });
    }

    private static final class LoadedNativeAd extends NativeAd {
        private String headline;

        LoadedNativeAd(String headline) {
            this.headline = headline;
        }

        @Override
        public String getHeadline() {
            return headline;
        }

        @Override
        public void destroy() {
            headline = null;
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The options are dropped, while the SDK applies them to the loaded ad.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
