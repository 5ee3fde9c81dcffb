/*
 * Shows a horizontal strip of categories and a two-column staggered grid of status videos, both
 * fetched with Retrofit. loadVideosOrShowError loads the first page and builds a new
 * AdVideoAdapter over the shared videos list. After that, the scroll listener asks loadVideos for
 * later pages, which are appended to the same list. The fields page and loading are shared by the
 * scroll listener, onRefresh and the request callbacks, which keep them consistent with each
 * other. Tapping a category opens CatVideoListActivity, and tapping a video opens
 * VideoStatusListActivity with the whole loaded list.
 */
package com.dranotro.video_app.videostatus.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranotro.video_app.R;
import com.dranotro.video_app.adapter.CategoryAdapter;
import com.dranotro.video_app.model.CategoryImg;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.videostatus.CatVideoListActivity;
import com.dranotro.video_app.videostatus.VideoStatusListActivity;
import com.dranotro.video_app.videostatus.adapter.AdVideoAdapter;
import com.dranotro.video_app.videostatus.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoStatusFragment extends Fragment {

    private ArrayList<CategoryImg> categories;
    private CategoryAdapter adapter;
    StaggeredGridLayoutManager layoutManager;
    /**
     * The same list object is handed to every AdVideoAdapter built here, so adding to it or
     * clearing it changes what the grid shows once the adapter is notified.
     */
    ArrayList<VideoItem> videos;
    AdVideoAdapter adsAdapter;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;


    private ProgressBar mainProgressBar;

    private RecyclerView categoryRecyclerView;

    private int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * The number of the page most recently asked for, starting at 1. It goes up before a request
     * for the next page and back down when that request fails.
     */
    int page = 1;
    /**
     * True while a next-page load is pending. It stops the scroll listener from asking for more
     * pages at the same time.
     */
    private boolean loading = false;


    private Activity activity;


    private void bindViews(View view) {
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        mainProgressBar = view.findViewById(R.id.progressBarMain);
        categoryRecyclerView = view.findViewById(R.id.recyclerViewCat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_status, container, false);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fresh lists are made each time the view is created, so a recreated view does not append
        // to categories or videos from an earlier view.
        videos = new ArrayList<>();
        categories = new ArrayList<>();
        bindViews(view);
        // The first non-null host activity is kept and used for every later request, adapter and
        // intent.
        if (activity == null) activity = getActivity();

        loadCategories();
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                // A staggered grid reports one first-visible position per span, and only the first
                // span's value is used.
                int[] pastVisibleItems = layoutManager.findFirstVisibleItemPositions(null);

                // If the array is empty, firstVisibleItem keeps its value from the previous scroll
                // event.
                if (pastVisibleItems != null && pastVisibleItems.length > 0) {
                    firstVisibleItem = pastVisibleItems[0];
                }

                if (!loading) {
                    // For example, with 20 rows loaded, 6 child views laid out and the first
                    // span's first visible row at 14, 6 + 14 >= 20, so the next page is asked for.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        // Set before the 100 ms delay so scroll events in between do not advance
                        // page again. It is cleared by the loadVideos answer or by a refresh;
                        // after a failed page load the next scroll asks for that page again.
                        loading = true;
                        page++;
                        progressBar.setVisibility(View.VISIBLE);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            loadMoreVideos();
                        }, 100);
                    }
                }
            }

            // The bar is hidden right after the request is queued, so it shows only during the 100
            // ms delay.
            private void loadMoreVideos() {
                loadVideos();
                progressBar.setVisibility(View.GONE);
            }
        });


        swipeRefresh.setColorSchemeColors(
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorAccent)
        );
        // The refresh spinner is drawn moving from an offset of 0 to 200 pixels.
        swipeRefresh.setProgressViewOffset(
                false,
                0, 200);

        swipeRefresh.setOnRefreshListener(() -> onRefresh());
        // The first page is asked for as soon as the view exists, while page is still 1.
        loadVideosOrShowError();

    }

    private void onRefresh() {
        // The adapter holds this same list, so clearing it and notifying empties the grid
        // immediately. Before a first page has loaded there is no adapter yet.
        videos.clear();
        if (adsAdapter != null) {
            adsAdapter.notifyDataSetChanged();
        }
        // Both fields are reset before the delayed reload, so the reload asks for page 1 again.
        // The check on the page number in loadVideos then drops any answer to a next-page request
        // made before the refresh.
        loading = false;
        page = 1;
        new Handler(Looper.getMainLooper()).postDelayed(this::loadVideosOrShowError, 10);
        // The spinner is stopped right away, without waiting for the reload's answer.
        swipeRefresh.setRefreshing(false);
    }


    /**
     * The first-page path. On success it builds a new adapter, so each refresh replaces the grid's
     * adapter, and each new adapter fetches its ad settings again. Without a network connection it
     * shows a dialog instead of making a request.
     */
    public void loadVideosOrShowError() {
        if (AppUtils.isNetworkAvailable(activity)) {

            Call<List<VideoItem>> call = RetrofitClient.getStatusApiServices().getVideosList(page, AppUtils.getDeviceId(activity), "status",0);
            call.enqueue(new Callback<List<VideoItem>>() {
                @Override
                public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        swipeRefresh.setRefreshing(false);
                        // The shared videos list is given to AppUtils.appendResponseItems before
                        // setupAdsAdapter builds the new adapter over that same list.
                        AppUtils.appendResponseItems(response, videos);
                        setupAdsAdapter();
                        mainProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                    t.toString();
                    progressBar.setVisibility(View.INVISIBLE);
                    mainProgressBar.setVisibility(View.GONE);

                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Internet Connection Error");
            builder.setIcon(R.drawable.logo);
            // The dialog cannot be dismissed by tapping outside it, so the user has to pick one of
            // the two buttons.
            builder.setCancelable(false);
            builder.setMessage("Please turn on Internet to Enjoy " + getString(R.string.app_name));
            builder.setPositiveButton("Try Again", (dialog, which) -> onRetryClick(dialog, which));
            builder.setNegativeButton("Later", (dialog, which) -> onLaterClick(dialog, which));
            builder.create().show();
        }
    }

    /**
     * Retrying restarts the host activity by finishing it and starting it again with its own
     * intent.
     */
    private void onRetryClick(DialogInterface dialog, int which) {
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    private void onLaterClick(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * Loads the next page into the existing grid. It uses adsAdapter without checking it, so it
     * needs setupAdsAdapter to have run first.
     */
    public void loadVideos() {
        // A refresh sets page back to 1, so the answer to a page asked before it is dropped.
        int requestedPage = page;
        Call<List<VideoItem>> call = RetrofitClient.getStatusApiServices().getVideosList(page, AppUtils.getDeviceId(activity), "status",0);
        call.enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if (requestedPage != page) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    swipeRefresh.setRefreshing(false);
                    AppUtils.appendResponseItems(response, videos);
                    // setVideos is given the same list the adapter already holds, and it notifies
                    // the adapter.
                    adsAdapter.setVideos(videos);
                    adsAdapter.notifyDataSetChanged();
                    loading = false;
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    // The next scroll to the end asks for the same page again.
                    page--;
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                t.toString();
                progressBar.setVisibility(View.INVISIBLE);
                // The progress bar is hidden in every case, but page and loading are rolled back
                // only when no refresh has changed page in the meantime.
                if (requestedPage == page) {
                    page--;
                    loading = false;
                }
            }
        });
    }

    /**
     * Runs once per view creation, and onRefresh does not call it, so a pull to refresh leaves the
     * category strip as it is.
     */
    public void loadCategories() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(layoutManager);

        Call<List<CategoryImg>> call = RetrofitClient.getStatusApiServices().getCategoriesList("category");
        call.enqueue(new Callback<List<CategoryImg>>() {
            @Override
            public void onResponse(Call<List<CategoryImg>> call, Response<List<CategoryImg>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        CategoryImg categoryModel = new CategoryImg();
                        categoryModel.setCategory(response.body().get(i).getCategory());
                        // Each image path from the answer is prefixed with a fixed base address
                        // and passed through RetrofitClient.serverUrl before it is stored.
                        categoryModel.setImage_url(RetrofitClient.serverUrl("https://cdn.example/status/" + response.body().get(i).getImage_url()));
                        categories.add(categoryModel);
                    }
                    swipeRefresh.setRefreshing(false);
                    adapter = new CategoryAdapter(activity, categories);
                    categoryRecyclerView.setAdapter(adapter);
                    // The click listener is set on the adapter after the adapter is attached to
                    // the strip.
                    adapter.setItemClickListener((position, list) -> openCategory(position, list));
                }
            }

            @Override
            public void onFailure(Call<List<CategoryImg>> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * position indexes into list, the whole category list of the strip.
     */
    private void openCategory(int position, ArrayList<CategoryImg> list) {
        Intent intent = new Intent(activity, CatVideoListActivity.class);
        // Only the category name, under the key "catName", is passed to the next activity.
        intent.putExtra("catName", list.get(position).getCategory());
        startActivity(intent);
    }

    /**
     * Builds a new AdVideoAdapter on each call, over the shared videos list. The AdVideoAdapter
     * constructor starts its own request for ad settings.
     */
    public void setupAdsAdapter() {
        adsAdapter = new AdVideoAdapter(activity, videos);
        recyclerView.setAdapter(adsAdapter);
        adsAdapter.notifyDataSetChanged();
        adsAdapter.setItemClickListener((pos, item, view) -> openVideo(pos, item, view));
    }

    private void openVideo(int position, VideoItem video, View view) {
        Intent intent = new Intent(activity, VideoStatusListActivity.class);
        // The position comes from AdVideoAdapter, which passes an index into videos rather than a
        // grid row, so it matches the list sent as "mdata".
        intent.putExtra("position", position);
        intent.putExtra("mdata", videos);
        activity.startActivity(intent);
    }
}
