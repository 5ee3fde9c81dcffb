package com.dranotro.video_app;

import androidx.core.content.FileProvider;

import com.dranotro.video_app.start.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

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
    public void startProviders() throws ReflectiveOperationException {
        Host.startProviders();
        // Each test gets new data folders; FileProvider would keep the roots of an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
