// Stand-in for the Google Mobile Ads SDK (not served here): options of a native ad load, which the
// stand-in does not use.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        /**
         * The video options are ignored here, while the SDK's builder keeps them for the load.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
