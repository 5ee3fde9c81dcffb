/*
 * Drives the category screen under Robolectric. A tap on the home screen's category strip must
 * start CatVideoListActivity, which is then built from that recorded intent. It must list the
 * category's videos, page on scroll, reload page one on a pull and open the player with the list
 * and position. The second test switches the address the app is served from (serveFrom) between an
 * unreachable one and the test server to check failure handling.
 */
package com.dranotro.video_app.videostatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.activity.MainActivity;
import com.dranotro.video_app.start.Host;
import com.dranotro.video_app.videostatus.model.VideoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class CatVideoListActivityTest extends AppTest {
    RecyclerView grid;

    /**
     * Returns false while no adapter is attached, so polling can begin before the first load
     * finishes.
     */
    boolean count(int n) {
        return grid.getAdapter() != null && grid.getAdapter().getItemCount() == n;
    }

    @Test
    public void categoryTapListsItsVideosPagesRefreshesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView strip = main.findViewById(R.id.recyclerViewCat);
        // The strip lays out four categories; index 1 is tapped, and the title check below shows
        // it is "Sad".
        assertTrue(Host.waitFor(() -> strip.getChildCount() == 4));
        strip.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CatVideoListActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the activity is
        // built from the recorded intent to test what was actually sent.
        CatVideoListActivity cat = Robolectric.buildActivity(CatVideoListActivity.class, open).setup().get();
        assertEquals("Sad", ((TextView) cat.findViewById(R.id.searched_term)).getText().toString());
        grid = cat.findViewById(R.id.recyclerview);
        assertTrue(Host.waitFor(() -> count(12)));
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(cat).getNextStartedActivity();
        assertEquals(VideoStatusListActivity.class.getName(), play.getComponent().getClassName());
        // Here the extra equals the tapped row's adapter position. The list sent starts with video
        // 2 and holds video 38 as its tenth entry.
        assertEquals(grid.getChildAdapterPosition(grid.getChildAt(1)), play.getIntExtra("position", -1));
        List<VideoItem> shown = (List<VideoItem>) play.getSerializableExtra("mdata");
        assertEquals(2, shown.get(0).id);
        assertEquals(38, shown.get(9).id);
        // Sad has 11 videos: page 2 holds the last one, asked for once in a burst of scrolls.
        grid.scrollBy(0, 10000);
        // The back-and-forth nudges fire more scroll callbacks while page 2 is in flight. Ending
        // at exactly 14 rows shows it was appended only once.
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 10);
        assertTrue(Host.waitFor(() -> count(14)));
        // The refresh reloads from page one, so the row count falls from 14 back to 12.
        VideoStatusFragmentTest.pull(cat.findViewById(R.id.swiperefresh));
        assertTrue(Host.waitFor(() -> count(12)));
    }

    @Test
    public void failedLoadsStopTheSpinnerAndAFailedPageIsAskedAgain() throws Exception {
        // With the server unreachable from the start, the first load fails and the spinner must
        // stop anyway.
        serveFrom(nowhere());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CatVideoListActivity.class).putExtra("catName", "Sad");
        CatVideoListActivity cat = Robolectric.buildActivity(CatVideoListActivity.class, open).setup().get();
        SwipeRefreshLayout swipe = cat.findViewById(R.id.swiperefresh);
        assertTrue(Host.waitFor(() -> !swipe.isRefreshing()));
        serveFrom(Host.server().baseUrl());
        VideoStatusFragmentTest.pull(swipe);
        grid = cat.findViewById(R.id.recyclerview);
        assertTrue(Host.waitFor(() -> count(12)));
        serveFrom(nowhere());
        // Page 2 is asked for while the server is unreachable, and idle(500) gives that request
        // time to fail.
        grid.scrollBy(0, 10000);
        idle(500);
        serveFrom(Host.server().baseUrl());
        // A later scroll must ask for page 2 again, so a failed page is not counted as loaded; 14
        // rows confirm the retry worked.
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 10);
        assertTrue(Host.waitFor(() -> count(14)));
    }
}
