/*
 * Launches SaveVideoActivity on a 2000-byte file under the app's ExportedVideos folder. It then
 * checks looping playback, tap-to-toggle with an overlay that hides on a timer, the rate dialog,
 * and the save and share buttons. start() writes the file on its first call and keeps the path, so
 * repeated launches within a test all point at the same video. sent clicks a share button and
 * unwraps the intent held inside the chooser that was started.
 */
package com.dranotro.video_app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.VideoView;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class SaveVideoActivityTest extends AppTest {
    /**
     * JUnit creates a new instance for each test, so path is null at the start of every test and
     * the file is written afresh.
     */
    private String path;

    private SaveVideoActivity start() throws Exception {
        if (path == null) {
            File f = new File(AppUtils.getFolderPath(RuntimeEnvironment.getApplication(), "ExportedVideos"), "v.mp4");
            // The bytes are all zero because only the length matters: it is checked later to prove
            // the file was copied in full.
            path = Files.write(f.toPath(), new byte[2000]).toString();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveVideoActivity.class).putExtra("videourl", path);
        return Robolectric.buildActivity(SaveVideoActivity.class, intent).setup().get();
    }

    private Intent sent(SaveVideoActivity a, int button) {
        a.findViewById(button).performClick();
        // The started activity is a chooser, and the share intent being checked is the one wrapped
        // in its EXTRA_INTENT.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void playsInLoopAndTapPausesOrPlays() throws Exception {
        SaveVideoActivity a = start();
        VideoView vv = a.findViewById(R.id.vv);
        View overlay = a.findViewById(R.id.playing_status);
        ImageView icon = a.findViewById(R.id.play_pause);
        assertEquals(path, shadowOf(vv).getVideoURIString());
        assertTrue(vv.isPlaying());
        assertEquals(View.GONE, overlay.getVisibility());
        // A lone ACTION_DOWN, with no ACTION_UP after it, is enough to pause playback.
        vv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(vv.isPlaying());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.drawable.ic_play_new, shadowOf(icon.getDrawable()).getCreatedFromResId());
        vv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(vv.isPlaying());
        assertEquals(R.drawable.ic_pause_new, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // After play resumes, the overlay is still visible at 1900 ms and gone by 2100 ms, which
        // pins its hide delay to that window.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, overlay.getVisibility());
        vv.stopPlayback();
        // Calling the completion listener after stopping shows that playback restarts from that
        // listener, which is how the video loops.
        shadowOf(vv).getOnCompletionListener().onCompletion(null);
        assertTrue(vv.isPlaying());
    }

    @Test
    public void rateDialogShowsUntilRated() throws Exception {
        // The dialog appears on each launch until a rating is submitted. A rating of 2 closes it
        // without opening the store, while 3 opens the store listing; after the rating of 3, the
        // third launch below shows no new dialog.
        for (int stars : new int[] {2, 3}) {
            SaveVideoActivity a = start();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof RateDialog && d.isShowing());
            ((RatingBar) d.findViewById(R.id.rate_bar)).setRating(stars);
            d.findViewById(R.id.rate_submit).performClick();
            assertFalse(d.isShowing());
            Intent store = shadowOf(a).getNextStartedActivity();
            // No activity is started for a rating of 2, so store is null and null is expected.
            assertEquals(stars == 3 ? "https://play.google.com/store/apps/details?id=com.dranotro.video_app" : null,
                    store == null ? null : store.getDataString());
        }
        Dialog last = ShadowDialog.getLatestDialog();
        start();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void savesSharesGoesHomeAndToastsWhenNotInstalled() throws Exception {
        SaveVideoActivity a = start();
        a.findViewById(R.id.whatsapp).performClick();
        assertEquals("Video saved to gallery", ShadowToast.getTextOfLatestToast());
        // WhatsApp saves first: the copy in the public Movies folder keeps the name v.mp4, and its
        // 2000-byte length proves it is complete.
        assertEquals(2000, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "v.mp4").length());
        Intent fb = sent(a, R.id.facebook);
        assertEquals("com.facebook.katana", fb.getPackage());
        // The stream is a content URI from the app's provider under external_files, not a file
        // path.
        assertEquals("content://com.dranotro.video_app.provider/external_files/ExportedVideos/v.mp4",
                fb.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("com.instagram.android", sent(a, R.id.insta).getPackage());
        // The More button leaves the package unset, so any app may take the share.
        assertNull(sent(a, R.id.more).getPackage());
        a.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // checkActivities(true) makes startActivity throw when no activity resolves, which brings
        // out the not-installed toasts below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.facebook).performClick();
        assertEquals(a.getString(R.string.install_fb), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.insta).performClick();
        assertEquals("Please Install Instagram", ShadowToast.getTextOfLatestToast());
    }
}
