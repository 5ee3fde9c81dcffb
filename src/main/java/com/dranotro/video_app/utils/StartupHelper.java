/*
 * The activity sits in a static field, so start() uses the one given to the latest constructor and
 * needs a constructor call first.
 */
package com.dranotro.video_app.utils;

import android.app.Activity;

/**
 * Keeps the activity it was built with; start() starts the ads SDK with it.
 */
public class StartupHelper {
    private static Activity activity;

    public StartupHelper(Activity activity) {
        StartupHelper.activity = activity;
    }

    public static void start() {
        AppUtils.initAds(activity);
    }
}
