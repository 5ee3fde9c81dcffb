/*
 * Shows a two-column staggered grid of videos for a search term taken from the launching intent,
 * falling back to "Latest". The first page comes from the category endpoint in loadCategoryVideos,
 * which builds a fresh list, adapter and layout manager. Scrolling to the end raises pageNumber
 * and calls loadSearchResults, which appends to the same shared videos list. Both loaders put a
 * null ad slot into the list at spacing set by AppUtils, and loadAds may change that spacing from
 * server data. Pull-to-refresh starts again from page 1, and back returns to MainActivity in a
 * fresh task when the screen was opened from a notification.
 */
package com.dranotro.video_app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dranotro.video_app.R;
import com.dranotro.video_app.adapter.VideoAdapter;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.model.VideoModel;
import com.dranotro.video_app.model.VideoResponce;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    private ImageView backButton;
    private TextView searchedTermView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView videoList;
    private LinearLayout noDataLayout;
    private LinearLayout progressLayout;
    private LottieAnimationView animationView;
    private StaggeredGridLayoutManager layoutManager;
    private VideoAdapter adapter;
    private Activity hostActivity;
    /**
     * Shared by both loaders and handed to the adapter; null entries mark ad slots rather than
     * videos.
     */
    private ArrayList<VideoModel> videos = new ArrayList<>();
    private String searchTerm = "Latest";
    /**
     * Page sent with each request; the scroll listener raises it, a failed request lowers it
     * again, and a refresh resets it to 1.
     */
    private int pageNumber = 1;
    /**
     * These three scroll measures are refreshed on every onScrolled call and only feed the
     * end-of-list check there.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisiblePosition;
    private boolean loadingMore = false;
    /**
     * Set from the "notify" intent extra and checked by both back paths.
     */
    boolean openedFromNotification = false;

    // Initialize all views
    private void initViews() {
        backButton = findViewById(R.id.back);
        searchedTermView = findViewById(R.id.searched_term);
        refreshLayout = findViewById(R.id.refreshLayout);
        videoList = findViewById(R.id.all_videos);
        noDataLayout = findViewById(R.id.no_data);
        progressLayout = findViewById(R.id.progreee);
        animationView = findViewById(R.id.animationView);
    }

    /**
     * The new empty list is replaced again by loadCategoryVideos once its response arrives, and
     * the spinner is hidden at once because progressLayout shows the loading state instead.
     */
    private void reloadVideos() {
        videos = new ArrayList<>();
        pageNumber = 1;
        loadingMore = false;
        loadCategoryVideos(searchTerm);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Behaves like onBackPressed; on the normal path it calls that override, which falls through
     * to the default back handling.
     */
    private void onBackClicked(View view) {
        if (openedFromNotification) {
            // NEW_TASK with CLEAR_TASK drops the existing task, so MainActivity becomes the only
            // screen left after finish().
            Intent intent = new Intent(hostActivity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    // Load videos based on the search term
    private void loadSearchResults(String search) {
        // The request body is a JSON object carrying the app's package name, the search term and
        // the current page.
        JsonObject videoParams = new JsonObject();
        videoParams.addProperty("app", "com.dranotro.video_app");
        videoParams.addProperty("search", search);
        videoParams.addProperty("page", pageNumber);
        // A refresh sets pageNumber back to 1, so the answer to a page asked before it is dropped.
        int page = pageNumber;

        try {
            Call<VideoResponce> callSearchedVideo = RetrofitClient.getApiServices().getSearchedVideo(videoParams);
            callSearchedVideo.enqueue(new Callback<VideoResponce>() {
                @Override
                public void onResponse(Call<VideoResponce> call, Response<VideoResponce> response) {
                    if (page != pageNumber) {
                        return;
                    }

                    if (response.isSuccessful() && response.body() != null) {
                        VideoResponce videoResponce = response.body();
                        noDataLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        videoList.setVisibility(View.VISIBLE);
                        // The index i restarts at 0 on every page, so ad spacing restarts per
                        // page; with nativeAfterItem 5 and nativeInitialItem 2, a null goes in
                        // before items 2 and 7.
                        for (int i = 0; i < videoResponce.getMsg().size(); i++) {
                            if (i % AppUtils.nativeAfterItem == AppUtils.nativeInitialItem) {
                                videos.add(null);
                            }
                            videos.add(videoResponce.getMsg().get(i));
                        }
                        adapter.setVideos(videos);
                        // A full notify redraws the whole grid, including items already shown.
                        adapter.notifyDataSetChanged();
                        loadingMore = false;
                    } else {
                        Toast.makeText(hostActivity, "No More videos Found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<VideoResponce> call, Throwable t) {
                    t.getMessage();
                    // The next scroll to the end asks for the same page again.
                    if (page == pageNumber) {
                        pageNumber--;
                        loadingMore = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Setup the RecyclerView
    private void setupRecycler() {
        // The scroll listener reads the layoutManager field on each call, so it follows the
        // manager that loadCategoryVideos later puts in its place.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        videoList.setLayoutManager(layoutManager);
        videoList.setHasFixedSize(true);
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                // A staggered grid reports one first position per span; with spans at [4, 5] only
                // the first, 4, is used.
                int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                    firstVisiblePosition = firstVisibleItemPositions[0];
                }
                // loadingMore keeps a scroll burst from requesting several pages at once. It is
                // cleared after a page with a successful, non-null response, a failed request or a
                // refresh.
                if (!loadingMore && visibleItemCount + firstVisiblePosition >= totalItemCount) {
                    loadingMore = true;
                    pageNumber++;
                    progressLayout.setVisibility(View.VISIBLE);
                    // The request starts after 100 ms, and progressLayout is hidden as soon as the
                    // call is queued, not when its answer comes back.
                    new Handler(getMainLooper()).postDelayed(() -> {
                        loadSearchResults(searchTerm);
                        progressLayout.setVisibility(View.GONE);
                    }, 100);

                }
            }
        });

        // When offline, only the Lottie animation is shown and nothing is loaded here; a
        // pull-to-refresh is what starts loading later.
        if (AppUtils.isNetworkAvailable(hostActivity)) {
            animationView.setVisibility(View.GONE);
            animationView.pauseAnimation();
            loadCategoryVideos(searchTerm);
        } else {
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
        }
    }

    /**
     * Used for the first page and for refreshes; it always replaces the list instead of appending
     * to it.
     */
    public void loadCategoryVideos(String search) {
        progressLayout.setVisibility(View.VISIBLE);
        JsonObject videoParams = new JsonObject();
        videoParams.addProperty("app", "com.dranotro.video_app");
        videoParams.addProperty("search", search);
        videoParams.addProperty("page", pageNumber);
        try {
            Call<VideoResponce> callCategoryVideo = RetrofitClient.getApiServices().getCatVideo(videoParams);
            callCategoryVideo.enqueue(new Callback<VideoResponce>() {
                @Override
                public void onResponse(Call<VideoResponce> call, Response<VideoResponce> response) {
                    try {
                        VideoResponce videoResponce = response.body();
                        noDataLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        videoList.setVisibility(View.VISIBLE);
                        // Any earlier pages are discarded, so after a refresh the grid holds only
                        // this response.
                        videos = new ArrayList<>();
                        for (int i = 0; i < videoResponce.getMsg().size(); i++) {
                            if (i % AppUtils.nativeAfterItem == AppUtils.nativeInitialItem) {
                                videos.add(null);
                            }
                            videos.add(videoResponce.getMsg().get(i));
                        }
                        // Each category load builds a new adapter and grid. Later pages are
                        // appended to the same videos list through adapter.setVideos.
                        adapter = new VideoAdapter(hostActivity, videos);
                        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        videoList.setLayoutManager(layoutManager);
                        videoList.setAdapter(adapter);
                    } catch (Exception e) {
                        e.getMessage();
                        // An error status or an empty body: there is nothing to list.
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<VideoResponce> call, Throwable t) {
                    t.getMessage();
                    // A failed call leaves the grid as it was and puts the no-data view over it.
                    progressLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches ad settings keyed by the app's package name; the call is asynchronous, so it is not
     * ordered against the first video load.
     */
    public void loadAds() {
        Call<List<AdsModel>> adsModelCall = RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app");
        adsModelCall.enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // Only the first entry is used; an empty list changes nothing. Ad spacing
                    // changes only when the flag is 0.
                    AdsModel adsModel = response.body().get(0);
                    if (adsModel.getIs_ad_enabled() == 0) {
                        // These values are shared across the app and only affect lists built after
                        // this response arrives.
                        AppUtils.nativeInitialItem = adsModel.getNative_initial_item();
                        AppUtils.nativeAfterItem = adsModel.getNative_after_item();
                        AppUtils.applyAdsConfig(hostActivity, adsModel);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {
                getString(R.string.error);
                t.getMessage();
            }
        });
    }

    /**
     * Also reached from the back button through onBackClicked when the screen was not opened from
     * a notification.
     */
    @Override
    public void onBackPressed() {
        if (openedFromNotification) {
            Intent intent = new Intent(hostActivity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters: the views must be found before they are used, hostActivity must be set
     * before loadAds and setupRecycler use it, and the intent must be read before setupRecycler
     * starts the first load with searchTerm.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Initialize views
        initViews();

        hostActivity = this;

        loadAds();

        // Get the search term from the intent
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            searchedTermView.setText(intent.getStringExtra("tag_search"));
            // The label shows the raw extra, while the term sent to the server is trimmed.
            searchTerm = intent.getStringExtra("tag_search").trim();
            // Defaults to false when the extra is missing, which keeps the normal back behaviour.
            openedFromNotification = intent.getBooleanExtra("notify",false);
        }

        // Set up SwipeRefreshLayout
        refreshLayout.setOnRefreshListener(this::reloadVideos);

        // Set up back button click listener
        backButton.setOnClickListener(this::onBackClicked);

        // Setup RecyclerView
        setupRecycler();
    }
}
