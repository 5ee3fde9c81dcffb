/*
 * Creates, once per process, the SimpleCache in the "video" folder of the app's cache dir. The
 * cache is capped at 100 MiB by least-recently-used eviction, and ExoDatabaseProvider keeps its
 * index. It then builds the app-open ad manager with the application.
 */
package com.dranotro.video_app;

import android.app.Application;

import com.dranotro.video_app.utils.AppOpenManager;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Holds the video cache that every player reads through and starts the app-open ad manager.
 */
public class MyApplication extends Application {
    public static SimpleCache videoCache;

    @Override
    public void onCreate() {
        super.onCreate();
        videoCache = new SimpleCache(new File(getCacheDir(), "video"),
                new LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024), new ExoDatabaseProvider(this));
        new AppOpenManager(this);
    }
}
