/*
 * Writes the named files into WhatsApp/Media/.Statuses in external storage and then builds
 * WhatsappActivity. It checks the two tabs, saving a status on tap, sharing from the Saved tab,
 * which file types are listed, and playing videos. list selects a tab, idles the main looper so
 * that tab's fragment resumes and lists, and then returns the fragment's root view as the
 * RecyclerView. Tapping a Status row copies the file into the app's SavedStatus folder, and
 * tapping a Saved row shares it through the app's provider.
 */
package com.dranotro.video_app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class WhatsappActivityTest extends AppTest {
    private WhatsappActivity start(String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        for (String name : names) {
            // The folder is created only inside the loop, so start() with no names leaves it
            // missing, which is the case noStatusFolderShowsEmptyTabs needs.
            dir.mkdirs();
            // Each file holds its own name as its content, so a saved copy can be checked by
            // reading it back.
            Files.write(new File(dir, name).toPath(), name.getBytes());
        }
        return Robolectric.buildActivity(WhatsappActivity.class).setup().get();
    }

    /** Selects tab i (its fragment resumes and lists) and lays its rows out. */
    private RecyclerView list(WhatsappActivity activity, int tab) {
        activity.<TabLayout>findViewById(R.id.tabs).getTabAt(tab).select();
        shadowOf(activity.getMainLooper()).idle();
        // The fragment at index tab must belong to that tab, and its root view must be the
        // RecyclerView for the cast to hold.
        return (RecyclerView) activity.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    private View row(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void tapSavesStatusSavedTabSharesItAndBackCloses() throws Exception {
        WhatsappActivity activity = start("a.jpg");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Status", tabs.getTabAt(0).getText());
        assertEquals("Saved", tabs.getTabAt(1).getText());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());

        RecyclerView status = list(activity, 0);
        assertEquals(1, status.getAdapter().getItemCount());
        row(status, 0).performClick();
        assertEquals("Status Saved", ShadowToast.getTextOfLatestToast());
        // The copy keeps its name, under getExternalFilesDir(null)/SavedStatus.
        File saved = new File(activity.getExternalFilesDir(null), "SavedStatus/a.jpg");
        assertEquals("a.jpg", new String(Files.readAllBytes(saved.toPath())));

        RecyclerView savedList = list(activity, 1);
        assertEquals(1, savedList.getAdapter().getItemCount());
        row(savedList, 0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dranotro.video_app.provider", uri.getAuthority());

        activity.findViewById(R.id.imBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsOnlyMediaAndPlayIconOnlyForMp4OpensViewer() throws Exception {
        WhatsappActivity activity = start("a.jpg", "b.jpeg", "c.png", "d.mp4", "e.txt", "f.mp3");
        RecyclerView status = list(activity, 0);
        // Of six files, only the four with .jpg, .jpeg, .png or .mp4 extensions are listed; .txt
        // and .mp3 are left out.
        assertEquals(4, status.getAdapter().getItemCount());
        int videos = 0;
        for (int i = 0; i < 4; i++) {
            View play = row(status, i).findViewById(R.id.iv_play);
            if (play.getVisibility() == View.VISIBLE) {
                videos++;
                // Only the .mp4 row shows the play icon, and clicking it opens a viewer rather
                // than saving the file.
                play.performClick();
            }
        }
        assertEquals(1, videos);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().getPath().endsWith("d.mp4"));
        assertEquals("com.dranotro.video_app.provider", view.getData().getAuthority());
        // The read grant lets the viewer open the content URI.
        assertNotEquals(0, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // No toast means tapping play did not save anything, and the Saved tab stays empty.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void noStatusFolderShowsEmptyTabs() throws Exception {
        WhatsappActivity activity = start();
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
        assertEquals(0, list(activity, 1).getAdapter().getItemCount());
    }
}
