/*
 * Lists images and videos of one folder in a three-column grid, rebuilding the list on every
 * onResume so files added meanwhile appear. folder() and onFileSelected are the hooks a subclass
 * overrides. Here the folder is WhatsApp's statuses on external storage, and a tap copies the file
 * under its own name into savedFolder.
 */
package com.dranotro.video_app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.R;
import com.dranotro.video_app.adapter.FileAdapter;
import com.dranotro.video_app.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The statuses (images and videos) WhatsApp keeps on external storage; a tap saves one into the
 * app's saved-status folder.
 */
public class StatusFragment extends Fragment {
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_files, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // matches needs the whole name to fit and is case-sensitive, so "a.png" passes but "a.PNG"
        // and subfolders do not.
        File[] listed = folder().listFiles(file -> file.isFile() && file.getName().matches(".*\\.(jpg|jpeg|png|mp4)"));
        // A missing or unreadable folder makes listFiles return null, shown as an empty grid.
        ArrayList<File> files = listed == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(listed));
        recyclerView.setAdapter(new FileAdapter(getActivity(), files, (position, file) -> onFileSelected(file)));
    }

    File folder() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    static File savedFolder(Context context) {
        return new File(AppUtils.getFolderPath(context, "SavedStatus"));
    }

    void onFileSelected(File file) {
        try {
            // Saving a name that already exists overwrites the earlier copy.
            AppUtils.copy(new FileInputStream(file), new FileOutputStream(new File(savedFolder(getActivity()), file.getName())));
            AppUtils.showToast(getActivity(), "Status Saved");
        } catch (IOException e) {
            AppUtils.showToast(getActivity(), "Unable to save the status");
        }
    }
}
