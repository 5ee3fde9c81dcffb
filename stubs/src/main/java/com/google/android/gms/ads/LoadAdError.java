// Stand-in for the Google Mobile Ads SDK (not served here): the error an ad load fails with.
package com.google.android.gms.ads;

/**
 * Adds nothing to AdError here, while the SDK's LoadAdError also carries response info.
 */
public class LoadAdError extends AdError {
}
