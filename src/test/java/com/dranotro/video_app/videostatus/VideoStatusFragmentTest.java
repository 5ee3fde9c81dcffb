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
import com.dranotro.video_app.videostatus.model.VideoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    /** Taps a video on screen; the app sends the whole list it holds. */
    List<VideoItem> tapVideo() {
        View v = grid.getChildAt(0);
        for (int i = 1; v.getId() == R.id.fl_adplaceholder; i++) v = grid.getChildAt(i);
        v.performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoStatusListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(grid.getChildAdapterPosition(v), i.getIntExtra("position", -1));
        return (List<VideoItem>) i.getSerializableExtra("mdata");
    }

    /** What SwipeRefreshLayout does at the end of a pull gesture. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    @Test
    public void feedShowsCategoriesPagesOncePerBurstAndRefreshesFromPageOne() throws Exception {
        start();
        RecyclerView strip = main.findViewById(R.id.recyclerViewCat);
        assertTrue(Host.waitFor(() -> count(10) && strip.getChildCount() == 4));
        assertEquals("Love", ((TextView) strip.getChildAt(0).findViewById(R.id.cat_name)).getText().toString());
        ImageView image = strip.getChildAt(0).findViewById(R.id.cat_image);
        assertTrue(Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        assertEquals(1, tapVideo().get(0).id);
        grid.scrollBy(0, 10000);
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 10);
        assertTrue(Host.waitFor(() -> count(20)));
        assertEquals(11, tapVideo().get(10).id);
        grid.scrollBy(0, 10000);
        assertTrue(Host.waitFor(() -> count(30)));
        grid.scrollToPosition(0);
        pull(main.findViewById(R.id.swiperefresh));
        assertTrue(Host.waitFor(() -> count(10)));
        assertEquals(1, tapVideo().get(0).id);
    }

    @Test
    public void adSlotsFollowTheServersNativeItemSpacing() throws Exception {
        AppUtils.nativeInitialItem = 0;
        AppUtils.nativeAfterItem = 3;
        start();
        assertTrue(Host.waitFor(() -> count(10) && AppUtils.nativeAfterItem == 5));
        pull(main.findViewById(R.id.swiperefresh));
        assertTrue(Host.waitFor(() -> count(10) && grid.getChildCount() > 4));
        for (int screen = 0; screen < 2; screen++, grid.scrollBy(0, 1000)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View row = grid.getChildAt(i);
                int pos = grid.getChildAdapterPosition(row);
                assertEquals("position " + pos, pos % 5 == 2, row.getId() == R.id.fl_adplaceholder);
            }
        }
    }

    @Test
    public void offlineDialogTriesAgainOrFinishes() {
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            start();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Internet Connection Error", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            dialog.getButton(button).performClick();
            assertTrue(Host.waitFor(main::isFinishing));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, next != null && next.filterEquals(main.getIntent()));
        }
    }
}
