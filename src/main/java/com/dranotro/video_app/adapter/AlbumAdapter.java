/*
 * Holds the caller's list itself, not a copy. Each position's view type comes from whether its
 * entry is null, which picks the inflated layout, and only non-null entries get a thumbnail and a
 * tap that opens SaveVideoActivity with their path. The count includes the null slots.
 */
package com.dranotro.video_app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranotro.video_app.R;
import com.dranotro.video_app.activity.SaveVideoActivity;

import java.util.ArrayList;

/**
 * Grid of exported videos; a null entry is an ad slot (ad_view).
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final ArrayList<String> videoPaths;

    public AlbumAdapter(Activity activity, ArrayList<String> videoPaths) {
        this.activity = activity;
        this.videoPaths = videoPaths;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an ad slot, type 0 a video; onCreateViewHolder picks the layout from this.
        return videoPaths.get(position) == null ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.ad_view : R.layout.item_album;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String path = videoPaths.get(position);
        if (path == null) {
            // Ad rows keep their inflated layout untouched and get no click handler.
            return;
        }
        // Glide reads a frame of the local video file for the thumbnail, showing bg_card until it
        // loads.
        Glide.with(activity).load(path).placeholder(R.drawable.bg_card).into((ImageView) holder.itemView.findViewById(R.id.album_thumb));
        holder.itemView.setOnClickListener(view -> openVideo(path, view));
    }

    private void openVideo(String path, View view) {
        activity.startActivity(new Intent(activity, SaveVideoActivity.class).putExtra("videourl", path));
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }
}
