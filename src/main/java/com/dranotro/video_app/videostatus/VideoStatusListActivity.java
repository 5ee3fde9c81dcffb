/*
 * Shows a full-screen, vertically paged list of videos taken from the launching intent, and plays
 * one of them at a time. Scrolling works out the page index from the scroll offset, releases the
 * old player and builds a new one for that page in playVideoAt, which also wires up the gesture
 * handler for likes and pausing. Row buttons reach HomeClickListener, which toggles likes, shares
 * or downloads. Those actions run background HTTP requests whose replies write new counts into
 * videoList and refresh the adapter. Ad settings load asynchronously at start and supply the
 * interstitial shown after shares and downloads.
 */
package com.dranotro.video_app.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.dranotro.video_app.MyApplication;
import com.dranotro.video_app.R;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppSetupHelper;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.utils.VideoDownloader;
import com.dranotro.video_app.videostatus.adapter.HomeVideoAdapter;
import com.dranotro.video_app.videostatus.model.VideoItem;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;

import okhttp3.Request;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the Player.EventListener for each player it creates; of those callbacks, only
 * onPlayerStateChanged does anything.
 */
public class VideoStatusListActivity extends AppCompatActivity implements Player.EventListener {
    private RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    SimpleExoPlayer player;
    int position;
    Activity activity;
    HomeVideoAdapter adapter;
    /**
     * Replaced in onCreate by the list in the intent extra "mdata". The adapter and every counter
     * update index into it by adapter position.
     */
    ArrayList<VideoItem> videoList = new ArrayList<>();
    RelativeLayout progressLayout;
    /**
     * Index of the page whose video is playing. The value -1 matches no page, so the first
     * onScrolled call starts a player.
     */
    int currentIndex = -1;
    /**
     * Set when a scroll comes to rest with no room left to scroll down. The next onScrolled call
     * shows the end toast once and clears the flag.
     */
    boolean reachedEnd = false;
    private SimpleCache videoCache;
    private CacheDataSourceFactory cacheDataSourceFactory;
    private ImageView closeButton;
    /**
     * Only assigned at its declaration, so every new player starts playing as soon as it is ready.
     */
    private boolean playWhenReady = true;
    /**
     * Null until an ad loads, and null again after a load failure or once the ad has been shown.
     */
    private InterstitialAd interstitialAd;
    private AdsModel adsModel;

