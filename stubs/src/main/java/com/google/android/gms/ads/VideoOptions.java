// Stand-in for the Google Mobile Ads SDK (not served here): video settings of a native ad, which
// the stand-in does not play.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        /**
         * The flag is dropped, while the SDK keeps it for native video.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
