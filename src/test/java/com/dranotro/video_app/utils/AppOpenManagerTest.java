/*
 * Checks the app-open ad cycle of the process-wide AppOpenManager by reading its private fields
 * through reflection and sending ProcessLifecycleOwner's events by hand. The manager instance is
 * found among the lifecycle registry's observers. After each ON_START, Host.waitFor pumps the main
 * looper until the asynchronous ad load has stored its result.
 */
package com.dranotro.video_app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.start.Host;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

public class AppOpenManagerTest extends AppTest {
    /**
     * MyApplication's manager, reached through ProcessLifecycleOwner, takes its ad unit from the
     * app's ads config, loads an ad on ON_START and shows it on the next ON_START while it is under
     * 4 hours old; a shown ad is dropped and the next one loads. The test sends the process events
     * itself: ProcessLifecycleOwner's started-activity count outlives each test.
     */
    @Test
    public void appOpenAdShowsOnceOnNextStartWhileUnderFourHoursOld() throws Exception {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // mObserverMap is the registry's private observer map; iterating it yields entries keyed
        // by observer, which is how the manager is reached without any reference from the app.
        Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        Field adField = AppOpenManager.class.getDeclaredField("appOpenAd");
        Field time = AppOpenManager.class.getDeclaredField("loadTime");
        Field unit = AppOpenManager.class.getDeclaredField("adUnitId");
        unit.setAccessible(true);
        // adUnitId is static, so it is read with a null owner; waiting for it means the ads config
        // has arrived before the first ON_START is sent.
        assertTrue(Host.waitFor(() -> "stub-app-open-1".equals(get(unit, null))));
        observers.setAccessible(true);
        adField.setAccessible(true);
        time.setAccessible(true);
        AppOpenManager m = null;
        for (Map.Entry<?, ?> e : (Iterable<Map.Entry<?, ?>>) observers.get(process)) {
            if (e.getKey() instanceof AppOpenManager) m = (AppOpenManager) e.getKey(); // last: this app's
        }
        AppOpenManager manager = m;
        process.handleLifecycleEvent(Event.ON_START);
        assertTrue(Host.waitFor(manager::isAdAvailable));
        AppOpenAd shownAd = (AppOpenAd) adField.get(manager);
        process.handleLifecycleEvent(Event.ON_STOP);
        process.handleLifecycleEvent(Event.ON_START); // shown and dismissed: spent
        assertNull(adField.get(manager));
        assertTrue(Host.waitFor(manager::isAdAvailable));
        AppOpenAd ad = (AppOpenAd) adField.get(manager);
        assertNotSame(shownAd, ad);
        // The limit is 4 × 3,600,000 = 14,400,000 ms. Backdating loadTime to one minute short of
        // it must still count as available, and backdating by exactly that much must not, so an ad
        // is fresh only while strictly under 4 hours old.
        long hours4 = 4 * 3_600_000L, loaded = time.getLong(manager);
        time.setLong(manager, loaded - hours4 + 60_000);
        assertTrue(manager.isAdAvailable());
        time.setLong(manager, loaded - hours4);
        assertFalse(manager.isAdAvailable());
        process.handleLifecycleEvent(Event.ON_STOP);
        process.handleLifecycleEvent(Event.ON_START); // stale: not shown, a new ad loads
        // The stale ad stays in the field until the new load completes, which the next two checks
        // see as a different instance.
        assertSame(ad, adField.get(manager));
        assertTrue(Host.waitFor(manager::isAdAvailable));
        assertNotSame(ad, adField.get(manager));
    }

    /**
     * Rethrows as AssertionError so the read can be used inside a BooleanSupplier lambda, which
     * cannot throw checked exceptions.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
