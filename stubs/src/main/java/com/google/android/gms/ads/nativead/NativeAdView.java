// Stand-in for the Google Mobile Ads SDK (not served here): the frame a native ad is drawn in.
// The app fills its views itself; the ad and headline view it is given are not used.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, while the SDK registers the ad for tracking.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }

    public void setHeadlineView(View headlineView) {
    }
}
