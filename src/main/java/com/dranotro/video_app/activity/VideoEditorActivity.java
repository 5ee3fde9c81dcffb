/*
 * Reads the folder from the "filepath" extra and plays its first .mp4 in a VideoView. On export it
 * copies that file byte for byte under a fresh name, passes the copy's path on as "videourl" and
 * finishes. When no .mp4 is found, the export button is disabled and no video or click handler is
 * set.
 */
package com.dranotro.video_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotro.video_app.R;
import com.dranotro.video_app.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The plainest editor: shows the video of the unzipped template folder ("filepath") and exports it
 * as an .mp4 into ExportedVideos, then opens SaveVideoActivity with it.
 */
public class VideoEditorActivity extends AppCompatActivity {
    private File templateVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        File folder = new File(getIntent().getStringExtra("filepath"));
        ((TextView) findViewById(R.id.editor_title)).setText(folder.getName());
        File[] videos = folder.listFiles((dir, name) -> name.endsWith(".mp4"));
        // listFiles returns null when the path is missing or not a directory, which is treated
        // like an empty folder.
        if (videos == null || videos.length == 0) {
            AppUtils.showToast(this, "No video in this template");
            findViewById(R.id.export_video).setEnabled(false);
            return;
        }
        // listFiles gives no order, so with several .mp4 files the one picked is not fixed.
        templateVideo = videos[0];
        VideoView videoView = findViewById(R.id.editor_video);
        videoView.setVideoPath(templateVideo.getAbsolutePath());
        videoView.start();
        findViewById(R.id.export_video).setOnClickListener(view -> exportVideo(folder.getName()));
    }

    private void exportVideo(String title) {
        // The millisecond suffix keeps repeated exports of one template from sharing a name.
        File exported = new File(AppUtils.getFolderPath(this, "ExportedVideos"), title + "_" + System.currentTimeMillis() + ".mp4");
        try {
            AppUtils.copy(new FileInputStream(templateVideo), new FileOutputStream(exported));
        } catch (IOException e) {
            AppUtils.showToast(this, "Export failed");
            return;
        }
        startActivity(new Intent(this, SaveVideoActivity.class).putExtra("videourl", exported.getAbsolutePath()));
        finish();
    }
}
