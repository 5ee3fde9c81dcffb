/*
 * Plays a video file whose path arrives in the "videourl" extra, looping it and toggling pause on
 * each touch with a play/pause overlay. The buttons save the file through AppUtils or send it
 * through a FileProvider URI, either to one set package or to the system chooser. An ad
 * configuration request stores native-ad settings in static AppUtils fields and loads an
 * interstitial, offered on back and on the home button. A rating dialog opens on create unless
 * RatingPrefs reports "isAppRated" as rated.
 */
package com.dranotro.video_app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.dranotro.video_app.R;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveVideoActivity extends AppCompatActivity {
    ImageView backButton;
    VideoView videoView;
    ImageView playPauseButton;
    ImageView whatsappButton;
    ImageView facebookButton;
    ImageView instaButton;
    ImageView moreButton;
    RatingPrefs ratingPrefs;
    RelativeLayout playingStatusLayout;
    private Activity activity;
    /**
     * Null until an interstitial loads, and cleared when loading fails or once the ad is shown.
     */
    private InterstitialAd interstitialAd;
    private AdsModel adsModel;

    /**
     * Stays at its initial value when the intent has no extras; if extras exist without the
     * "videourl" key, getStringExtra sets it to null.
     */
    private String videoUrl = "";

    private void shareToFacebook(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The authority must match a FileProvider declared for this app, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), "com.dranotro.video_app.provider", new File(videoUrl));
        // Grants the receiving app read access to the content URI, which it could not open
        // otherwise.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share)+getPackageName());
        // Limits delivery to one package; when no activity can be started, the catch below shows a
        // toast.
        shareIntent.setPackage("com.facebook.katana");
        try {
            startActivity(Intent.createChooser(shareIntent, "Share Video..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.install_fb, Toast.LENGTH_LONG).show();
        }
    }

    private void shareToInstagram(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), "com.dranotro.video_app.provider", new File(videoUrl));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share)+getPackageName());
        // Same intent as shareToFacebook with a different target package; its not-found toast uses
        // a literal string, not a resource.
        shareIntent.setPackage("com.instagram.android");
        try {
            startActivity(Intent.createChooser(shareIntent, "Share Video..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please Install Instagram", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the video to any app the user picks; every exception, including a bad FileProvider
     * path, is printed and the share is dropped.
     */
    private void shareVideo(View view) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), "com.dranotro.video_app.provider", new File(videoUrl));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share)+getPackageName());
            startActivity(Intent.createChooser(shareIntent, "Share Your Video!"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupVideoPlayer() {
        if (getIntent() != null) {
            try {
                // Starts playing at once and hides the overlay, so the first frame is shown
                // without the play icon.
                videoView.setVideoURI(Uri.parse(videoUrl));
                playingStatusLayout.setVisibility(View.GONE);
                videoView.requestFocus();
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Restarting in the completion listener makes the video loop forever.
        videoView.setOnCompletionListener(mp -> onVideoCompletion(mp));
        // The touch handler returns false, so touches are not consumed and still reach other
        // listeners.
        videoView.setOnTouchListener((v, event) -> onVideoTouch(v, event));
    }

    @Override
    public void onBackPressed() {
        // The interstitial is offered before super.onBackPressed() finishes the activity.
        AppUtils.showInterstitialAd(activity, interstitialAd);
        super.onBackPressed();
    }

    private void findViews() {
        backButton = findViewById(R.id.back);
        videoView = findViewById(R.id.vv);
        playPauseButton = findViewById(R.id.play_pause);
        playingStatusLayout = findViewById(R.id.playing_status);
        whatsappButton = findViewById(R.id.whatsapp);
        facebookButton = findViewById(R.id.facebook);
        instaButton = findViewById(R.id.insta);
    }

    private void onVideoCompletion(MediaPlayer mp) {
        videoView.start();
    }

    private void hidePlayingStatus() {
        playingStatusLayout.setVisibility(View.GONE);
    }

    /**
     * Pausing shows the overlay with a play icon and leaves it shown. Resuming shows a pause icon,
     * then a main-thread Handler hides the overlay 2000 ms later.
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        if (videoView.isPlaying()) {
            videoView.pause();
            playingStatusLayout.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.ic_play_new);
            return false;
        }
        playPauseButton.setImageResource(R.drawable.ic_pause_new);
        videoView.start();
        new Handler(Looper.getMainLooper()).postDelayed(() -> hidePlayingStatus(), 2000);
        return false;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void openHome(View view) {
        // MainActivity is started first and the interstitial is offered after it, with this
        // activity left in place.
        startActivity(new Intent(this, MainActivity.class));
        AppUtils.showInterstitialAd(activity, interstitialAd);
    }

    /**
     * The button found as R.id.whatsapp runs this method, which saves the file rather than sharing
     * it.
     */
    private void saveVideo(View view) {
        AppUtils.saveToGallery(activity, videoUrl, true);
    }

    public void showRateDialog() {
        RateDialog.Builder builder = new RateDialog.Builder(this);
        builder.setTitle("Like " + getString(R.string.app_name));
        builder.setColor(R.color.black);
        builder.setLink("https://play.google.com/store/apps/details?id=" + getPackageName());
        // The dialog is built with a title, colour, store link and a star count of 3, then shown
        // at once.
        builder.setStars(3);
        builder.build().show();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        findViews();
        // Set before loadAds because the ad callbacks use this field as their context.
        activity = this;
        loadAds();
        AppUtils.initAds(activity);
        ratingPrefs = new RatingPrefs(this);
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            videoUrl = intent.getStringExtra("videourl");
        }
        backButton.setOnClickListener(view -> onBackClick(view));
        CardView homeLayout = findViewById(R.id.home);
        // Checked on every create, so the dialog opens each time until RatingPrefs records the app
        // as rated.
        if (!ratingPrefs.isRated("isAppRated")) {
            showRateDialog();
        }
        homeLayout.setOnClickListener(view -> openHome(view));
        // Must run after videoUrl has been read from the intent, because it sets the video URI
        // from it.
        setupVideoPlayer();
        whatsappButton.setOnClickListener(view -> saveVideo(view));
        facebookButton.setOnClickListener(view -> shareToFacebook(view));
        instaButton.setOnClickListener(view -> shareToInstagram(view));
        // Looked up here instead of in findViews, before its listener is set.
        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(view -> shareVideo(view));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback when the screen leaves the foreground; onResume starts it again.
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts on each resume with the overlay hidden, even if the user had paused
        // before leaving.
        playingStatusLayout.setVisibility(View.GONE);
        videoView.start();
    }

    /**
     * Fetches the ad configuration and uses only the first entry. When its flag is 0, it copies
     * the native-ad item settings into static AppUtils fields, applies the whole configuration
     * through AppUtils, and loads an interstitial. Other screens can read those static fields
     * after this callback runs.
     */
    public void loadAds() {
        RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app").enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    adsModel = response.body().get(0);
                    if (adsModel.getIs_ad_enabled() == 0) {
                        AppUtils.nativeInitialItem = adsModel.getNative_initial_item();
                        AppUtils.nativeAfterItem = adsModel.getNative_after_item();
                        AppUtils.applyAdsConfig(activity,adsModel);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(activity, adsModel.getAdmob_inter(), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the field once the ad has shown means
                                        // onBackPressed and openHome can never hand the same ad
                                        // out twice.
                                        interstitialAd = null;
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {

            }
        });
    }
}
