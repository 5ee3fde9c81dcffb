package com.dranotro.video_app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.activity.MainActivity;
import com.dranotro.video_app.activity.WhatsappActivity;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.start.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AdsTest extends AppTest {
    @Test
    public void adsConfigFillsGridSlotsExitDialogAndShowsInterstitialOnce() throws Exception {
        AppUtils.nativeAfterItem = 3; // not the config's 5 / 2
        AppUtils.nativeInitialItem = 0;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = a.findViewById(R.id.recyclerview);
        assertTrue(Host.waitFor(() -> AppUtils.nativeAfterItem == 5 && interstitial(a) != null));
        feed.scrollBy(0, 5000); // page 2 rebinds the grid with the config
        assertTrue(Host.waitFor(() -> feed.getAdapter().getItemCount() == 20
                && !rows(feed, false).isEmpty() && rows(feed, true).equals(rows(feed, false))));
        a.onBackPressed();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ad_headline) != null));
        assertEquals("Test ad", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ad_headline)).getText());
        a.findViewById(R.id.save_wp).performClick(); // shows the interstitial, which clears itself
        assertNull(interstitial(a));
        assertEquals(WhatsappActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adEnabledOtherThanZeroLoadsNoAd() throws Exception {
        RetrofitClient.getStatusApiServices(); // the feed stays on the stand-in server
        HttpServer off = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        off.createContext("/", ex -> {
            byte[] b = ("[{\"ad_enabled\":1,\"native_after_item\":5,\"native_after_initial_item\":1,"
                    + "\"admob_inter\":\"i\",\"admob_native\":\"n\"}]").getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        off.start();
        System.setProperty("video_app.server", "http://127.0.0.1:" + off.getAddress().getPort() + "/");
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView feed = a.findViewById(R.id.recyclerview);
            assertTrue(Host.waitFor(() -> AppUtils.nativeInitialItem == 1 && feed.getAdapter() != null));
            feed.scrollBy(0, 5000);
            assertTrue(Host.waitFor(() -> feed.getAdapter().getItemCount() == 20));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(rows(feed, true).isEmpty());
            a.onBackPressed();
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fl_adplaceholder));
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ad_headline));
            assertNull(interstitial(a));
        } finally {
            System.setProperty("video_app.server", Host.server().baseUrl());
            AppUtils.nativeInitialItem = 2;
            off.stop(0);
        }
    }

    /** The visible grid positions holding the test ad (ads) or at the config's slots (% 5 == 2). */
    private static List<Integer> rows(RecyclerView feed, boolean ads) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View row = feed.getChildAt(i);
            TextView h = row.findViewById(R.id.ad_headline);
            int p = feed.getChildAdapterPosition(row);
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
            throw new AssertionError(e);
        }
    }
}
