/*
 * Shared test plumbing. server() sets the video_app.server property when it first starts the
 * server, so it must run before the app reads that property. startProviders must run before
 * activities are built. waitFor is how tests wait for asynchronous results on the main looper.
 */
package com.dranotro.video_app.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part of running the app under Robolectric: the stand-in server with the setting that
 * points the app at it, the library content providers that Robolectric does not start, and a
 * main-looper pump for callbacks that arrive from other threads.
 */
public final class Host {
    /**
     * Created lazily by server() and then reused for the rest of the JVM.
     */
    private static StubServer server;

    private Host() {
    }

    /** Starts the stand-in server once and points video_app.server at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            // Port 0 lets the OS pick a free port; baseUrl reports the port actually bound.
            server = StubServer.start(0);
            System.setProperty("video_app.server", server.baseUrl());
        }
        return server;
    }

    public static void startProviders() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper in 10 ms steps until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The timeout uses wall-clock time, because idleFor advances only the looper's own clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Advancing the looper clock by 10 ms runs due and posted tasks; the short real sleep
            // gives network threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
