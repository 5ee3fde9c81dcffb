/*
 * Lists the videos of one category, named by the "catName" extra, in a two-column staggered grid
 * fetched page by page from the status API service. onCreate wires the views and asks for page 1
 * through loadVideos, whose answer fills videoList and builds a fresh adapter. Scrolling to the
 * end raises pageNumber and calls appendVideos, which adds to the same list and hands it to the
 * existing adapter. The loading flag stops the scroll listener from asking again while a page is
 * pending, and pull-to-refresh clears the list and restarts at page 1. Tapping a video opens
 * VideoStatusListActivity with the list and the tapped position.
 */
package com.dranotro.video_app.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranotro.video_app.R;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.videostatus.adapter.AdVideoAdapter;
import com.dranotro.video_app.videostatus.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatVideoListActivity extends AppCompatActivity {
    private ImageView backButton;
    /**
     * Page sent with each request, starting at 1; the scroll listener raises it before a next-page
     * call and appendVideos lowers it again when that page fails.
     */
    int pageNumber = 1;
    /**
     * Every item loaded so far, in arrival order; each page answer is appended to it and a refresh
     * empties it.
     */
    ArrayList<VideoItem> videoList = new ArrayList<>();
    AdVideoAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    StaggeredGridLayoutManager layoutManager;
    /**
     * Figures from the latest scroll event; spanFirstPosition keeps its previous value when the
     * layout reports no first positions.
     */
    private int visibleItemCount, totalItemCount, spanFirstPosition;
    private RelativeLayout progressLayout;
    /**
     * Set when the scroll listener asks for a next page and cleared once that page's answer is
     * handled, so further scrolling cannot ask for another page meanwhile.
     */
    private boolean loading = false;
    private Activity activity;
    private TextView searchedTermView;
    String categoryName = "";

    private void initViews() {
        swipeRefresh = findViewById(R.id.swiperefresh);
        recyclerView = findViewById(R.id.recyclerview);
        progressLayout = findViewById(R.id.progressbar_rl);
        searchedTermView =  findViewById(R.id.searched_term);
        backButton = findViewById(R.id.back);

    }


    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void reloadVideos() {
        loadVideos(categoryName);
    }


    private void onRefreshRequested() {
        // Emptying the list first means the page-1 answer replaces the old items instead of being
        // appended after them.
        videoList.clear();
        // There is no adapter yet while no first page has loaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loading = false;
        pageNumber = 1;
        // Posting with a 100 ms delay runs the reload on the main thread after this listener has
        // returned.
        new Handler(getMainLooper()).postDelayed(this::reloadVideos, 100);
    }


    private void onVideoClicked(int position, VideoItem videoItem, View view) {
        Intent intent = new Intent(activity, VideoStatusListActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("mdata", videoList);
        activity.startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_video_list);
        initViews();
        activity = this;
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            categoryName = intent.getStringExtra("catName");
            searchedTermView.setText("" + categoryName);
        }


        backButton.setOnClickListener(this::onBackClicked);

        // Two columns stacked vertically; the end-of-list check below uses only the first column's
        // first visible position.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 6 children on screen, first visible position 14 and 20 items give 6 +
                // 14 = 20, not below 20, so a next page is asked for; at position 10 the sum 16 is
                // below 20 and the listener returns.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                    spanFirstPosition = firstVisibleItemPositions[0];
                }
                // Load the next page once the end of the list is on screen
                if (loading || visibleItemCount + spanFirstPosition < totalItemCount) {
                    return;
                }
                // Setting the flag before the delayed call stops scroll events during the 100 ms
                // wait from asking for the same page again.
                loading = true;
                pageNumber++;
                progressLayout.setVisibility(View.VISIBLE);
                new Handler(getMainLooper()).postDelayed(() -> {
                    appendVideos(categoryName);
                    // Progress is hidden right after the request is queued, not when its answer
                    // arrives.
                    progressLayout.setVisibility(View.GONE);
                }, 100);
            }
        });
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorAccent));
        swipeRefresh.setProgressViewOffset(false, 0, 200);
        // The spinner stays on until the first load answers or fails.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);
        loadVideos(categoryName);
    }


    /**
     * Asks for the current pageNumber; used for the first page at start and after a refresh. On
     * success the items are appended and a new adapter is built around the list, and both success
     * and failure stop the refresh spinner.
     */
    public void loadVideos(String name) {
        RetrofitClient.getStatusApiServices().getCategoriesVideos(this.pageNumber, AppUtils.getDeviceId(this.activity), "search", name).enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                Toast.makeText(CatVideoListActivity.this.activity, "No More Video Found", Toast.LENGTH_SHORT).show();
                CatVideoListActivity.this.swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AppUtils.appendResponseItems(response, CatVideoListActivity.this.videoList);
                    // Building the adapter here is what first attaches one to the grid;
                    // appendVideos uses that adapter.
                    CatVideoListActivity.this.setupAdapter();
                    CatVideoListActivity.this.swipeRefresh.setRefreshing(false);
                    CatVideoListActivity.this.loading = false;
                } else {
                    CatVideoListActivity.this.swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Fetches the page the scroll listener just chose and adds it to the list through the adapter
     * made by loadVideos.
     */
    public void appendVideos(String name) {
        // A refresh sets pageNumber back to 1, so the answer to a page asked before it is dropped.
        int requestedPage = this.pageNumber;
        RetrofitClient.getStatusApiServices().getCategoriesVideos(this.pageNumber, AppUtils.getDeviceId(this.activity), "search",name).enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                // Only the still-current page is rolled back; if a refresh reset the counter
                // meanwhile, this failure leaves it alone.
                if (requestedPage == CatVideoListActivity.this.pageNumber) {
                    CatVideoListActivity.this.pageNumber--;
                    CatVideoListActivity.this.loading = false;
                }
            }

            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if (requestedPage != CatVideoListActivity.this.pageNumber) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    AppUtils.appendResponseItems(response, CatVideoListActivity.this.videoList);
                    // The existing adapter is given the grown list, instead of a new adapter being
                    // built as loadVideos does.
                    CatVideoListActivity.this.adapter.setVideos(CatVideoListActivity.this.videoList);
                    CatVideoListActivity.this.swipeRefresh.setRefreshing(false);
                    CatVideoListActivity.this.loading = false;
                } else {
                    // A failed page clears loading too, and the next scroll asks for it again.
                    CatVideoListActivity.this.pageNumber--;
                    CatVideoListActivity.this.loading = false;
                }
            }
        });
    }

    /**
     * Builds a new adapter over videoList, attaches it to the grid and routes item taps to
     * onVideoClicked; it runs after every successful first-page answer, so each refresh replaces
     * the adapter.
     */
    public void setupAdapter() {
        this.adapter = new AdVideoAdapter(this.activity, this.videoList);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.adapter.setItemClickListener((position, videoItem, itemView) -> onVideoClicked(position, videoItem, itemView));
    }


}
