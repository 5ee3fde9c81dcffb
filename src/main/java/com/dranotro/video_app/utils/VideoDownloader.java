/*
 * The constructor fixes the target file, shows a toast and starts a background thread at once.
 * That thread fetches the URL with OkHttp, streams the body into the file and sends only a success
 * flag to the UI thread. onDownloaded then deletes on failure, toasts, or builds a FileProvider
 * share intent, as share and target say.
 */
package com.dranotro.video_app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a video off the main thread into DownloadedVideo, then (share 1) shares it: target 1
 * through a chooser, target 2 to WhatsApp; share 0 only tells that it was saved.
 */
public class VideoDownloader {
    private final Activity activity;
    private final int share;
    private final int target;

    public VideoDownloader(Activity activity, String url, int share, int target, int id) {
        // The file name is guessed from the URL by URLUtil.guessFileName.
        this(activity, url, share, target, URLUtil.guessFileName(url, "", "video/*"));
    }

    public VideoDownloader(Activity activity, String url, int share, int target, String fileName) {
        this.activity = activity;
        this.share = share;
        this.target = target;
        File file = new File(AppUtils.getFolderPath(activity, "DownloadedVideo"), fileName);
        AppUtils.showToast(activity, "Downloading...");
        new Thread(() -> download(url, file)).start();
    }

    private void download(String url, File file) {
        boolean saved;
        // try-with-resources closes the response on every path. A non-2xx status sets saved false
        // and writes nothing, and a malformed URL rejected by Request.Builder.url lands in the
        // IllegalArgumentException branch.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            saved = response.isSuccessful();
            if (saved) {
                AppUtils.copy(response.body().byteStream(), new FileOutputStream(file));
            }
        } catch (IOException | IllegalArgumentException e) {
            saved = false;
        }
        // saved is assigned on several paths, so it is not effectively final; this copy lets the
        // lambda capture it.
        boolean done = saved;
        activity.runOnUiThread(() -> onDownloaded(done, file));
    }

    private void onDownloaded(boolean saved, File file) {
        if (!saved) {
            // Drops any partly written file so a failed download leaves nothing behind.
            file.delete();
            AppUtils.showToast(activity, "Download failed");
        } else if (share == 0) {
            AppUtils.showToast(activity, "Video Downloaded");
        } else {
            Uri uri = FileProvider.getUriForFile(activity, "com.dranotro.video_app.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*")
                    .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Only target 2 goes straight to WhatsApp; every other value, not just 1, opens the
            // chooser.
            if (target == 2) {
                intent.setPackage("com.whatsapp");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(activity, "WhatsApp is not installed");
                }
            } else {
                activity.startActivity(Intent.createChooser(intent, "Share Video..."));
            }
        }
    }
}
