/*
 * Exercises the home feed in MainActivity: the category strip and its images, paging of the video
 * grid, pull-to-refresh, native-ad slots spaced by the server's config, failed and empty replies,
 * and the offline dialog. start builds the activity and caches its grid, and count, tap and
 * slotAds all read that grid, so start must run first. tap waits for a row to be bound, clicks it
 * and returns the list the player screen would receive. pull is public static so that other tests
 * can trigger a refresh without a gesture.
 */
package com.dranotro.video_app.videostatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.activity.MainActivity;
import com.dranotro.video_app.start.Host;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.videostatus.adapter.AdVideoAdapter;
import com.dranotro.video_app.videostatus.model.VideoItem;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VideoStatusFragmentTest extends AppTest {
    MainActivity main;
    RecyclerView grid;

    void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = main.findViewById(R.id.recyclerview);
    }

    boolean count(int n) {
        return grid.getAdapter() != null && grid.getAdapter().getItemCount() == n;
    }

    /** Taps the video in grid row row; the app sends the whole list it holds and index in it. */
    List<VideoItem> tap(int row, int index) {
        // Waits because after a scroll or a load the row may not be bound yet.
        Host.waitFor(() -> grid.findViewHolderForAdapterPosition(row) != null);
        grid.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoStatusListActivity.class.getName(), i.getComponent().getClassName());
        // index can be smaller than row because ad slots take grid positions while the list sent
        // holds only videos.
        assertEquals(index, i.getIntExtra("position", -1));
        return (List<VideoItem>) i.getSerializableExtra("mdata");
    }

    /** The headline of the ad that each ad slot on screen holds (null once destroyed). */
    List<String> slotAds() {
        List<String> out = new ArrayList<>();
        try {
            // nativeAd is private to the ad holder; reading it shows which ad each bound slot
            // holds, with "none" for a null ad.
            Field f = AdVideoAdapter.AdViewHolder.class.getDeclaredField("nativeAd");
            f.setAccessible(true);
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object h = grid.getChildViewHolder(grid.getChildAt(i));
                if (h instanceof AdVideoAdapter.AdViewHolder) out.add(f.get(h) == null ? "none" : ((NativeAd) f.get(h)).getHeadline());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** What SwipeRefreshLayout does at the end of a pull gesture. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener holds the OnRefreshListener the app registered; calling onRefresh directly
        // runs the app's refresh code without the drag animation.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    @Test
    public void feedShowsCategoriesPagesOncePerBurstAndRefreshesFromPageOne() throws Exception {
        start();
        RecyclerView strip = main.findViewById(R.id.recyclerViewCat);
        // 12 grid rows plus 4 category cells mean that both the first feed page and the categories
        // have loaded.
        assertTrue(Host.waitFor(() -> count(12) && strip.getChildCount() == 4));
        assertEquals("Love", ((TextView) strip.getChildAt(0).findViewById(R.id.cat_name)).getText().toString());
        ImageView image = strip.getChildAt(0).findViewById(R.id.cat_image);
        // The category image is fetched asynchronously; a BitmapDrawable shows the download was
        // bound.
        assertTrue(Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        assertEquals(1, tap(0, 0).get(0).id);
        // Jumping to the end and then nudging up and down causes several scroll callbacks near the
        // bottom. Exactly 25 rows (12 + 13) shows that page 2 was asked for once.
        grid.scrollBy(0, 10000);
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 10);
        assertTrue(Host.waitFor(() -> count(25)));
        // A single further jump loads page 3: 12 more rows, 37 in all.
        grid.scrollBy(0, 10000);
        assertTrue(Host.waitFor(() -> count(37)));
        grid.scrollToPosition(0);
        // After three pages the list sent on a tap holds every loaded video, so its eleventh entry
        // is video 11 from page 2.
        assertEquals(11, tap(0, 0).get(10).id);
        // A refresh must restart at page one, dropping back to 12 rows whose first video is id 1.
        pull(main.findViewById(R.id.swiperefresh));
        assertTrue(Host.waitFor(() -> count(12)));
        assertEquals(1, tap(0, 0).get(0).id);
    }

    @Test
    @Config(qualifiers = "w360dp-h1280dp-xhdpi") // both slots of the first page on screen
    public void adSlotsFollowTheServersSpacingAmongAllVideosEachWithItsOwnAd() throws Exception {
        // The static spacing is set to values that differ from the server's, so the test can see
        // the config replace them (nativeAfterItem becomes 5).
        AppUtils.nativeInitialItem = 0;
        AppUtils.nativeAfterItem = 3;
        start();
        // The config arrives after the first page is laid out, and the grid follows it at once.
        assertTrue(Host.waitFor(() -> count(12) && AppUtils.nativeAfterItem == 5 && grid.getChildCount() > 4));
        // Both slots on screen must have an ad bound rather than a null one.
        assertTrue(Host.waitFor(() -> slotAds().equals(List.of("Test ad", "Test ad"))));
        // Row 3 holds the third video: positions 0 and 1 are videos 1 and 2, and position 2 is an
        // ad slot.
        assertEquals(3, tap(3, 2).get(2).id);
        for (int screen = 0; screen < 2; screen++, grid.scrollBy(0, 1000)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View row = grid.getChildAt(i);
                int pos = grid.getChildAdapterPosition(row);
                // Ad slots must sit exactly at positions 2, 7, 12 and so on (pos % 5 == 2). The
                // check runs over two screens, so rows past the first page are covered too.
                assertEquals("position " + pos, pos % 5 == 2, row.getId() == R.id.fl_adplaceholder);
            }
        }
    }

    @Test
    public void failedThenEmptyFirstPageRefreshes() throws Exception {
        serveFrom(nowhere());
        start();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        // A hidden progress bar shows that the failed first load was handled.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.progressBarMain).getVisibility() == View.GONE));
        // An empty JSON array must yield an empty grid, and a later pull must still load the full
        // first page.
        serveFrom(answering("[]"));
        pull(swipe);
        assertTrue(Host.waitFor(() -> count(0)));
        serveFrom(Host.server().baseUrl());
        pull(swipe);
        assertTrue(Host.waitFor(() -> count(12)));
    }

    @Test
    public void offlineDialogTriesAgainOrFinishes() {
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // Set again on every pass because each pass builds a new activity that checks the
            // connection when it starts.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            start();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Internet Connection Error", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            dialog.getButton(button).performClick();
            assertTrue(Host.waitFor(main::isFinishing));
            Intent next = shadowOf(main).getNextStartedActivity();
            // Both buttons finish the activity. Only the positive one also starts an intent equal
            // to the original, which relaunches the screen.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, next != null && next.filterEquals(main.getIntent()));
        }
    }
}
