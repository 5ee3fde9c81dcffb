/*
 * Opens VideoPreviewActivity on a VideoModel placed in SelectedVideo.CurrentVideo. It checks the
 * retry after a failed stream, the download and share buttons, creating a template folder and
 * opening the editor, cancelling a download, keeping unzip inside its target, and the offline
 * toast. open sets the static field before building because the activity reads it during setup.
 * Local ServerSockets provide either a port that refuses connections or one that accepts and never
 * answers. next waits for a started activity because downloads finish off the main thread.
 */
package com.dranotro.video_app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.MyApplication;
import com.dranotro.video_app.R;
import com.dranotro.video_app.data.SelectedVideo;
import com.dranotro.video_app.model.VideoModel;
import com.dranotro.video_app.start.Host;
import com.dranotro.video_app.utils.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VideoPreviewActivityTest extends AppTest {
    /**
     * Every media URL in these tests lives under the test server's media path.
     */
    private final String base = Host.server().baseUrl() + "media/";

    private VideoPreviewActivity open(String link, String zip) {
        SelectedVideo.CurrentVideo = new Gson().fromJson("{'title':'Love Frame','video_link':'" + link + "','video_zip':'" + zip + "'}", VideoModel.class);
        return Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
    }

    private static Intent next(VideoPreviewActivity a) {
        assertTrue(Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void connectErrorShowsRetryAndTryAgainPlaysThroughTheCache() throws IOException {
        // Binding port 0 and closing the socket at once yields a free port that nothing listens
        // on, so connecting to it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        VideoPreviewActivity a = open("http://127.0.0.1:" + closed.getLocalPort() + "/v.mp4", "");
        View retry = a.findViewById(R.id.layout_try_again);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        String link = base + "videos/v1.mp4";
        // Try again reads CurrentVideo anew, so replacing it here sends the retry to a working
        // link.
        SelectedVideo.CurrentVideo = new Gson().fromJson("{'title':'Love Frame','video_link':'" + link + "'}", VideoModel.class);
        a.findViewById(R.id.btn_try_again).performClick();
        assertEquals(View.GONE, retry.getVisibility());
        // The retry must play through MyApplication.videoCache, which then holds the link as a
        // key.
        assertTrue(Host.waitFor(() -> MyApplication.videoCache.getKeys().contains(link)));
    }

    @Test
    public void downloadSavesOnceAndShareOpensChooser() {
        VideoPreviewActivity a = open(base + "videos/v2.mp4", "");
        a.findViewById(R.id.download).performClick();
        // The download is saved in the DownloadedVideo folder under the URL's last path segment.
        File saved = new File(AppUtils.getFolderPath(a, "DownloadedVideo"), "v2.mp4");
        assertTrue(Host.waitFor(() -> "Video Downloaded".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(saved.length() > 0);
        // The second click finds the existing file and only shows a toast.
        a.findViewById(R.id.download).performClick();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
    }

    @Test
    public void createVideoDownloadsUnzipsOpensEditorWhichExports() throws IOException {
        VideoPreviewActivity a = open(base + "videos/v1.mp4", base + "templates/love_frame.zip");
        a.findViewById(R.id.create_video).performClick();
        // A progress dialog stays up while the template zip downloads and unpacks.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent editor = next(a);
        // The template folder is named after the video title under the data dir, and its path
        // reaches the editor as the filepath extra.
        File folder = new File(a.getDataDir(), "Love Frame");
        assertEquals(folder.getAbsolutePath(), editor.getStringExtra("filepath"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After unzipping, the zip is deleted and a video named after the title is left in the
        // folder.
        assertFalse(new File(folder, "Love Frame.zip").exists());
        byte[] video = Files.readAllBytes(new File(folder, "Love Frame.mp4").toPath());
        // When the folder already exists, a second click starts the editor straight away with the
        // same path.
        a.findViewById(R.id.create_video).performClick();
        assertEquals(editor.getStringExtra("filepath"), shadowOf(a).getNextStartedActivity().getStringExtra("filepath"));

        // Building the editor from the captured intent shows that export copies the template video
        // byte for byte into ExportedVideos.
        VideoEditorActivity e = Robolectric.buildActivity(VideoEditorActivity.class, editor).setup().get();
        e.findViewById(R.id.export_video).performClick();
        File out = new File(shadowOf(e).getNextStartedActivity().getStringExtra("videourl"));
        assertEquals(AppUtils.getFolderPath(e, "ExportedVideos"), out.getParent());
        assertArrayEquals(video, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void cancelStopsTheDownloadAndDeletesTheFolder() throws IOException {
        // The server accepts but never replies, so the download hangs until cancel aborts it;
        // try-with-resources closes the listener.
        try (ServerSocket silent = new ServerSocket(0)) {
            VideoPreviewActivity a = open("", "http://127.0.0.1:" + silent.getLocalPort() + "/t.zip");
            a.findViewById(R.id.create_video).performClick();
            // accept blocks until the activity connects, so by this point the request has started
            // and the folder already exists.
            Socket c = silent.accept();
            // The timeout bounds the drain loop below, so a request that is never aborted fails
            // with SocketTimeoutException instead of hanging the run.
            c.setSoTimeout(5000);
            Dialog d = ShadowDialog.getLatestDialog();
            File folder = new File(a.getDataDir(), "Love Frame");
            assertTrue(folder.isDirectory());
            d.findViewById(R.id.ll_cancel_download).performClick();
            assertFalse(d.isShowing());
            assertFalse(folder.exists());
            while (c.getInputStream().read() != -1) ; // the request is aborted
        }
    }

    @Test
    public void unzipKeepsEntriesInsideTheParentOfTheTarget() throws IOException {
        VideoPreviewActivity a = open("", "");
        // "../x.mp4" resolves to T/x.mp4 and "../TX/x.mp4" to T/TX/x.mp4. Both lie outside T/T,
        // but the second path's text still begins with "T/T", so both must be refused with
        // IOException.
        File target = new File(a.getDataDir(), "T/T");
        for (String evil : new String[]{"../x.mp4", "../TX/x.mp4"}) {
            File zip = new File(a.getCacheDir(), "e.zip");
            try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
                z.putNextEntry(new ZipEntry(evil));
                z.write(1);
            }
            assertThrows(IOException.class, () -> a.unzipVideo(zip, target));
            // A refused zip is left on disk.
            assertTrue(zip.exists());
        }
        assertFalse(new File(a.getDataDir(), "x.mp4").exists());
    }

    @Test
    public void offlineCreateVideoToasts() {
        VideoPreviewActivity a = open("", "");
        // The network goes offline only after setup, so only the click sees it: it shows a toast
        // and creates no folder.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.findViewById(R.id.create_video).performClick();
        assertEquals("Please Connect to Internet.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getDataDir(), "Love Frame").exists());
    }
}
