/*
 * Shows a list of online videos as thumbnail cards, mixed with native ad slots marked by null
 * entries in the list. getItemViewType maps null to type 0 (ad layout) and a video to type 1 (card
 * layout), and onCreateViewHolder and onBindViewHolder branch on the same two values. The
 * constructor starts an asynchronous request for the ad config. Ad slots bound before it returns
 * get no ad, because loadNativeAd needs a non-null config. Tapping a card stores the video in
 * SelectedVideo and opens VideoPreviewActivity when the network is available.
 */
package com.dranotro.video_app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.R;
import com.dranotro.video_app.activity.VideoPreviewActivity;
import com.dranotro.video_app.data.SelectedVideo;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.model.VideoModel;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Set by loadAds from the first entry of the response, and null until then.
     */
    private AdsModel adsModel;
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView videoThumb;
        private final TextView videoName;
        private final FrameLayout adPlaceholder;
        /**
         * The native ad this ad slot shows. Before it is replaced, it is passed to destroy().
         */
        private NativeAd nativeAd;

        public VideoViewHolder(View view) {
            super(view);
            this.videoThumb = view.findViewById(R.id.video_thumb);
            this.videoName = view.findViewById(R.id.video_name);
            this.adPlaceholder = view.findViewById(R.id.fl_adplaceholder);
        }
    }
    private final Activity activity;

    
    /**
     * May hold null entries, each one an ad slot.
     */
    ArrayList<VideoModel> videos;

    public VideoAdapter(Activity activity, ArrayList<VideoModel> arrayList) {
        this.activity = activity;
        this.videos = arrayList;
        loadAds();
    }
    
    /**
     * The whole list and the position are passed, along with the static
     * SelectedVideo.CurrentVideo. A null entry there shows the error toast instead of opening.
     */
    private void openVideo(int position, View view) {
        // The network check comes first, so with no connection nothing is stored or started.
        if (!AppUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, "Please Connect to Internet.", Toast.LENGTH_SHORT).show();
        } else if (this.videos.get(position) != null) {
            SelectedVideo.CurrentVideo = this.videos.get(position);
            // The list is passed as a Serializable extra, so its elements must be serializable.
            // The position lets the preview find the tapped video.
            this.activity.startActivity(new Intent(this.activity, VideoPreviewActivity.class).putExtra("mdata", this.videos).putExtra("position", position));
        } else {
            Toast.makeText(this.activity, "Something went wrong! please check internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing unless the config is present and getIs_ad_enabled() returns 0. The loaded ad is
     * handed to showNativeAd for this holder.
     */
    private void loadNativeAd(final VideoViewHolder videoViewHolder, final AdsModel adsModel) {
        if (adsModel != null && adsModel.getIs_ad_enabled() == 0) {
            AdLoader.Builder builder = new AdLoader.Builder(this.activity, adsModel.getAdmob_native());
            builder.forNativeAd(loadedAd -> showNativeAd(videoViewHolder, loadedAd));
            NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
            VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
            // Video ads in the slot start with sound on.
            videoOptionsBuilder.setStartMuted(false);
            optionsBuilder.setVideoOptions(videoOptionsBuilder.build());
            builder.withNativeAdOptions(optionsBuilder.build());
            builder.build().loadAd(new AdRequest.Builder().build());
        }
    }
    
    // Drops the last suffixLength characters when the title ends with a standalone "v".
    public static String trimTrailingSuffix(String input, int suffixLength) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        // For example, with suffixLength 1, "funny v" gives "funny " with the space kept. A single
        // word "v" gives "", because lastIndexOf returns -1 and the whole input becomes the last
        // word. Any other input is returned as is.
        String trimmed = input.substring(0, input.length() - suffixLength);
        String lastWord = input.substring(input.lastIndexOf(" ") + 1);
        if (lastWord.trim().toLowerCase().equals("v")) {
            return trimmed;
        }
        return input;
    }

    
    private void showNativeAd(VideoViewHolder videoViewHolder, NativeAd ad) {
        // The previous ad of a recycled holder is destroyed before it is replaced.
        if (videoViewHolder.nativeAd != null) {
            videoViewHolder.nativeAd.destroy();
        }
        videoViewHolder.nativeAd = ad;
        // Inflated with no parent, then added to the placeholder after removeAllViews, so the slot
        // shows only one ad.
        RelativeLayout relativeLayout = (RelativeLayout) this.activity.getLayoutInflater().inflate(R.layout.ad_creation, null);
        AppUtils.populateNativeAdView(ad, relativeLayout.findViewById(R.id.unified));
        videoViewHolder.adPlaceholder.removeAllViews();
        videoViewHolder.adPlaceholder.addView(relativeLayout);
    }
    
    @Override 
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        if (videoViewHolder.getItemViewType() == 0) {
            loadNativeAd(videoViewHolder, this.adsModel);
        } else if (videoViewHolder.getItemViewType() == 1) {
            // Trims, removes all digits, turns underscores into spaces and deletes every "boo"
            // substring. For example, "my_clip_01" becomes "my clip " before cleanTitle.
            String trimmedTitle = this.videos.get(position).getTitle().trim().replaceAll("[0-9]", "").replace("_", " ").replace("boo", "");

            // The result is trimmed again, then trimTrailingSuffix drops a standalone trailing
            // "v".
            String cleanTitle = AppUtils.cleanTitle(trimmedTitle).trim();
            String displayTitle = trimTrailingSuffix(cleanTitle, 1);

            videoViewHolder.videoName.setText(displayTitle);
            // A missing thumbnail URL is passed as an empty string, and the bg_card drawable shows
            // while loading.
            RequestCreator request = Picasso.get().load(this.videos.get(position).getVideoThumb() != null ? this.videos.get(position).getVideoThumb() : "");
            request.placeholder(R.drawable.bg_card);
            request.into(videoViewHolder.videoThumb);
            videoViewHolder.videoThumb.setOnClickListener(new View.OnClickListener() { 
                @Override
                public final void onClick(View view) {
                    // position is the one bound here, and it stays the same until this holder is
                    // bound again.
                    VideoAdapter.this.openVideo(position, view);
                }
            });
        }
    }
    
    @Override 
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType 0 gets the ad layout, and any other value gets the video card layout.
        return new VideoViewHolder(viewType == 0 ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_view, viewGroup, false) : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, viewGroup, false));
    }

    public void setVideos(ArrayList<VideoModel> videos) {
        // Replaces the list reference, not its contents, then redraws every row.
        this.videos = videos;
        notifyDataSetChanged();
    }

    
    @Override 
    public int getItemCount() {
        // Counts ad slots too, since they are entries in the list.
        return this.videos.size();
    }
    
    // Null entries are ad slots.
    @Override 
    public int getItemViewType(int position) {
        return this.videos.get(position) != null ? 1 : 0;
    }
    
    /**
     * Called from the constructor. The response arrives later, and rows already bound are not
     * refreshed when it does.
     */
    public void loadAds() {
        RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app").enqueue(new Callback<List<AdsModel>>() { 
            @Override 
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {
                
            }
            @Override 
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
                    return;
                }
                // Only the first entry is used. On failure or an empty list, adsModel stays null
                // and no native ads load.
                VideoAdapter.this.adsModel = response.body().get(0);
            }
        });
    }
}
