// Stand-in for the Google Mobile Ads SDK (not served here): there is no ad service to set up,
// so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Only this form exists here; the SDK also has one that takes a listener told when setup
     * completes.
     */
    public static void initialize(Context context) {
    }
}
