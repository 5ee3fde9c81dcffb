/*
 * Binds a list of VideoItem objects to full-size rows inflated from item_home1, one row per item
 * with no extra rows. Each row shows the like, download and share counts as formatted by
 * AppUtils.formatCount and the item's liked state. All taps on the row, its buttons and its like
 * toggle go through bindActions to the single HomeItemClickListener. That listener receives the
 * position, the item and the tapped view, so it must tell the actions apart by the view.
 */
package com.dranotro.video_app.videostatus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.R;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.utils.VideoDownloader;
import com.dranotro.video_app.videostatus.model.VideoItem;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

public class HomeVideoAdapter extends RecyclerView.Adapter<HomeVideoAdapter.HomeViewHolder> {

    private final Activity activity;
    /**
     * This is the caller's list itself, kept by reference, so changes the caller makes show up
     * once the adapter is notified.
     */
    private final ArrayList<VideoItem> videos;
    private final HomeItemClickListener listener;


    public HomeVideoAdapter(Activity activity, ArrayList<VideoItem> videos, HomeItemClickListener listener) {
        this.activity = activity;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public HomeVideoAdapter.HomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the layout's own root params are not applied. The next
        // line sets MATCH_PARENT in both directions so each row fills the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home1, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeViewHolder holder, int position) {

        // Rows map one to one onto videos, so the position is the list index.
        VideoItem item = videos.get(position);

        holder.likesCount.setText(AppUtils.formatCount(item.getLikeCount()));
        holder.downloadCount.setText(AppUtils.formatCount(item.getDownloadCount()));
        holder.shareCount.setText(AppUtils.formatCount(item.getShareCount()));
        // A view keeps only one click listener, so bindActions later replaces this one with the
        // HomeItemClickListener callback. The download through handleAction stays in place only if
        // an exception stops binding before that.
        holder.whatsappButton.setOnClickListener(view -> handleAction(item, view));
        try {
            // Holders are reused across items, so the like state is set from item.liked on every
            // bind rather than once per holder.
            holder.likeButton.setLiked(item.liked);
            holder.bindActions(position, item, listener);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void handleAction(VideoItem item, View view) {
        // The VideoDownloader constructor call is the whole action, and no reference to the
        // instance is kept.
        new VideoDownloader(activity, item.downloadUrl, 1, 2, item.fileName);
    }

    /**
     * A single callback serves every control in a row, and the view argument is the only sign of
     * which control fired.
     */
    public interface HomeItemClickListener {
        void onItemClick(int position, VideoItem item, View view);
    }

    public class HomeViewHolder extends RecyclerView.ViewHolder {

        ImageView shareButton, downloadButton, likeIcon, moreButton, whatsappButton;
        TextView shareCount, likesCount, downloadCount;
        LikeButton likeButton;

        public HomeViewHolder(@NonNull View view) {
            super(view);
            shareButton = view.findViewById(R.id.share);
            downloadButton = view.findViewById(R.id.download);
            likeIcon = view.findViewById(R.id.like);
            shareCount = view.findViewById(R.id.share_count);
            likesCount = view.findViewById(R.id.likes_count);
            downloadCount = view.findViewById(R.id.download_count);
            moreButton = view.findViewById(R.id.more);
            whatsappButton = view.findViewById(R.id.wpDownload);
            likeButton = view.findViewById(R.id.like_button);
        }

        /**
         * The position and item are captured when the row is bound, so every callback reports the
         * values from the most recent bind of this holder.
         */
        public void bindActions(int position, VideoItem item, HomeItemClickListener listener) {
            itemView.setOnClickListener(view -> listener.onItemClick(position, item, view));
            likeIcon.setOnClickListener(view -> listener.onItemClick(position, item, view));
            // Liking and unliking call the same callback with the LikeButton as the view, so the
            // call itself does not say which way the toggle went.
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    listener.onItemClick(position, item, likeButton);
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    listener.onItemClick(position, item, likeButton);
                }

            });
            downloadButton.setOnClickListener(view -> listener.onItemClick(position, item, view));
            shareButton.setOnClickListener(view -> listener.onItemClick(position, item, view));
            moreButton.setOnClickListener(view -> listener.onItemClick(position, item, view));
            whatsappButton.setOnClickListener(view -> listener.onItemClick(position, item, view));
        }
    }

}
