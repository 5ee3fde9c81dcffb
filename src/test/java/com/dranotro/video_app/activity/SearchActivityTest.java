/*
 * Runs SearchActivity against the test server. It covers showing the search term, grid rows and ad
 * slots, opening a preview on tap, and going home on back when launched from a notification. It
 * also covers scroll paging, pull to refresh, failed pages and offline start. open builds the
 * intent with the tag_search and notify extras, and title reads the name from a row that is
 * already bound. The failure tests switch servers with serveFrom between nowhere(), the base URL
 * and a "gone/" prefix, and restore the base URL before checking recovery.
 */
package com.dranotro.video_app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.adapter.VideoAdapter;
import com.dranotro.video_app.data.SelectedVideo;
import com.dranotro.video_app.model.VideoModel;
import com.dranotro.video_app.start.Host;
import com.dranotro.video_app.videostatus.VideoStatusFragmentTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SearchActivityTest extends AppTest {
    private SearchActivity open(String term, boolean notify) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("tag_search", term).putExtra("notify", notify);
        return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
    }

    private static String title(RecyclerView list, int pos) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.video_name)).getText().toString();
    }

    @Test
    public void showsTermAndMatchesTapOpensPreviewBackFromNotifyGoesHome() {
        // The padded term is shown exactly as given, spaces included, and the search still matches
        // four rows.
        SearchActivity a = open(" Love ", true);
        assertEquals(" Love ", ((TextView) a.findViewById(R.id.searched_term)).getText().toString());
        RecyclerView list = a.findViewById(R.id.all_videos);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        // This wait is not asserted; it only lets layout finish so the view holders read below
        // exist.
        Host.waitFor(() -> !list.isLayoutRequested());
        assertEquals("Love Frame", title(list, 0));
        // Row 2 has view type 0; video rows are type 1, as titlesShowCleaned creates them.
        assertEquals(0, list.getAdapter().getItemViewType(2));
        assertEquals("Couple Memories", title(list, 3));
        // Tapping a thumbnail sets SelectedVideo.CurrentVideo before the preview activity starts.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_thumb).performClick();
        assertEquals("Romantic Hearts", SelectedVideo.CurrentVideo.getTitle());
        assertEquals(VideoPreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.back).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // With notify set, back starts MainActivity as a new, cleared task carrying exactly these
        // flags, and the search activity finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void scrollingLoadsTheNextPageWithAdSlotsPerPageRefreshReloadsPageOne() throws Exception {
        SearchActivity a = open("Latest", false);
        RecyclerView list = a.findViewById(R.id.all_videos);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12));
        // The first page gives 12 rows, and position 8 is a type-0 slot, the same as position 2
        // above.
        assertEquals(0, list.getAdapter().getItemViewType(8));
        list.scrollToPosition(11);
        // Scrolling to the last row requests the next page, which adds two rows, so the count
        // becomes 14.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 14));
        list.scrollToPosition(13);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(13) != null);
        assertEquals("New Year Wishes", title(list, 13));
        // pull drives the swipe refresh, which reloads page one only, so the count falls back to
        // 12.
        VideoStatusFragmentTest.pull(a.findViewById(R.id.refreshLayout));
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 12));
    }

    @Test
    public void failedPageIsAskedAgainAndRefreshReopensPagingThatAnErrorEnded() throws Exception {
        SearchActivity a = open("Latest", false);
        RecyclerView list = a.findViewById(R.id.all_videos);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12));
        // While the server is unreachable, scrolling to the end makes the page request fail;
        // idle(500) gives that failure time to land.
        serveFrom(nowhere());
        list.scrollToPosition(11);
        idle(500);
        serveFrom(Host.server().baseUrl());
        // Scrolling up and back down fires the scroll listener again, so the same failed page is
        // asked for once more, now from the working server.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 14));
        list.scrollToPosition(13);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(13) != null);
        assertEquals("New Year Wishes", title(list, 13));
        // The "gone/" prefix gives error responses, which end paging with the "No More videos
        // Found" toast.
        serveFrom(Host.server().baseUrl() + "gone/");
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertTrue(Host.waitFor(() -> "No More videos Found".equals(ShadowToast.getTextOfLatestToast())));
        serveFrom(Host.server().baseUrl());
        // Refreshing after paging has ended reopens it: a later scroll to the end loads the second
        // page again.
        VideoStatusFragmentTest.pull(a.findViewById(R.id.refreshLayout));
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 12));
        list.scrollToPosition(11);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 14));
    }

    @Test
    public void failedFirstLoadShowsNoDataWithoutProgress() throws Exception {
        // Both an unreachable server and an error response on the very first load must show
        // no_data and hide the progress view.
        for (String server : new String[] {nowhere(), Host.server().baseUrl() + "gone/"}) {
            serveFrom(server);
            SearchActivity a = open("Love", false);
            assertTrue(server, Host.waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, a.findViewById(R.id.progreee).getVisibility());
        }
    }

    @Test
    public void offlineShowsTheAnimationAndLoadsNothing() {
        // A null active network makes the activity treat itself as offline: it shows the animation
        // and never sets an adapter.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SearchActivity a = open("Love", false);
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.animationView).getVisibility());
        assertNull(((RecyclerView) a.findViewById(R.id.all_videos)).getAdapter());
    }

    @Test
    public void titlesShowCleaned() {
        SearchActivity a = open("Love", false);
        ArrayList<VideoModel> v = new ArrayList<>();
        for (String t : new String[]{"Om_Namah_12.mp4", "booking v"})
            v.add(new Gson().fromJson("{'title':'" + t + "','video_thumb':'" + Host.server().baseUrl() + "media/thumbs/t1.png'}", VideoModel.class));
        VideoAdapter adapter = new VideoAdapter(a, v);
        FrameLayout parent = new FrameLayout(a);
        // The adapter must turn each raw title into exactly these strings, including the trailing
        // space in the second one.
        String[] want = {"Om Namah", "king "};
        for (int i = 0; i < 2; i++) {
            // Type 1 builds the video row, and bindViewHolder binds it with no RecyclerView
            // attached.
            VideoAdapter.VideoViewHolder h = adapter.createViewHolder(parent, 1);
            adapter.bindViewHolder(h, i);
            assertEquals(want[i], ((TextView) h.itemView.findViewById(R.id.video_name)).getText().toString());
        }
    }
}
