/*
 * Checks that the ads config served by StubServer controls the native ad slots in the grid, the
 * native ad in the exit dialog, and the interstitial in MainActivity. Tests preset static fields
 * in AppUtils to values the config does not use, so seeing them change proves the config was
 * applied. rows lists the visible adapter positions that either show the "Test ad" headline or sit
 * at slot positions, and interstitial reads MainActivity's private interstitialAd field by
 * reflection.
 */
package com.dranotro.video_app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.activity.AlbumActivity;
import com.dranotro.video_app.activity.MainActivity;
import com.dranotro.video_app.activity.SearchActivity;
import com.dranotro.video_app.activity.WhatsappActivity;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.start.Host;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class AdsTest extends AppTest {
    @Test
    public void adsConfigFillsGridSlotsExitDialogAndShowsInterstitialOnce() throws Exception {
        AppUtils.nativeAfterItem = 3; // not the config's 5 / 2
        // Starting from 0 means the later wait for the config's value of 2 can only pass once the
        // config has loaded.
        AppUtils.nativeInitialItem = 0;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = a.findViewById(R.id.recyclerview);
        // Waits until the config has replaced the preset and the interstitial has loaded.
        assertTrue(Host.waitFor(() -> AppUtils.nativeAfterItem == 5 && interstitial(a) != null));
        feed.scrollBy(0, 5000); // page 2: 20 videos and 5 slots
        // With slots at positions 2, 7, 12, 17 and 22, equal lists mean every visible slot holds
        // the test ad and no other row does.
        assertTrue(Host.waitFor(() -> feed.getAdapter().getItemCount() == 25
                && !rows(feed, false).isEmpty() && rows(feed, true).equals(rows(feed, false))));
        a.onBackPressed();
        // The exit dialog's native ad loads asynchronously, so the test waits for its headline
        // view to appear.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ad_headline) != null));
        assertEquals("Test ad", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ad_headline)).getText());
        a.findViewById(R.id.save_wp).performClick(); // shows the interstitial, which clears itself
        assertNull(interstitial(a));
        // After the interstitial, the button still goes on to start WhatsappActivity.
        assertEquals(WhatsappActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adEnabledOtherThanZeroLoadsNoAd() throws Exception {
        RetrofitClient.getStatusApiServices(); // the feed stays on the stand-in server
        // The property points config requests at a server whose config sets ad_enabled to 1, and
        // that value must load no ads at all.
        System.setProperty("video_app.server", answering("[{\"ad_enabled\":1,\"native_after_item\":5,"
                + "\"native_after_initial_item\":1,\"admob_inter\":\"i\",\"admob_native\":\"n\"}]"));
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView feed = a.findViewById(R.id.recyclerview);
            // nativeInitialItem becoming 1 shows the config was read even though ads are off.
            assertTrue(Host.waitFor(() -> AppUtils.nativeInitialItem == 1 && feed.getAdapter() != null));
            feed.scrollBy(0, 5000);
            assertTrue(Host.waitFor(() -> feed.getAdapter().getItemCount() == 25));
            // Idling a full second gives any ad load time to land, so the empty result below means
            // something.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(rows(feed, true).isEmpty());
            a.onBackPressed();
            // The exit dialog still has its placeholder, but nothing is loaded into it.
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fl_adplaceholder));
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ad_headline));
            assertNull(interstitial(a));
        } finally {
            // Resets nativeInitialItem to 2, the value this test started from, so later tests are
            // not affected by the 1 set here.
            AppUtils.nativeInitialItem = 2;
        }
    }

    @Test
    public void emptyAdsConfigLeavesScreensWithoutAds() throws Exception {
        // Reads StubServer's private ads map and removes this app's entry so that the server
        // returns no config; finally puts it back.
        Field f = StubServer.class.getDeclaredField("ads");
        f.setAccessible(true);
        JsonObject ads = (JsonObject) f.get(Host.server());
        JsonElement config = ads.remove("com.dranotro.video_app");
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            Robolectric.buildActivity(AlbumActivity.class).setup();
            // SearchActivity is built from the main activity's context with a search term, so its
            // list loads while no config exists.
            SearchActivity s = Robolectric.buildActivity(SearchActivity.class, new Intent(a, SearchActivity.class).putExtra("tag_search", "Love")).setup().get();
            RecyclerView feed = a.findViewById(R.id.recyclerview), found = s.findViewById(R.id.all_videos);
            assertTrue(Host.waitFor(() -> feed.getAdapter() != null && found.getAdapter() != null));
            idle(500);
            // The main feed must show no test ad once the lists have loaded.
            assertTrue(rows(feed, true).isEmpty());
        } finally {
            ads.add("com.dranotro.video_app", config);
        }
    }

    /** The visible grid positions holding the test ad (ads) or at the config's slots (% 5 == 2). */
    private static List<Integer> rows(RecyclerView feed, boolean ads) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View row = feed.getChildAt(i);
            TextView h = row.findViewById(R.id.ad_headline);
            int p = feed.getChildAdapterPosition(row);
            // In ads mode a row counts when its headline reads "Test ad"; otherwise it counts when
            // its position modulo 5 is 2.
            if (ads ? h != null && "Test ad".contentEquals(h.getText()) : p % 5 == 2) out.add(p);
        }
        return out;
    }

    private static Object interstitial(MainActivity a) {
        try {
            Field f = MainActivity.class.getDeclaredField("interstitialAd");
            f.setAccessible(true);
            return f.get(a);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
