package com.dranotro.video_app.videostatus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.R;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.videostatus.model.VideoItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Grid adapter that mixes video thumbnails with native ad slots. Slot positions come from the
 * static AppUtils.nativeInitialItem and nativeAfterItem, which this adapter fills from an
 * asynchronous config request.
 */
public class AdVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    List<VideoItem> videos;
    public ItemClickListener listener;
    private AdsModel adsModel;

    public AdVideoAdapter(Activity activity, List<VideoItem> videos) {
        this.activity = activity;
        this.videos = videos;

        // Each new adapter sends its own config request. Until it answers, adsModel is null and ad
        // slots stay empty.
        Call<List<AdsModel>> call = RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app");
        call.enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // Only the first entry of the returned list is read.
                    adsModel = response.body().get(0);

                    // These are static, so they change slot positions for every adapter that reads
                    // AppUtils. The rows are laid out again with the new slots.
                    AppUtils.nativeInitialItem=adsModel.getNative_initial_item();
                    AppUtils.nativeAfterItem=adsModel.getNative_after_item();
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {

            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(int position, VideoItem item, View view);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Ad slots are rows of their own among the videos, so the row at position shows the video at
     * position less the slots before it. A slot that would come after the last video is left out.
     * Where getItemViewType finds no slot, or finds every position one, rows are videos.size().
     */
    @Override
    public int getItemCount() {
        int initial = AppUtils.nativeInitialItem, after = AppUtils.nativeAfterItem;
        if (initial < 0 || initial >= after || after < 2 || videos.size() <= initial) {
            return videos.size();
        }
        // One slot before video "initial", then one after every after - 1 videos.
        return videos.size() + (videos.size() - initial - 1) / (after - 1) + 1;
    }

    private int adSlotsBefore(int position) {
        int initial = AppUtils.nativeInitialItem, after = AppUtils.nativeAfterItem;
        if (initial < 0 || initial >= after || after < 2 || position <= initial) {
            return 0;
        }
        return (position - initial - 1) / after + 1;
    }

    // 1 marks a native ad slot, 0 a video item
    @Override
    public int getItemViewType(int position) {
        // Example: with nativeAfterItem 5 and nativeInitialItem 2, positions 2, 7 and 12 are ad
        // slots, and position 3 shows the video at index 2. If nativeInitialItem is not below
        // nativeAfterItem, no position ever becomes an ad slot.
        if (position % AppUtils.nativeAfterItem == AppUtils.nativeInitialItem) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // The index in videos, which the click hands on as the position in the full list.
            int index = position - adSlotsBefore(position);
            VideoItem item = videos.get(index);

            Glide
                    .with(activity)
                    .load(item.getImageUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.bg_card))
                    .into(videoViewHolder.thumbnail);

            videoViewHolder.itemView.setOnClickListener(view -> handleItemClick(index, item, view));


        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // adsModel is read at bind time. A slot bound before the config arrives stays empty
            // until it is bound again.
            loadAd(adViewHolder,adsModel);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.ad_view, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_video_list, parent, false);
            return new VideoViewHolder(view);
        }
    }

    private void handleItemClick(int position, VideoItem item, View view) {
        listener.onItemClick(position, item, view);
    }

    private void loadAd(AdViewHolder holder, AdsModel adsModel) {

        // Ads load only when getIs_ad_enabled() returns 0.
        if (adsModel!=null && adsModel.getIs_ad_enabled() == 0) {
            AdLoader.Builder builder = new AdLoader.Builder(this.activity, adsModel.getAdmob_native());
            // Every bind of an ad slot starts a fresh load. The result goes to the holder captured
            // here, which may have been rebound to another position by the time it arrives.
            builder.forNativeAd(ad -> showNativeAd(holder,ad));

            // Setup NativeAdOptions
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(false)
                            .build())
                    .build();
            builder.withNativeAdOptions(adOptions);

            builder.build().loadAd(new AdRequest.Builder().build());
        }
    }

    private void showNativeAd(AdViewHolder holder, NativeAd ad) {
        // Each slot keeps its own NativeAd. The ad this slot showed before is passed to destroy()
        // before it is replaced.
        if (holder.nativeAd != null) {
            holder.nativeAd.destroy();
        }
        holder.nativeAd = ad;

        RelativeLayout adLayout = (RelativeLayout) this.activity.getLayoutInflater().inflate(R.layout.ad_creation, null);

        NativeAdView adView = adLayout.findViewById(R.id.unified);
        AppUtils.populateNativeAdView(ad, adView);

        // Containers are recycled, so they are emptied first to avoid holding two ads.
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adLayout);
    }


    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;

        public VideoViewHolder(@NonNull View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_image);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout adContainer;
        private NativeAd nativeAd;

        public AdViewHolder(@NonNull View view) {
            super(view);
            adContainer = view.findViewById(R.id.fl_adplaceholder);
        }
    }
}
