/*
 * Exercises AlbumActivity with real files written into the ExportedVideos folder that
 * getFolderPath resolves. It covers a one-video album that opens SaveVideoActivity and closes on
 * back, the filter on file names and sizes, and where null ad slots fall in the grid for a given
 * ad config.
 */
package com.dranotro.video_app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.start.Host;
import com.dranotro.video_app.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class AlbumActivityTest extends AppTest {
    /**
     * Same folder the app exports into, so files written here are what the activity lists.
     */
    private final File dir = new File(AppUtils.getFolderPath(RuntimeEnvironment.getApplication(), "ExportedVideos"));

    private String file(String name, int size) throws Exception {
        return Files.write(new File(dir, name).toPath(), new byte[size]).toString();
    }

    private RecyclerView.Adapter<?> grid(AlbumActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.video_list)).getAdapter();
    }

    @Test
    public void albumListsExportedVideoAndOpensIt() throws Exception {
        String path = file("a.mp4", 2000);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_list);
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1));
        assertNotNull(((ImageView) list.getChildAt(0)).getDrawable());
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("videourl"));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsOnlyMp4FilesOver1024Bytes() throws Exception {
        file("small.mp4", 100);
        file("edge.mp4", 1024);
        file("clip.txt", 2000);
        new File(dir, "sub.mp4").mkdirs();
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // Files of 100 and exactly 1024 bytes, a .txt name and a directory are all dropped; with
        // nothing left, no adapter is set and a toast reports it.
        assertNull(grid(activity));
        assertEquals("No Any Creation Found.", ShadowToast.getTextOfLatestToast());
        String kept = file("big.mp4", 1025), partial = file("c.mp4.tmp", 2000);
        // 1025 bytes passes, so the size bound is strict; c.mp4.tmp is kept too, so .mp4 need not
        // end the name.
        assertEquals(2, activity.loadVideoPaths().size());
        assertTrue(activity.loadVideoPaths().containsAll(java.util.List.of(kept, partial)));
    }

    @Test
    public void gridPlacesNullAdSlots() throws Exception {
        AppUtils.nativeAfterItem = 3;
        AppUtils.nativeInitialItem = 0;
        for (int i = 0; i < 7; i++) file(i + ".mp4", 2000);
        RecyclerView.Adapter<?> adapter = grid(Robolectric.buildActivity(AlbumActivity.class).setup().get());
        // Defaults are restored right after building, before any assertion, so a failure cannot
        // leave later tests with this config.
        AppUtils.nativeAfterItem = 5;
        AppUtils.nativeInitialItem = 2;
        // 7 videos with nativeAfterItem 3 and nativeInitialItem 0 give 9 rows, with an ad after
        // every three videos, at positions 3 and 7.
        assertEquals(9, adapter.getItemCount());
        for (int p = 0; p < 9; p++) assertEquals("at " + p, p == 3 || p == 7 ? 1 : 0, adapter.getItemViewType(p));
    }
}
