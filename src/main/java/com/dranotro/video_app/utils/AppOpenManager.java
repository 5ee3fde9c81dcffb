/*
 * Shows an app-open ad whenever the app process comes to the foreground. The constructor registers
 * for activity callbacks, which track the current activity, and for process lifecycle events,
 * whose ON_START runs showAdIfAvailable; it also requests ad settings that may replace the static
 * ad unit id. showAdIfAvailable shows a held ad under four hours old and otherwise calls loadAd,
 * whose callback stores the ad and its load time. Dismissing a shown ad drops it and loads the
 * next one.
 */
package com.dranotro.video_app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dranotro.video_app.MyApplication;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0;

    /**
     * Static, so every instance shares it; only the show callbacks below set it.
     */
    private static boolean isShowingAd;

    private final MyApplication application;
    /**
     * The activity an ad is shown on: set on each start and resume, and cleared when any activity
     * is destroyed.
     */
    private Activity currentActivity;

    /**
     * Initial unit id, used by loads that run before fetchAdConfig's response arrives or when that
     * response does not replace it.
     */
    private static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    public AppOpenManager(final MyApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        fetchAdConfig();
    }

    private com.google.android.gms.ads.AdRequest createAdRequest() {
        return new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    private boolean isLoadedWithin(long hours) {
        // Ages the ad from loadTime: with hours 4 the limit is 14,400,000 ms, so an ad loaded
        // three hours (10,800,000 ms) ago still counts.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * hours);
    }

    public void loadAd() {
        // Skips the request while a fresh ad is held, which also covers an ad that is on screen.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        AppOpenManager.this.appOpenAd = ad;
                        // Recorded with the ad so that the four-hour limit counts from this load.
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }
                };
        com.google.android.gms.ads.AdRequest request = createAdRequest();
        // 1 = portrait orientation
        AppOpenAd.load(application,
                adUnitId,
                request,
                1,
                this.loadCallback);
    }

    public void fetchAdConfig() {
        // Asynchronous: the package name goes out as the app query, and a failed call leaves
        // adUnitId as it is.
        RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app").enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().isEmpty()) {
                        List<AdsModel> adsModels = response.body();
                        AdsModel adsModel = adsModels.get(0);
                        // Only the first record counts, and only a 0 switch copies its admob_app
                        // into the static unit id that later loads use.
                        if (adsModel.getIs_ad_enabled() == 0) {
                            adUnitId = adsModel.getAdmob_app();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {

            }
        });
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithin(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    public void showAdIfAvailable() {
        // While an ad is showing, this falls through to loadAd, which returns at once because the
        // ad is still held and fresh.
        if (!isShowingAd && isAdAvailable()) {
            // A shown ad is spent: once it is dismissed it is dropped and the next one loads.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Set when the SDK reports the ad on screen, not when show is called.
                    isShowingAd = true;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    isShowingAd = false;
                    loadAd();
                }
            });
            appOpenAd.show(currentActivity);
        } else {
            this.loadAd();
        }
    }
}
