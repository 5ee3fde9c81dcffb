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
import androidx.recyclerview.widget.j_2;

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
import com.google.android.exoplayer2.upstream.f0.g_2;
import com.google.android.exoplayer2.upstream.f0.u;
import com.google.android.gms.ads.a0.a;
import com.google.android.gms.ads.l_2;
import com.google.android.gms.ads.m;

import f.c.a.b.a0;
import f.c.a.b.a1;
import f.c.a.b.b1;
import f.c.a.b.m1.c0;
import f.c.a.b.m1.v;
import f.c.a.b.o0;
import f.c.a.b.o1.h_2;
import f.c.a.b.p1.k0;
import f.c.a.b.q0;
import f.c.a.b.r0;

import j.d0;
import j.e0;
import j.g0;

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
 * Vertical pager of videos. Only one player exists at a time, and it is rebuilt whenever the page
 * under the scroll offset changes. The list comes from the launching intent.
 */
public class VideoStatusListActivity extends AppCompatActivity implements r0.a {
    private RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    a1 player;
    int position;
    Activity activity;
    HomeVideoAdapter adapter;
    ArrayList<VideoItem> videoList = new ArrayList<>();
    RelativeLayout progressLayout;
    /**
     * Starts at -1 so the first scroll callback always differs from it and starts playback.
     */
    int currentIndex = -1;
    /**
     * Set when scrolling settles at the bottom. The next scroll callback shows the end toast once
     * and clears the flag.
     */
    boolean reachedEnd = false;
    private u dataSourceFactory;
    private g_2 cacheDataSourceFactory;
    private ImageView closeButton;
    private boolean playWhenReady = true;
    private a interstitialAd;
    private AdsModel adsModel;

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        progressLayout = findViewById(R.id.progressbar_rl);
        closeButton = findViewById(R.id.im_close);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    @Override
    public void B(b1 b1Var, Object obj, int i) {
        q0.k(this, b1Var, obj, i);
    }

    @Override
    public void C0(int i) {

    }

    @Override
    public void J(c0 c0Var, h_2 h_2Var) {

    }

    @Override
    public void P(boolean z) {
        q0.a(this, z);
    }

    @Override
    public void c(o0 o0Var) {

    }

    @Override
    public void f(int i) {
        q0.d(this, i);
    }

    @Override
    public void g(boolean z) {

    }