    /**
     * Must run after setContentView, because the ids are looked up in the activity_video layout.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        progressLayout = findViewById(R.id.progressbar_rl);
        closeButton = findViewById(R.id.im_close);
    }

    /**
     * The close button behaves the same as the system back key.
     */
    private void onCloseClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Draws a heart on the item's row at the touch point and fades it out; FadeOutListener then
     * removes the image. The margins shift the image up and left by 100 px, so a tap at (540, 960)
     * puts its top-left corner at (440, 860).
     */
    public void showLikeAnimation(final VideoItem item, final RelativeLayout layout, MotionEvent e) {
        int x = (int) e.getX() - 100;
        int y = (int) e.getY() - 100;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final ImageView like = new ImageView(activity);
        layoutParams.setMargins(x, y, 0, 0);
        like.setLayoutParams(layoutParams);
        // The filled heart drawable is set only for an item that is already liked; otherwise the
        // image is added with no drawable.
        if (item.liked) {
            like.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_fill));
        }
        layout.addView(like);
        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        anim.setAnimationListener(new FadeOutListener(this, layout, like));
        like.startAnimation(anim);
    }

    /**
     * Asks the server to add a download for item_id and reads the new total from the "downloads"
     * field of the first object in the JSON array reply. The request runs off the main thread, and
     * onPostExecute updates the list on the main thread.
     */
    public void incrementDownloads(final int item_id, final int pos, VideoItem item) {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            public Integer doInBackground(Integer... params) {
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                Request.Builder request_builder = new Request.Builder();
                request_builder.url(RetrofitClient.serverUrl("https://videos.example/status/addDownloads.php?id=" + item_id));
                Request request = request_builder.build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    return jsonArray.getJSONObject(0).getInt("downloads");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(Integer downloads) {
                // A failed request leaves the count as it was.
                if (downloads == null) {
                    return;
                }
                // The count goes into the entry at pos, which is then replaced by the item passed
                // in. pos must still be a valid index when the reply arrives, because get and
                // remove throw otherwise.
                videoList.get(pos).setDownloads(downloads);
                videoList.remove(pos);
                videoList.add(pos, item);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * The like request. setTrue is stored in item.liked only once the reply arrives, not when the
     * request is sent; a failed request changes nothing.
     */
    public void likeVideo(final int pos, final int item_id, final VideoItem item, final boolean setTrue) {
        new AsyncTask<String, String, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                String url = "https://videos.example/status/addLike.php?id=" + item_id + "&device-id=" + AppUtils.getDeviceId(activity);
                Request.Builder request_builder = new Request.Builder();
                request_builder.url(RetrofitClient.serverUrl(url));

                Request request = request_builder.build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    int likes = 0;
                    // Each object overwrites likes, so the last object's count wins. An empty
                    // array gives 0, and that 0 is still stored as the new count.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        likes = jsonObject.getInt("likes");
                    }
                    return likes;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Network and parse failures yield null, and the item stays as it was.
                return null;
            }

            @Override
            public void onPostExecute(Integer likes) {
                if (likes == null) {
                    // The heart goes back to the item's state.
                    adapter.notifyDataSetChanged();
                    return;
                }
                // item.liked changes between remove and add, so the re-inserted item carries the
                // new flag when the adapter rebinds.
                videoList.get(pos).setLikes(likes);
                videoList.remove(pos);
                item.liked = setTrue;
                videoList.add(pos, item);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video);
        activity = this;

        initViews();
        loadAds();

        Toast.makeText(activity, "Swipe Up for More Videos!", Toast.LENGTH_SHORT).show();
        AppSetupHelper.setup(activity);

        Intent intent = getIntent();
        if (intent != null) {
            videoList = (ArrayList<VideoItem>) intent.getSerializableExtra("mdata");
            position = intent.getIntExtra("position", 0);
        }

        closeButton.setOnClickListener(view -> onCloseClicked(view));

        linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        // Starts at the page picked on the calling screen. The adapter is attached only at the end
        // of onCreate.
        recyclerView.scrollToPosition(position);

        // Snaps each fling so that scrolling settles on one item at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom of the list, and the flag is
                // raised only when the scroll has also come to rest.
                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reachedEnd = true;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollPosition = recyclerView.computeVerticalScrollOffset();
                // Treats each row as being as tall as the RecyclerView. With a height of 1920 px,
                // an offset of 3900 gives index 2, and the index changes only once the offset
                // passes the next multiple of 1920.
                int newIndex = scrollPosition / recyclerView.getHeight();
                if (newIndex != currentIndex) {
                    currentIndex = newIndex;
                    // The old player is released before the new one is built, so only one player
                    // exists at a time.
                    releasePlayer();
                    playVideoAt(currentIndex);
                }
                linearLayoutManager.getItemCount();
                linearLayoutManager.findFirstVisibleItemPosition();

                // The toast waits for the first scroll callback after the end is reached, then the
                // flag is cleared so it shows once for each arrival at the end.
                if (reachedEnd) {
                    reachedEnd = false;
                    Toast.makeText(activity, "Videos Ended. Go Back And Scroll Down", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The adapter is set last, after the layout manager, snap helper and scroll listener are
        // in place.
        setupAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the current player when the activity is destroyed.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing in onPause and onStop and resuming in onResume ties playback to the activity
        // being in the foreground.
        if (player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null)
            player.setPlayWhenReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null)
            player.setPlayWhenReady(false);
    }

    /**
     * Follows the same flow as incrementDownloads but reads the "shares" field of the first
     * object. A null result from a network or parse failure leaves the list untouched.
     */
    public void incrementShares(final int item_id, final int pos, VideoItem item) {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            public Integer doInBackground(Integer... params) {
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                Request.Builder request_builder = new Request.Builder();
                request_builder.url(RetrofitClient.serverUrl("https://videos.example/status/addShares.php?id=" + item_id));
                Request request = request_builder.build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    return jsonArray.getJSONObject(0).getInt("shares");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(Integer shares) {
                if (shares == null) {
                    return;
                }
                videoList.get(pos).setShares(shares);
                videoList.remove(pos);
                videoList.add(pos, item);

                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    /**
     * Fetches ad settings for the app package. From the first entry of a non-empty successful
     * reply, it copies the native ad positions into AppUtils, applies the config and starts
     * loading an interstitial. A failure or an empty reply leaves interstitialAd null.
     */
    public void loadAds() {
        Call<List<AdsModel>> call = RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app");
        call.enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    adsModel = response.body().get(0);
                    // Everything below runs only when is_ad_enabled equals 0; any other value
                    // skips the native settings and the interstitial.
                    if (adsModel.getIs_ad_enabled() == 0) {
                        AppUtils.nativeInitialItem = adsModel.getNative_initial_item();
                        AppUtils.nativeAfterItem = adsModel.getNative_after_item();

                        AppUtils.applyAdsConfig(activity, adsModel);

                        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                        // The loaded ad is kept in the field, and the share and download handlers
                        // pick it up later.
                        InterstitialAd.load(activity, adsModel.getAdmob_inter(), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                VideoStatusListActivity.this.interstitialAd = interstitialAd;
                                VideoStatusListActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Drop the reference so the same ad is not shown twice
                                        VideoStatusListActivity.this.interstitialAd = null;
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onSeekProcessed() {
    }

    /**
     * Picks the request from the current flag: a liked item goes to unlikeVideo with false, an
     * unliked one to likeVideo with true. The flag changes only when the reply arrives, so a
     * second tap before then sends the same request again.
     */
    public void toggleLike(int position, int id, VideoItem item) {
        if (item.liked) {
            unlikeVideo(position, id, item, false);
        } else {
            likeVideo(position, id, item, true);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    /**
     * Detaches this activity as listener and releases the player. The field keeps pointing at the
     * released instance until playVideoAt replaces it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.removeListener(this);
            player.release();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Mirrors likeVideo against the remove-like endpoint. The last object's "likes" value becomes
     * the count, and setTrue, which is false when called from toggleLike, is stored in item.liked
     * only after the reply.
     */
    public void unlikeVideo(final int pos, final int item_id, final VideoItem item, final boolean setTrue) {
        new AsyncTask<String, String, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                String url = "https://videos.example/status/removeLike.php?id=" + item_id + "&device-id=" + AppUtils.getDeviceId(activity);
                Request.Builder request_builder = new Request.Builder();
                request_builder.url(RetrofitClient.serverUrl(url));

                Request request = request_builder.build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    int likes = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        likes = jsonObject.getInt("likes");
                    }
                    return likes;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Integer likes) {
                if (likes == null) {
                    // The heart goes back to the item's state.
                    adapter.notifyDataSetChanged();
                    return;
                }
                videoList.get(pos).setLikes(likes);
                videoList.remove(pos);
                item.liked = setTrue;
                videoList.add(pos, item);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Stable ids let the RecyclerView match rows to items across the notifyDataSetChanged calls
     * that follow each counter update. Row clicks go to HomeClickListener.
     */
    public void setupAdapter() {
        adapter = new HomeVideoAdapter(activity, videoList, new HomeClickListener());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the progress overlay while buffering and hides it once ready; idle and ended leave it
     * as it was.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressLayout.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                progressLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a new player for the page at index, feeds it the item's play URL through the shared
     * cache, sets it to loop and attaches the touch handler. The row must already be laid out,
     * because its PlayerView and main layout are found through findViewByPosition.
     */
    public void playVideoAt(int index) {
        final VideoItem item = videoList.get(index);

        player = new SimpleExoPlayer.Builder(activity).build();

        View currentView = linearLayoutManager.findViewByPosition(index);

        final PlayerView playerView = currentView.findViewById(R.id.player_view);

        videoCache = MyApplication.videoCache;
        // Reads go through the application-wide cache, and FLAG_IGNORE_CACHE_ON_ERROR bypasses the
        // cache after a cache error.
        cacheDataSourceFactory = new CacheDataSourceFactory(videoCache, new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(Util.getUserAgent(activity, "BubbleTok")), CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(item.getPlayUrl()));

        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);
        // seekTo(0, 0) starts at the beginning of the first window, and REPEAT_MODE_ALL makes the
        // single video loop.
        player.seekTo(0, 0);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);

        player.addListener(this);

        // A separate MediaPlayer is opened on videoUrl only to read the height that chooses the
        // resize mode. A height of 1080 picks zoom and 720 picks fixed width; any exception also
        // falls back to fixed width.
        MediaPlayer mp = new MediaPlayer();
        try {


            mp.setDataSource(activity, Uri.parse(item.videoUrl));
            int videoHeight = mp.getVideoHeight();
            if (videoHeight >= 900) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            }
        } catch (Exception e) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            e.printStackTrace();
        }
        // Released after the height check whether or not setDataSource succeeded.
        mp.release();

        // With resetPosition true and resetState false, prepare starts loading the source, and
        // playback begins when ready because playWhenReady was already set.
        player.prepare(mediaSource, true, false);

        RelativeLayout layout = currentView.findViewById(R.id.mainlayout);

        // The handler captures this player and index, so each page change gives its PlayerView a
        // new handler.
        playerView.setOnTouchListener(new GestureTouchListener(this, player, item, layout, index));

    }

    /**
     * Routes row button clicks by view id; both like ids toggle the like.
     */
    public class HomeClickListener implements HomeVideoAdapter.HomeItemClickListener {
        @Override
        public void onItemClick(int pos, final VideoItem item, View view) {
            switch (view.getId()) {
                case R.id.like:
                case R.id.like_button:
                    toggleLike(pos, item.id, item);
                    break;
                case R.id.share:
                    // The share counter is requested 3 seconds after the downloader is created,
                    // while the interstitial is shown right away.
                    new VideoDownloader(activity, item.videoUrl, 1, 1, item.id);
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            incrementShares(item.id, pos, item);
                        }
                    }, 3 * 1000);

                    AppUtils.showInterstitialAd(activity, interstitialAd);
                    break;
                case R.id.download:
                    String fileName = URLUtil.guessFileName(item.videoUrl, "", "video/*");
                    String filePath = AppUtils.getFolderPath(activity, "DownloadedVideo") + "/" + fileName;
                    File file = new File(filePath);
                    // If a file with the guessed name already exists, the handler returns early,
                    // with no download, no counter update and no interstitial.
                    if (file.exists()) {
                        Toast.makeText(activity, "Already Downloaded", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        new VideoDownloader(activity, item.videoUrl, 0, 0, item.id);
                        incrementDownloads(item.id, pos, item);
                    }

                    AppUtils.showInterstitialAd(activity, interstitialAd);
                    break;
                // This button starts a downloader with its own arguments, but it updates no
                // counter and shows no ad.
                case R.id.wpDownload:

                    new VideoDownloader(activity, item.videoUrl, 1, 2, item.id);

                    break;
            }
        }
    }
}
