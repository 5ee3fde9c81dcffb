/*
 * Tests VideoStatusListActivity, the full-screen player pager, opening it with a video list and
 * start position just as the feed sends them. feed fetches page 1 synchronously through the app's
 * own Retrofit service, so each test starts from server data and can change items before calling
 * open. row, text and player look up views inside the pager row at an adapter position, so they
 * work only for rows currently laid out. counted polls until a counter label shows one more than
 * before.
 */
package com.dranotro.video_app.videostatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.start.Host;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.videostatus.model.VideoItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

public class VideoStatusListActivityTest extends AppTest {
    VideoStatusListActivity a;

    private ArrayList<VideoItem> feed() throws Exception {
        // execute runs the request on the calling thread, so no looper pumping is needed. The body
        // is copied into an ArrayList so tests can change it and pass it as a Serializable extra.
        return new ArrayList<>(RetrofitClient.getStatusApiServices().getVideosList(1, AppUtils.getDeviceId(RuntimeEnvironment.getApplication()), "status", 0).execute().body());
    }

    private void open(ArrayList<VideoItem> list, int pos) {
        a = Robolectric.buildActivity(VideoStatusListActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoStatusListActivity.class).putExtra("mdata", list).putExtra("position", pos)).setup().get();
        shadowOf(a).getNextStartedActivity(); // the storage permission request
    }

    private RecyclerView pager() {
        return a.findViewById(R.id.recyclerview);
    }

    private View row(int pos, int id) {
        // findViewByPosition gives null for a row that is not laid out, so callers must first
        // scroll that row into view.
        return pager().getLayoutManager().findViewByPosition(pos).findViewById(id);
    }

    private String text(int pos, int id) {
        return ((TextView) row(pos, id)).getText().toString();
    }

    private Player player(int pos) {
        return ((PlayerView) row(pos, R.id.player_view)).getPlayer();
    }

    private boolean counted(int pos, int id, String before) {
        // The label is parsed as a plain integer, so this only works for counts shown without a K
        // or M suffix.
        return Host.waitFor(() -> text(pos, id).equals(Integer.parseInt(before) + 1 + ""));
    }

    @Test
    public void pagerPlaysThePageUnderTheOffsetShowsCountsAndToasts() throws Exception {
        ArrayList<VideoItem> list = feed();
        // Rows 2 and 3 get likes, downloads and shares of 999, 1000, 1250 and 999999, 1000000,
        // 2550000. These must show as 999, 1K, 1.2K, 999.9K, 1M and 2.5M: the value is cut, not
        // rounded, so 1250 gives 1.2K and 999999 gives 999.9K.
        int[] counts = {999, 1000, 1250, 999999, 1000000, 2550000};
        for (int i = 0; i < 2; i++) {
            list.get(2 + i).setLikes(counts[3 * i]);
            list.get(2 + i).setDownloads(counts[3 * i + 1]);
            list.get(2 + i).setShares(counts[3 * i + 2]);
        }
        // As on a device while swiping; otherwise the focused row scrolls the pager back to it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        open(list, 2);
        assertEquals("Swipe Up for More Videos!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The pager opens at the position passed in, so row 2 is the first one visible.
        assertEquals(2, ((LinearLayoutManager) pager().getLayoutManager()).findFirstVisibleItemPosition());
        Player first = player(2);
        assertNotEquals(Player.STATE_IDLE, first.getPlaybackState());
        int h = pager().getHeight();
        // Half a page down, the offset still lies on row 2: its player keeps running and row 3 has
        // no player yet.
        pager().scrollBy(0, h / 2);
        assertNotEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertNull(player(3));
        String[] shown = {"999", "1K", "1.2K", "999.9K", "1M", "2.5M"};
        int[] ids = {R.id.likes_count, R.id.download_count, R.id.share_count};
        // i / 3 picks row 2 or 3 and i % 3 picks the counter; for example, i = 4 is row 3's
        // downloads, shown as 1M.
        for (int i = 0; i < 6; i++) assertEquals(shown[i], text(2 + i / 3, ids[i % 3]));
        // The second half page moves the offset onto row 3, so row 2's player goes idle and row
        // 3's starts.
        pager().scrollBy(0, h / 2);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertNotEquals(Player.STATE_IDLE, player(3).getPlaybackState());
        // Smooth-scrolls past the end, then waits until the pager can go no further and has
        // settled; row 9, the last of the 10 videos, must hold a player.
        pager().smoothScrollBy(0, 6 * h);
        assertTrue(Host.waitFor(() -> !pager().canScrollVertically(1) && pager().getScrollState() == RecyclerView.SCROLL_STATE_IDLE));
        assertNotNull(player(9));
        // Scrolling back from the end brings up the end-of-list toast.
        pager().scrollBy(0, -h);
        assertEquals("Videos Ended. Go Back And Scroll Down", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.im_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void doubleTapLikesAndHeartButtonsToggleByLiked() throws Exception {
        open(feed(), 0);
        String n = text(0, R.id.likes_count);
        ViewGroup layout = (ViewGroup) row(0, R.id.mainlayout);
        int children = layout.getChildCount();
        // The events share one base time. i / 100 * 100 gives down times t and t + 100, and i %
        // 100 == 0 picks ACTION_DOWN (0) over ACTION_UP (1). That makes two 10 ms taps 100 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        for (int i : new int[]{0, 10, 100, 110}) // down, up, down, up: a double tap
            row(0, R.id.player_view).dispatchTouchEvent(MotionEvent.obtain(t + i / 100 * 100, t + i, i % 100 == 0 ? 0 : 1, 50, 50, 0));
        // The double tap adds one view to the row's layout, which goes away again later, and likes
        // the video.
        assertEquals(children + 1, layout.getChildCount());
        assertTrue(counted(0, R.id.likes_count, n));
        assertTrue(Host.waitFor(() -> layout.getChildCount() == children));
        // After the double tap the video is liked, so like_button takes the count back to n; like
        // then raises it again. Each press acts on the current liked state.
        row(0, R.id.like_button).performClick();
        assertTrue(Host.waitFor(() -> text(0, R.id.likes_count).equals(n)));
        row(0, R.id.like).performClick();
        assertTrue(counted(0, R.id.likes_count, n));
    }

    @Test
    public void downloadSavesUnderGuessedNameOnce() throws Exception {
        open(feed(), 1);
        String n = text(1, R.id.download_count);
        row(1, R.id.download).performClick();
        assertTrue(Host.waitFor(() -> "Video Downloaded".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(new File(AppUtils.getFolderPath(a, "DownloadedVideo"), "v2.mp4").length() > 0);
        assertTrue(counted(1, R.id.download_count, n));
        // A second tap must add only the "Already Downloaded" toast, so exactly one more toast
        // appears and nothing new is downloaded.
        int toasts = ShadowToast.shownToastCount();
        row(1, R.id.download).performClick();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOpensChooserThenCountsAndWhatsAppShares() throws Exception {
        open(feed(), 2);
        String n = text(2, R.id.share_count);
        row(2, R.id.share).performClick();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand out the intent it found, since a lambda can only
        // capture effectively final locals.
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        // The shared file is offered as a content URI of the app's provider that points at the
        // copy in DownloadedVideo, so sharing saves the video first.
        Uri file = ((Intent) next[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dranotro.video_app.provider", file.getAuthority());
        assertTrue(file.getPath().endsWith("/DownloadedVideo/v3.mp4"));
        assertTrue(counted(2, R.id.share_count, n));
        row(2, R.id.wpDownload).performClick();
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        // The second share button targets a single package directly, with the same file URI.
        assertEquals("com.whatsapp", next[0].getPackage());
        assertEquals(file, next[0].getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedCounterRequestsLeaveTheCounts() throws Exception {
        ArrayList<VideoItem> list = feed();
        list.get(0).id = 999; // a video the server does not know
        open(list, 0);
        String downloads = text(0, R.id.download_count), shares = text(0, R.id.share_count);
        row(0, R.id.download).performClick();
        row(0, R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the share count is sent then
        // Gives the failing counter replies time to come back; the labels must keep their old
        // values.
        idle(1000);
        assertEquals(downloads, text(0, R.id.download_count));
        assertEquals(shares, text(0, R.id.share_count));
    }

    @Test
    public void failedDownloadLeavesNoFileSoItCanBeRetried() throws Exception {
        ArrayList<VideoItem> list = feed();
        // Points the download at a file the server does not have.
        list.get(0).videoUrl += ".missing";
        open(list, 0);
        row(0, R.id.download).performClick();
        assertTrue(Host.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast())));
        // The failed download must leave the folder empty, so the retry below is not refused as
        // already downloaded.
        assertEquals(0, new File(AppUtils.getFolderPath(a, "DownloadedVideo")).list().length);
        row(0, R.id.download).performClick();
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        // The retry ends here, not in the next test's setup.
        assertTrue(Host.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast())));
    }
}
