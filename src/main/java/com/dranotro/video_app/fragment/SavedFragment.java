/*
 * Uses the saved folder as its file source and shares a selected file with other apps through a
 * chooser.
 */
package com.dranotro.video_app.fragment;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The statuses saved by StatusFragment; a tap shares one.
 */
public class SavedFragment extends StatusFragment {
    @Override
    File folder() {
        return savedFolder(getActivity());
    }

    @Override
    void onFileSelected(File file) {
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.dranotro.video_app.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Status"));
    }
}
