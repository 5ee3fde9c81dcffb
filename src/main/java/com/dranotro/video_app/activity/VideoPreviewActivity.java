/*
 * Shows a looping preview of SelectedVideo.CurrentVideo and lets the user download it, share it,
 * or turn it into an editable project. The ExoPlayer instance is rebuilt in onStart and
 * onNewIntent, released in onStop, and paused or restarted as the activity pauses and resumes. To
 * create a video, the activity either opens VideoEditorActivity on an existing per-title folder,
 * or downloads the template zip through the DownloadManager built in onResume. While that runs it
 * shows the dialog made in onCreate, then unzips the archive and opens the editor. Ad settings
 * come from a Retrofit call, and interstitial and native ads load only when getIs_ad_enabled()
 * returns 0.
 */
package com.dranotro.video_app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotro.video_app.MyApplication;
import com.dranotro.video_app.R;
import com.dranotro.video_app.data.SelectedVideo;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.utils.VideoDownloader;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.VideoOptions;

import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import okhttp3.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPreviewActivity extends AppCompatActivity {
    /**
     * Bound to the same R.id.create_video view as createVideoButton; onResume re-enables its
     * clicks through setButtonClickable.
     */
    Button createVideoView;
    ImageView backButton;
    PlayerView playerView;
    LinearLayout tryAgainLayout;
    private ProgressBar playerProgress;
    private InterstitialAd interstitialAd;
    TextView tryAgainButton;
    private SimpleExoPlayer player;
    private Activity activity;
    private ImageView createVideoIcon,shareIcon,downloadIcon;
    /**
     * Set from the first element of the ads response in loadInterstitialAd; stays null if that
     * call fails or returns an empty list.
     */
    private AdsModel adsModel;
    /**
     * Created once by showDownloadDialog in onCreate, and only when a video is selected. If it
     * stays null, onResume never builds downloadManager.
     */
    Dialog downloadDialog;
    ProgressBar downloadProgress;
    /**
     * Id returned by DownloadManager.add for the current zip download; 0 until one is queued.
     */
    private int downloadId = 0;
    private DownloadManager downloadManager;
    private Button createVideoButton;
    /**
     * The native ad now shown in the download dialog, destroyed when a newer one arrives and in
     * onDestroy.
     */
    com.google.android.gms.ads.nativead.NativeAd nativeAd;

    private void onShareClicked(View view) {
        // Hands the video link and fixed flags to VideoDownloader, which does the work from its
        // constructor; no reference is kept.
        new VideoDownloader(activity, SelectedVideo.CurrentVideo.getVideo_link(),1,1,0);
    }

    private void onDownloadClicked(View view) {
        // The local name is guessed from the link, so the same link always maps to the same file
        // and a repeat tap can be caught.
        String fileName = URLUtil.guessFileName(SelectedVideo.CurrentVideo.getVideo_link(), "", "video/*");
        String download_path = AppUtils.getFolderPath(activity, "DownloadedVideo") + "/" + fileName;
        File file = new File(download_path);
        if (file.exists()) {
            Toast.makeText(activity, "Already Downloaded", Toast.LENGTH_SHORT).show();
        }
        else {
            // The interstitial is shown only when a new download starts, not when the file is
            // already present.
            AppUtils.showInterstitialAd(activity, interstitialAd);
            new VideoDownloader(activity, SelectedVideo.CurrentVideo.getVideo_link(),0,0,0);
        }
    }
    /**
     * Reached from the dialog's cancel control and from DownloadListener on failure, which passes
     * a null view; the view is never read.
     */
    private void onCancelDownloadClicked(View view) {
        if (downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        if (downloadManager != null) {
            downloadManager.cancel(this.downloadId);
        }

        // The per-title folder sits in the app data directory on API 24 and later, and in the
        // files directory below that. The same rule is used in onCreateVideoClicked, so both
        // resolve the same folder.
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            file = new File(getDataDir(), SelectedVideo.CurrentVideo.getTitle());
        } else {
            file = new File(getFilesDir(), SelectedVideo.CurrentVideo.getTitle());
        }
        // Removes the folder with any partial zip or extracted files, so the next create starts a
        // fresh download.
        deleteRecursively(file);

    }

    private void bindViews() {
        createVideoView = findViewById(R.id.create_video);
        backButton = findViewById(R.id.backbtn);
        playerView = findViewById(R.id.exo_player_video_detail);
        tryAgainLayout = findViewById(R.id.layout_try_again);
        playerProgress = findViewById(R.id.progressBar_exoplayer);
        tryAgainButton = findViewById(R.id.btn_try_again);

        // Same id as createVideoView, so both fields refer to one button.
        createVideoButton = findViewById(R.id.create_video);
        createVideoIcon = findViewById(R.id.create_video_icon);
        shareIcon = findViewById(R.id.share);
        downloadIcon = findViewById(R.id.download);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Shown after onPlayerError reports a connection failure; the spinner stays visible until
     * onPlayerStateChanged reports a state other than buffering.
     */
    private void onTryAgainClicked(View view) {
        try {
            tryAgainLayout.setVisibility(View.GONE);
            playerProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The failed player is released before a new one is built.
        player.release();
        initPlayer();
    }
    private void onCreateVideoIconClicked(View view) {
        // Forwards the icon tap to the button so both go through onCreateVideoClicked.
        createVideoButton.performClick();
    }
    private void onCreateVideoClicked(View view) {

        // Without a network the template cannot be fetched, so nothing else runs and only a toast
        // is shown.
        if (AppUtils.isNetworkAvailable(activity)) {
            File file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(getDataDir(), SelectedVideo.CurrentVideo.getTitle());
            } else {
                file = new File(getFilesDir(), SelectedVideo.CurrentVideo.getTitle());
            }
            String zipUrl = SelectedVideo.CurrentVideo.getVideo_zip();
            // Any existing folder with this title counts as ready and goes straight to the editor.
            // Otherwise the folder is created first so the download has a parent for
            // <folder>/<title>.zip.
            if (file.exists()) {
                Intent intent = new Intent(activity, VideoEditorActivity.class);
                intent.putExtra("filepath", file.getAbsolutePath());
                startActivity(intent);
            } else {
                file.mkdirs();
                downloadZip(zipUrl, file.getAbsolutePath() + "/" + SelectedVideo.CurrentVideo.getTitle() + ".zip");
            }
            // Runs after either branch, so the interstitial can appear over the editor or over the
            // download dialog.
            AppUtils.showInterstitialAd(activity, interstitialAd);
        }
        else {
            AppUtils.showToast(activity, "Please Connect to Internet.");
        }
    }
    // initialize ad loader

    public void loadNativeAd(FrameLayout frameLayout) {
        // A second request for the same ads list as loadInterstitialAd; failures are ignored and
        // leave the placeholder unchanged.
        RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app").enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // Only the first entry of the list is used.
                    AdsModel adsModel = response.body().get(0);
                    if (adsModel.getIs_ad_enabled() == 0) {
                        // Loads a native ad with the admob_native unit id from the response.
                        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(activity,
                                adsModel.getAdmob_native());
                        builder.forNativeAd(nativeAd -> {
                            // Only one native ad is held. The previous one is passed to destroy() before
                            // the field is replaced.
                            if (VideoPreviewActivity.this.nativeAd != null) {
                                VideoPreviewActivity.this.nativeAd.destroy();
                            }
                            VideoPreviewActivity.this.nativeAd = nativeAd;
                            // Assumes you have a placeholder FrameLayout in your View layout
                            // (with id fl_adplaceholder) where the ad is to be placed.
                            RelativeLayout adView = (RelativeLayout) activity.getLayoutInflater()
                                    .inflate(R.layout.ad_creation, null);

                            NativeAdView nativeAdView = adView.findViewById(R.id.unified);
                            AppUtils.populateNativeAdView(VideoPreviewActivity.this.nativeAd, nativeAdView);
                            // Clears the placeholder first so it holds one ad view at a time.
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                        });
                        // Video creatives in the native ad start with sound on.
                        com.google.android.gms.ads.nativead.NativeAdOptions.Builder nativeAdOptions = new com.google.android.gms.ads.nativead.NativeAdOptions.Builder()
                                .setVideoOptions(new VideoOptions.Builder().setStartMuted(false)
                                        .build());
                        builder.withNativeAdOptions(nativeAdOptions.build());
                        com.google.android.gms.ads.AdLoader adLoader = builder.build();
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }
            }
        });
    }

    /**
     * Pauses without releasing, so onResume can continue the same player through startPlayer.
     */
    public void pausePlayer() {
        player.setPlayWhenReady(false);

        player.getPlaybackState();
    }
    public void showDownloadDialog()
    {
        // With no selected video the dialog is never built, and downloadDialog stays null.
        if (SelectedVideo.CurrentVideo != null) {
            downloadDialog = new Dialog(this);
            // The no-title feature is requested on both the dialog and its window before
            // setContentView, which is when such requests must be made.
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.dialog_download_file);
            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog can be left only through the cancel control or by the download finishing.
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            downloadProgress = downloadDialog.findViewById(R.id.progress_download_video);
            downloadProgress.setProgress(0);
            // With the transparent background above, the layout fills the screen.
            downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            downloadDialog.findViewById(R.id.ll_cancel_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPreviewActivity.this.onCancelDownloadClicked(view);
                }
            });
            // Each call fills the dialog's ad slot through loadNativeAd; the dialog itself is
            // shown later by downloadZip.
            FrameLayout fl_adplaceholder = downloadDialog.findViewById(R.id.fl_adplaceholder);
            loadNativeAd(fl_adplaceholder);
        }
    }
    public void startPlayer() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }
    /**
     * Called from onSuccess with the zip path and the zip's parent folder. Entries resolve against
     * the parent of destinationPath. For example, a zip at <data>/T/T.zip gives destinationPath
     * <data>/T and baseDir <data>, so an entry named T/a.mp4 is written to <data>/T/a.mp4.
     */
    public void unzipVideo(File zipFile, File destinationPath) throws IOException {
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] data = new byte[8192];
            File baseDir = destinationPath.getParentFile();
            // The trailing separator keeps a sibling such as <data>X from passing the prefix test
            // meant for <data>/.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            while (true) {
                ZipEntry zipEntry = in.getNextEntry();
                if (zipEntry != null) {
                    File targetFile = new File(baseDir, zipEntry.getName());
                    // Canonical paths resolve ".." and links, so an entry such as ../x that would
                    // land outside baseDir aborts the whole extraction with an IOException.
                    if (!targetFile.getCanonicalPath().startsWith(basePath)) {
                        throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
                    }
                    File dirToEnsure = zipEntry.isDirectory() ? targetFile : targetFile.getParentFile();
                    // The folder for the entry (itself for a directory entry, its parent for a
                    // file) must exist or be creatable; otherwise extraction stops with
                    // FileNotFoundException.
                    if (dirToEnsure.isDirectory()  || dirToEnsure.mkdirs()) {
                        if (!zipEntry.isDirectory()) {
                            FileOutputStream out = new FileOutputStream(targetFile);
                            try {
                                while (true) {
                                    // read returns -1 at the end of the current entry, not of the
                                    // archive, so the copy stops per entry and getNextEntry moves
                                    // on.
                                    int s = in.read(data);
                                    if (s == -1) {
                                        break;
                                    }
                                    out.write(data, 0, s);
                                }
                            } finally {
                                out.close();
                            }
                        } else {
                            continue;
                        }
                    } else {
                        throw new FileNotFoundException("Failed to ensure directory: " + dirToEnsure.getAbsolutePath());
                    }
                } else {
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    zipFile.delete();
                    Intent intent = new Intent(this, VideoEditorActivity.class);
                    intent.putExtra("filepath", destinationPath.getAbsolutePath());
                    startActivity(intent);
                    return;
                }
            }

        }
        finally {
            in.close();
        }
    }

    public void deleteRecursively(File file) {
        if (file.isDirectory()) {
            // Children are removed first because File.delete only removes an empty directory.
            for (File child : file.listFiles())
                deleteRecursively(child);
        }
        file.delete();
    }
    /**
     * Needs downloadDialog from showDownloadDialog and downloadManager from onResume. Any
     * exception, including a null downloadManager, is printed and swallowed, which can leave the
     * dialog showing.
     */
    public void downloadZip(String url, String location) {
        try {
            if (!downloadDialog.isShowing()) {
                downloadDialog.show();
            }
            com.coolerfall.download.DownloadRequest.Builder request = new com.coolerfall.download.DownloadRequest.Builder();
            request.url(url);
            // The library retries up to 5 times, 2 seconds apart, and reports progress about once
            // a second.
            request.retryTime(5);
            request.retryInterval(2, TimeUnit.SECONDS);
            request.progressInterval(1, TimeUnit.SECONDS);
            request.priority(Priority.HIGH);
            request.destinationFilePath(location);
            request.downloadCallback(new DownloadListener());
            // Kept so that cancel and back can pass the same id to cancel().
            this.downloadId = downloadManager.add(request.build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    class DownloadListener extends com.coolerfall.download.DownloadCallback {
        DownloadListener() {}

        @Override
        public void onProgress(int id, long downloadedBytes, long totalBytes) {
            // Any progress report sets the bar to a fixed 50, whatever the byte counts; onSuccess
            // then sets 100.
            downloadProgress.setProgress(50);
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onSuccess(int id, String filePath) {
            downloadProgress.setProgress(100);
            try {
                // The downloaded zip's own folder is passed as destinationPath, so the editor
                // opens on that per-title folder.
                unzipVideo(new File(filePath), new File(filePath).getParentFile());
            } catch (IOException e) {
                e.printStackTrace();
                // As on cancel: the dialog closes and the title folder goes, so that a later
                // create downloads the template again.
                onCancelDownloadClicked(null);
            }
        }

        @Override
        public void onFailure(int id, int error, String error_message) {
            // Failure takes the same path as a user cancel: the dialog closes, the queued id is
            // cancelled and the title folder is deleted.
            onCancelDownloadClicked(null);
        }

        @Override
        public void onRetry(int id) {
        }

        @Override
        public void onStart(int id, long downloadedBytes) {
        }
    }
    @Override
    public void onBackPressed() {
        // The dialog check and cancel run after super.onBackPressed, on the same instance.
        super.onBackPressed();
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                if (downloadManager != null) {
                    downloadManager.cancel(downloadId);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, and bindViews before any listener is attached.
        setContentView(R.layout.activity_preview);
        this.activity = this;
        bindViews();
        // Starts the ad settings request early so an interstitial may be ready by the time a
        // button is tapped.
        loadInterstitialAd();
        backButton.setOnClickListener(view -> onBackClicked(view));
        // Builds the download dialog now; without it the onResume condition fails and no
        // DownloadManager exists.
        showDownloadDialog();
        tryAgainButton.setOnClickListener(view -> onTryAgainClicked(view));
        createVideoIcon.setOnClickListener(view -> onCreateVideoIconClicked(view));
        createVideoButton.setOnClickListener(view -> onCreateVideoClicked(view));
        shareIcon.setOnClickListener(view -> onShareClicked(view));
        downloadIcon.setOnClickListener(view -> onDownloadClicked(view));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadManager != null) {
            // Releases the manager's threads; a download still running is not resumed anywhere.
            downloadManager.release();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.player.release();
        // No onStart follows, so the player that onResume starts is built here.
        initPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setButtonClickable(true);
            // A new download manager is built and playback restarts only when the dialog exists and
            // is not showing. Returning while a download dialog is up keeps the current manager
            // and its downloadId. The manager it replaces is released.
            if (downloadDialog != null && !downloadDialog.isShowing()) {
                if (downloadManager != null) {
                    downloadManager.release();
                }
                DownloadManager.Builder builder = new DownloadManager.Builder();
                builder.context(this);
                // Downloads go through OkHttp with default client settings and up to three worker
                // threads.
                builder.downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()));
                builder.threadPoolSize(3);
                downloadManager = builder.build();
                // Restarts the player built in onStart, which onPause paused.
                startPlayer();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new player is built on every start, and onStop passes it to release(). onPause relies on it
        // having been set here.
        initPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.player != null) {
            this.player.release();
        }
    }
    public void setButtonClickable(boolean clickable) {
        try {
            // Any failure here, such as an unbound view, is printed and ignored so onResume
            // carries on.
            createVideoView.setClickable(clickable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadInterstitialAd() {
        // Same endpoint and package key as loadNativeAd; a network failure leaves adsModel and
        // interstitialAd null.
        RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app").enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // The model is stored even when ads are off. interstitialAd stays null until a
                    // load succeeds, is reset on load failure and again in onAdShowedFullScreenContent(), so
                    // showInterstitialAd may receive null.
                    adsModel = response.body().get(0);
                    AppUtils.storeAdsModel(activity, adsModel);
                    if (adsModel.getIs_ad_enabled() == 0) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Loads an interstitial with the admob_inter unit id; the callbacks only
                        // set or clear the shared interstitialAd field.
                        InterstitialAd.load(activity, adsModel.getAdmob_inter(), adRequest, new InterstitialAdLoadCallback() {
                            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
                                interstitialAd = null;
                            }

                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                    }

                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    }

                                    public void onAdDismissedFullScreenContent() {
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }
    public void initPlayer() {
        // A new player is built on every call, so callers release the previous one first, as
        // onTryAgainClicked and onNewIntent do.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(getApplicationContext())).setTrackSelector(new DefaultTrackSelector(this)).build();
        playerView.setPlayer(player);
        // Playback reads through MyApplication.videoCache, so data already fetched can be reused
        // by a later player without downloading it again.
        CacheDataSourceFactory dataSourceFactory = new CacheDataSourceFactory(MyApplication.videoCache, new DefaultDataSourceFactory(this, "MyVideoMakerApplication"));
        try {
            // With no selected video or an empty link, nothing is prepared and the player stays
            // idle with an empty view.
            if (SelectedVideo.CurrentVideo !=null && !TextUtils.isEmpty(SelectedVideo.CurrentVideo.getVideo_link())) {
                player.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(SelectedVideo.CurrentVideo.getVideo_link())));
                player.setPlayWhenReady(true);
                // The preview loops with no end.
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                playerView.hideController();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        player.addListener(new Player.EventListener() {
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            public void onIsPlayingChanged(boolean isPlaying) {
            }

            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            public void onLoadingChanged(boolean isLoading) {
            }

            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            public void onPlayerError(ExoPlaybackException error) {
                // Only errors whose cause text contains "Unable to connect" bring up the retry
                // layout; any other error changes nothing on screen.
                if (error.getCause() != null && error.getCause().toString().contains("Unable to connect")) {
                    playerView.hideController();
                    try {
                        tryAgainLayout.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            public void onPositionDiscontinuity(int reason) {
            }

            public void onSeekProcessed() {
            }

            public void onRepeatModeChanged(int repeatMode) {
            }

            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner shows only while buffering. INVISIBLE rather than GONE keeps its
                // space in the layout.
                playerProgress.setVisibility( playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }
}
