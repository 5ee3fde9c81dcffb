/*
 * Shows exported videos from the app's ExportedVideos folder in a two-column staggered grid, and
 * fetches an ad configuration from a remote service. onCreate binds the views, sets the activity
 * reference, starts the asynchronous ad request, then builds the grid at once. The grid therefore
 * uses whatever ad slot spacing AppUtils holds at that moment. When the ad response arrives and
 * the config's enabled flag is 0, it updates the shared AppUtils spacing values and loads an
 * interstitial ad into a field.
 */
package com.dranotro.video_app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dranotro.video_app.R;
import com.dranotro.video_app.adapter.AlbumAdapter;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumActivity extends AppCompatActivity {
    private AdsModel adsModel;
    Activity activity;
    StaggeredGridLayoutManager layoutManager;
    private ImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Reused by loadVideoPaths, which clears it on each call and returns this same list.
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * The list handed to AlbumAdapter: each video path, with null entries inserted as ad slots. It
     * is only appended to and is never cleared.
     */
    ArrayList<String> gridItems = new ArrayList<>();

    
    private void bindViews() {
        this.backButton = findViewById(R.id.back);
        this.recyclerView = findViewById(R.id.video_list);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Rebuilds videoPaths from the folder AppUtils resolves for ExportedVideos, creating the
     * folder if it is missing. It needs activity to be set first.
     */
    public ArrayList<String> loadVideoPaths() {
        this.videoPaths.clear();
        String path = new File(AppUtils.getFolderPath(this.activity, "ExportedVideos")).getPath();
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        // listFiles returns null if the folder can't be read, and then the list stays empty.
        File[] listFiles = new File(path).listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isFile()) {
                    new StringBuilder().append("File ").append(listFiles[i].getName());
                    // Only names containing .mp4 and files larger than 1024 bytes count, so empty
                    // or barely written exports are skipped. Subfolders are not searched.
                    if (listFiles[i].getName().contains(".mp4") && new File(listFiles[i].getPath()).length() > 1024) {
                        this.videoPaths.add(listFiles[i].getPath());
                    }
                } else if (listFiles[i].isDirectory()) {
                    new StringBuilder().append("Directory ").append(listFiles[i].getName());
                }
            }
        }
        return this.videoPaths;
    }

    
    /**
     * With no qualifying videos, only a toast is shown and the RecyclerView gets no adapter.
     */
    public void setupGrid() {
        this.videoPaths = loadVideoPaths();
        if (!this.videoPaths.isEmpty()) {
            // A slot goes before item i when i modulo nativeAfterItem equals nativeInitialItem,
            // except at i = 0. For example, with nativeAfterItem 4 and nativeInitialItem 2, nulls
            // go before items 2, 6 and 10. nativeAfterItem must not be 0, or the modulo throws
            // ArithmeticException.
            for (int i = 0; i < this.videoPaths.size(); i++) {
                // A null entry reserves a slot for a native ad.
                if (i % AppUtils.nativeAfterItem == AppUtils.nativeInitialItem && i != 0) {
                    this.gridItems.add(null);
                }
                this.gridItems.add(this.videoPaths.get(i));
            }
            if (this.gridItems != null && !this.gridItems.isEmpty()) {
                AlbumAdapter albumAdapter = new AlbumAdapter(this, this.gridItems);
                this.layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                this.recyclerView.setLayoutManager(this.layoutManager);
                this.recyclerView.setAdapter(albumAdapter);
                return;
            }
            return;
        }
        Toast.makeText(this, "No Any Creation Found.", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Requests the ad list for this package name asynchronously. Failures, unsuccessful responses
     * and empty bodies leave everything unchanged.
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
                // Only the first entry of the response is used.
                AlbumActivity.this.adsModel = response.body().get(0);
                // Ads are configured only when getIs_ad_enabled() returns 0. The new spacing
                // values are static, so they apply to grids built later, not to the one setupGrid
                // has already built.
                if (AlbumActivity.this.adsModel.getIs_ad_enabled() == 0) {
                    AppUtils.nativeInitialItem = AlbumActivity.this.adsModel.getNative_initial_item();
                    AppUtils.nativeAfterItem = AlbumActivity.this.adsModel.getNative_after_item();
                    AppUtils.applyAdsConfig(AlbumActivity.this.activity, AlbumActivity.this.adsModel);
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // The interstitial is loaded with the unit id from the config, and the field
                    // stays null until loading succeeds.
                    InterstitialAd.load(AlbumActivity.this.activity, AlbumActivity.this.adsModel.getAdmob_inter(), adRequest, new InterstitialAdLoadCallback() { 
                        @Override 
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AlbumActivity.this.interstitialAd = null;
                        }
                        @Override 
                        public void onAdLoaded(InterstitialAd ad) {
                            AlbumActivity.this.interstitialAd = ad;
                            AlbumActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() { 
                                @Override 
                                public void onAdDismissedFullScreenContent() {
                                }
                                @Override 
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                }
                                @Override 
                                public void onAdShowedFullScreenContent() {
                                    // Once the ad is shown, the field is cleared so the same ad
                                    // object is not kept.
                                    AlbumActivity.this.interstitialAd = null;
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private InterstitialAd interstitialAd;

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        bindViews();
        // Must run before loadAds and setupGrid, which both pass activity to AppUtils and the ad
        // loader.
        this.activity = this;
        loadAds();
        this.backButton.setOnClickListener(view -> onBackClick(view));
        setupGrid();
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
    }
}
