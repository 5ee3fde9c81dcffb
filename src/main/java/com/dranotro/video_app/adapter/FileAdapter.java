/*
 * Binds a list of files into a RecyclerView, showing a Glide-loaded image for each and a play icon
 * for .mp4 files. Tapping the play icon opens the video in an external viewer through a
 * FileProvider URI. Tapping the row reports the position and file to the FileClickListener
 * supplied by the owning activity.
 */
package com.dranotro.video_app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    private final Activity activity;
    private final FileClickListener listener;
    private final ArrayList<File> files;

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ImageView playIcon;
        public FileViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.iv_image);
            this.playIcon = view.findViewById(R.id.iv_play);
        }
    }

    /**
     * Implemented by the caller to react to a row tap.
     */
    public interface FileClickListener {
        void onFileSelected(int position, File file);
    }

    public FileAdapter(Activity activity, ArrayList<File> files, FileClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.files = files;
    }

    
    private void openFile(File file, View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The viewer reads the file through the app's FileProvider, with read access granted.
        intent.setDataAndType(FileProvider.getUriForFile(this.activity, "com.dranotro.video_app.provider", file), "video/*");
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(intent);
    }

    private void onFileClick(int position, File file, View view) {
        this.listener.onFileSelected(position, file);
    }

    @Override 
    public void onBindViewHolder(FileViewHolder fileViewHolder, int position) {
        File file = this.files.get(position);
        // The check is on the path suffix, so only names ending in lowercase .mp4 get the play
        // icon.
        fileViewHolder.playIcon.setVisibility(file.getAbsolutePath().endsWith(".mp4") ? View.VISIBLE : View.GONE);
        Glide.with(this.activity).load(file.getAbsolutePath()).into(fileViewHolder.image);

        // Listeners are set again on each bind, so a recycled holder always acts on its current
        // file and position.
        fileViewHolder.playIcon.setOnClickListener(view -> openFile(file, view));

        fileViewHolder.itemView.setOnClickListener(view -> onFileClick(position, file, view));
    }

    
    @Override 
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        return new FileViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.items_whatsapp_view, viewGroup, false));
    }
    
    @Override 
    public int getItemCount() {
        // A null list is treated as empty.
        if (this.files == null) {
            return 0;
        }
        return this.files.size();
    }
}
