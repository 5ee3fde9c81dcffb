package com.dranotro.video_app;

import com.dranotro.video_app.start.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric against the stand-in server, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Before
    public void startProviders() {
        Host.startProviders();
    }
}