    /**
     * Adds a temporary icon 100 px up and left of the touch point and fades it out;
     * FadeOutListener removes it afterwards. A drawable is set only when the item is already
     * liked, so otherwise the icon has no image.
     */
    public void showLikeAnimation(final VideoItem item, final RelativeLayout layout, MotionEvent e) {
        int x = (int) e.getX() - 100;
        int y = (int) e.getY() - 100;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final ImageView like = new ImageView(activity);
        layoutParams.setMargins(x, y, 0, 0);
        like.setLayoutParams(layoutParams);
        if (item.liked) {
            like.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_fill));
        }
        layout.addView(like);
        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        anim.setAnimationListener(new FadeOutListener(this, layout, like));
        like.startAnimation(anim);
    }

    /**
     * Asks the server to count a download for item_id and writes the returned count back into the
     * list slot at pos. The request runs off the main thread; the list update runs on it.
     */
    public void incrementDownloads(final int item_id, final int pos, VideoItem item) {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            public Integer doInBackground(Integer... params) {
                j.c0 client = new j.c0();
                j.c0.a builder = new j.c0.a();
                List<d0> protocols = new ArrayList<>();
                protocols.add(d0.HTTP_1_1);
                protocols.add(d0.HTTP_2);
                builder.H(protocols);
                e0.a request_builder = new e0.a();
                request_builder.h("https://videos.example/status/addDownloads.php?id=" + item_id);
                e0 request = request_builder.a();
                try {
                    g0 response = client.a(request).execute();
                    // The reply is a JSON array, and only the first object's "downloads" field is
                    // read.
                    JSONArray jsonArray = new JSONArray(response.d().string());
                    return jsonArray.getJSONObject(0).getInt("downloads");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached when the request or the JSON parsing throws.
                return null;
            }

            @Override
            public void onPostExecute(Integer downloads) {
                // The count is set on the object currently at pos. Then item is put back in that
                // slot and the whole adapter is refreshed.
                videoList.get(pos).setDownloads(downloads);
                videoList.remove(pos);
                videoList.add(pos, item);
                adapter.i();
            }
        }.execute();
    }

    /**
     * The like request. setTrue is stored in item.liked only once the reply arrives, not when the
     * request is sent.
     */
    public void likeVideo(final int pos, final int item_id, final VideoItem item, final boolean setTrue) {
        new AsyncTask<String, String, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                j.c0 client = new j.c0();
                j.c0.a builder = new j.c0.a();
                List<d0> protocols = new ArrayList<>();
                protocols.add(d0.HTTP_1_1);
                protocols.add(d0.HTTP_2);
                builder.H(protocols);
                String url = "https://videos.example/status/addLike.php?id=" + item_id + "&device-id=" + AppUtils.getDeviceId(activity);
                e0.a request_builder = new e0.a();
                request_builder.h(url);

                e0 request = request_builder.a();
                try {
                    g0 response = client.a(request).execute();
                    JSONArray jsonArray = new JSONArray(response.d().string());
                    // If the array holds several objects, the last one's count wins. An empty
                    // array gives 0.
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
                // Network and parse failures also yield 0, and that 0 is written into the item.
                return 0;
            }

            @Override
            public void onPostExecute(Integer likes) {
                videoList.get(pos).setLikes(likes);
                videoList.remove(pos);
                item.liked = setTrue;
                videoList.add(pos, item);
                adapter.i();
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
        // Keeps the display on while videos play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video);
        activity = this;

        initViews();
        loadAds();

        Toast.makeText(activity, "Swipe Up for More Videos!", Toast.LENGTH_SHORT).show();
        AppSetupHelper.setup(activity);

        // The list passed in replaces the empty default. This must happen before setupAdapter so
        // the adapter receives the passed list. position defaults to 0.
        Intent intent = getIntent();
        if (intent != null) {
            videoList = (ArrayList<VideoItem>) intent.getSerializableExtra("mdata");
            position = intent.getIntExtra("position", 0);
        }

        closeButton.setOnClickListener(view -> onCloseClicked(view));

        linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.h1(position);

        new j_2().b(recyclerView);

        recyclerView.k(new RecyclerView.u() {
            @Override
            public void a(RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
                // canScrollVertically(1) is false when no content remains below.
                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reachedEnd = true;
                }

            }

            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                super.b(recyclerView, dx, dy);
                // The page index is the offset divided by the view height. For example, a height
                // of 1920 and an offset of 4000 give index 2, so the player only changes once a
                // new page boundary is crossed.
                int scrollPosition = recyclerView.computeVerticalScrollOffset();
                int newIndex = scrollPosition / recyclerView.getHeight();
                if (newIndex != currentIndex) {
                    currentIndex = newIndex;
                    // The old player is released before playVideoAt creates the next one, so two
                    // videos never play together.
                    releasePlayer();
                    playVideoAt(currentIndex);
                }
                linearLayoutManager.Y();
                linearLayoutManager.a2();

                if (reachedEnd) {
                    reachedEnd = false;
                    Toast.makeText(activity, "Videos Ended. Go Back And Scroll Down", Toast.LENGTH_SHORT).show();
                }

            }
        });

        setupAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null)
            player.x(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null)
            player.x(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null)
            player.x(false);
    }

    /**
     * Share counter. It follows the same pattern as incrementDownloads but reads "shares".
     */
    public void incrementShares(final int item_id, final int pos, VideoItem item) {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            public Integer doInBackground(Integer... params) {
                j.c0 client = new j.c0();
                j.c0.a builder = new j.c0.a();
                List<d0> protocols = new ArrayList<>();
                protocols.add(d0.HTTP_1_1);
                protocols.add(d0.HTTP_2);
                builder.H(protocols);
                e0.a request_builder = new e0.a();
                request_builder.h("https://videos.example/status/addShares.php?id=" + item_id);
                e0 request = request_builder.a();
                try {
                    g0 response = client.a(request).execute();
                    JSONArray jsonArray = new JSONArray(response.d().string());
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
                videoList.get(pos).setShares(shares);
                videoList.remove(pos);
                videoList.add(pos, item);

                adapter.i();
            }
        }.execute();
    }

    @Override
    public void q(int i) {
        q0.f(this, i);
    }

    @Override
    public void r(a0 a0Var) {

    }

    public void loadAds() {
        // The ad config is requested for this package name.
        Call<List<AdsModel>> call = RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app");
        call.enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only the first entry of the reply is used.
                    adsModel = response.body().get(0);
                    // Ad setup and interstitial loading run only when this flag equals 0.
                    if (adsModel.getIs_ad_enabled() == 0) {
                        AppUtils.nativeInitialItem = adsModel.getNative_initial_item();
                        AppUtils.nativeAfterItem = adsModel.getNative_after_item();

                        AppUtils.applyAdsConfig(activity, adsModel);

                        com.google.android.gms.ads.f_2 adRequest = new com.google.android.gms.ads.f_2.a().c();
                        a.a(activity, adsModel.getAdmob_inter(), adRequest, new com.google.android.gms.ads.a0.b() {
                            @Override
                            public void a(m adError) {
                                // When loading fails the field stays null, and that null is what
                                // showInterstitialAd later receives.
                                interstitialAd = null;
                            }

                            @Override
                            public void b(a interstitialAd) {
                                VideoStatusListActivity.this.interstitialAd = interstitialAd;
                                VideoStatusListActivity.this.interstitialAd.b(new l_2() {
                                    @Override
                                    public void b() {
                                    }

                                    @Override
                                    public void c(com.google.android.gms.ads.a adError) {
                                    }

                                    @Override
                                    public void e() {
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
    public void t() {
        q0.h(this);
    }

    /**
     * Unlikes an item that is already liked and likes one that is not.
     */
    public void toggleLike(int position, int id, VideoItem item) {
        if (item.liked) {
            unlikeVideo(position, id, item, false);
        } else {
            likeVideo(position, id, item, true);
        }
    }

    @Override
    public void v(b1 b1Var, int i) {
        q0.j(this, b1Var, i);
    }

    /**
     * The field still points at the released player afterwards, so the lifecycle null checks still
     * pass.
     */
    public void releasePlayer() {
        if (player != null) {
            player.u(this);
            player.B0();
        }
    }

    @Override
    public void w(boolean z) {
        q0.i(this, z);
    }

    public void unlikeVideo(final int pos, final int item_id, final VideoItem item, final boolean setTrue) {
        new AsyncTask<String, String, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                j.c0 client = new j.c0();
                j.c0.a builder = new j.c0.a();
                List<d0> protocols = new ArrayList<>();
                protocols.add(d0.HTTP_1_1);
                protocols.add(d0.HTTP_2);
                builder.H(protocols);
                String url = "https://videos.example/status/removeLike.php?id=" + item_id + "&device-id=" + AppUtils.getDeviceId(activity);
                e0.a request_builder = new e0.a();
                request_builder.h(url);

                e0 request = request_builder.a();
                try {
                    g0 response = client.a(request).execute();
                    JSONArray jsonArray = new JSONArray(response.d().string());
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
                return 0;
            }

            @Override
            public void onPostExecute(Integer likes) {
                videoList.get(pos).setLikes(likes);
                videoList.remove(pos);
                item.liked = setTrue;
                videoList.add(pos, item);
                adapter.i();
            }
        }.execute();
    }

    public void setupAdapter() {
        adapter = new HomeVideoAdapter(activity, videoList, new HomeClickListener());
        adapter.u(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void y(boolean z, int i) {
        // Any other state leaves the progress overlay as it is.
        switch (i) {
            case 2: // buffering
                progressLayout.setVisibility(View.VISIBLE);
                break;
            case 3: // ready
                progressLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a fresh player for the item at index and attaches it to that row's PlayerView. The
     * row must already be laid out, because its child views are looked up here.
     */
    public void playVideoAt(int index) {
        final VideoItem item = videoList.get(index);

        player = new a1.b(activity).a();

        View currentView = linearLayoutManager.C(index);

        final PlayerView playerView = currentView.findViewById(R.id.player_view);

        dataSourceFactory = MyApplication.cache;
        cacheDataSourceFactory = new g_2(dataSourceFactory, new com.google.android.exoplayer2.upstream.u(k0.U(activity, "BubbleTok")), 2);
        // Playback streams getPlayUrl() through the cache factory, while the size probe below
        // reads videoUrl.
        v mediaSource = new v.a(cacheDataSourceFactory).a(Uri.parse(item.getPlayUrl()));

        playerView.setPlayer(player);
        player.x(playWhenReady);
        player.m(0, 0);
        player.F(2);

        player.r(this);

        try {


            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(activity, Uri.parse(item.videoUrl));
            int videoHeight = mp.getVideoHeight();
            // Sources 900 px tall or more are zoomed to fill the view; shorter ones fit the width.
            if (videoHeight >= 900) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            }
        } catch (Exception e) {
            // Any exception while probing the source falls back to fitting the width.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            e.printStackTrace();
        }

        player.A0(mediaSource, true, false);

        RelativeLayout layout = currentView.findViewById(R.id.mainlayout);

        // The touch handler captures this index and item, so gesture likes always target this
        // page.
        playerView.setOnTouchListener(new GestureTouchListener(this, player, item, layout, index));

    }

    public class HomeClickListener implements HomeVideoAdapter.HomeItemClickListener {
        @Override
        public void onItemClick(int pos, final VideoItem item, View view) {
            // Both like and like_button run the same toggle.
            switch (view.getId()) {
                case R.id.like:
                case R.id.like_button:
                    toggleLike(pos, item.id, item);
                    break;
                case R.id.share:
                    new VideoDownloader(activity, item.videoUrl, 1, 1, item.id);
                    // The share count is sent 3000 ms after the share download starts. The
                    // interstitial is shown right away, without waiting.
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
                    // If a file with the guessed name already exists, the method stops here. There
                    // is no new download, no counter update and no ad.
                    if (file.exists()) {
                        Toast.makeText(activity, "Already Downloaded", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        new VideoDownloader(activity, item.videoUrl, 0, 0, item.id);
                        incrementDownloads(item.id, pos, item);
                    }

                    AppUtils.showInterstitialAd(activity, interstitialAd);
                    break;
                case R.id.wpDownload:

                    // This button starts the download with no counter update and no ad.
                    new VideoDownloader(activity, item.videoUrl, 1, 2, item.id);

                    break;
            }
        }
    }
}
