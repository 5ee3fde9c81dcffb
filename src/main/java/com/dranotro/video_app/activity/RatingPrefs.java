/*
 * Keeps one boolean per key in the private "rating" preferences file; an unset key reads false,
 * and setRated only ever writes true, saved asynchronously by apply.
 */
package com.dranotro.video_app.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user has rated the app, kept in SharedPreferences.
 */
public class RatingPrefs {
    private final SharedPreferences prefs;

    public RatingPrefs(Context context) {
        prefs = context.getSharedPreferences("rating", Context.MODE_PRIVATE);
    }

    public boolean isRated(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setRated(String key) {
        prefs.edit().putBoolean(key, true).apply();
    }
}
