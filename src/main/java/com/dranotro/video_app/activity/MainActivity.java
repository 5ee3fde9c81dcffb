/*
 * Builds the home screen: a drawer with links to the album, rating, sharing and the privacy page,
 * a tab pager holding one VideoStatusFragment, and a button that opens WhatsappActivity. onCreate
 * wires the views in a fixed order, asks the Play in-app update API for an immediate update, and
 * starts two Retrofit requests for the ad configuration. One request loads an interstitial ad into
 * a field and the other fills the exit dialog with a native ad. The back button never finishes the
 * activity directly; only the exit dialog's Yes button does, and onDestroy releases the update
 * listener and the last native ad.
 */
package com.dranotro.video_app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranotro.video_app.R;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.retrofit.RetrofitClient;
import com.dranotro.video_app.utils.AppSetupHelper;
import com.dranotro.video_app.utils.AppUtils;
import com.dranotro.video_app.utils.StartupHelper;
import com.dranotro.video_app.videostatus.fragment.VideoStatusFragment;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds this activity, assigned in onCreate before the first ad request so the Retrofit and ad
     * callbacks can use it as their context.
     */
    Activity activity;
    Dialog exitDialog;
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ImageView saveWhatsappButton;
    private ImageView menuButton;

    private LinearLayout myVideoNav;
    private LinearLayout shareAppLayout;
    private LinearLayout rateAppLayout;
    private LinearLayout privacyPolicyLayout;
    private AlertDialog.Builder exitDialogBuilder;

    private AppUpdateManager appUpdateManager;
    /**
     * Null until an interstitial loads, and set back to null when loading fails or once the ad has
     * been shown, so a loaded ad is handed out through this field at most once.
     */
    private InterstitialAd interstitialAd;
    /**
     * Written only by loadInterstitialAd; loadNativeAd keeps its own local copy and never updates
     * this field.
     */
    private AdsModel adsModel;
    /**
     * The most recently shown native ad, kept so the next one or onDestroy can destroy it.
     */
    private NativeAd nativeAd;

    /**
     * Forwards install progress from the update manager; it is registered in requestAppUpdate and
     * unregistered in onDestroy.
     */
    InstallStateUpdatedListener installStateListener = state -> onInstallStateUpdate(state);

    private void openRateApp(View view) {
        AppUtils.rateApp(activity);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void shareApp(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the share string with the package name appended to it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share)+getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Share App..."));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void openPrivacyPolicy(View view) {
        startActivity(new Intent("android.intent.action.VIEW").setDataAndType(Uri.parse("https://privacy.example/policy"), "text/plain"));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void restartUpdate(View view) {
        // Installs the update that has already downloaded; the update API restarts the app to
        // apply it.
        appUpdateManager.completeUpdate();
    }

    private void showUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the prompt on screen until the user presses restart or it is
        // dismissed.
        Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content), "Update almost finished!", Snackbar.LENGTH_INDEFINITE);
        mySnackbar.setAction(getString(R.string.restart), view -> restartUpdate(view));
        mySnackbar.show();
    }

    private ActionBarDrawerToggle createDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
    }

    private void setupViewPager(ViewPager v) {
        // Only the page on screen is moved to RESUMED; the adapter type is reused from
        // WhatsappActivity.
        WhatsappActivity.TabPagerAdapter adapter = new WhatsappActivity.TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(new VideoStatusFragment(), getString(R.string.fragment_video_status));
        v.setAdapter(adapter);
        // One page on each side of the current page stays built when it is off screen.
        v.setOffscreenPageLimit(1);
    }

    /**
     * Copies an asset into the cache directory under the same name, replacing any file already
     * there. Any exception ends the copy with nothing reported.
     */
    private void copyAssetToCache(String filename) {
        try {
            InputStream ins = getAssets().open(filename);
            String outdir = String.valueOf(getCacheDir());
            FileOutputStream outs = new FileOutputStream(outdir + "/" + filename);
            byte[] buffer = new byte[1024];
            // Each pass writes only the bytes actually read; a 2500-byte asset is written as 1024,
            // 1024 and 452 bytes, then read returns -1 and the streams are closed.
            while (true) {
                int len = ins.read(buffer);
                if (len != -1) {
                    outs.write(buffer, 0, len);
                } else {
                    ins.close();
                    outs.flush();
                    outs.close();
                    return;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Creates the update manager that onDestroy later uses, so onCreate must always call this
     * method.
     */
    private void requestAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                // The update flow starts only when an update is available and the immediate,
                // blocking type is allowed for it; otherwise nothing is shown.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        // 121 is the request code the update flow reports its result with.
                        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, MainActivity.this, 121);
                    } catch (IntentSender.SendIntentException e) {

                    }
                }
            }
        });
        // Registered right away, while the info request above is still pending, so download
        // progress is heard whatever the request returns.
        appUpdateManager.registerListener(installStateListener);
    }

    private void findViews() {
        drawerLayout = findViewById(R.id.drawerLayoutHome);
        saveWhatsappButton = findViewById(R.id.save_wp);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        menuButton = findViewById(R.id.menu);
        myVideoNav = findViewById(R.id.ll_my_video_nav);
        shareAppLayout = findViewById(R.id.ll_share_app);
        rateAppLayout = findViewById(R.id.ll_rate_app);
        privacyPolicyLayout = findViewById(R.id.ll_privacy_policy);
    }

    private void setupTabs() {
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void onInstallStateUpdate(InstallState state) {
        // Only the DOWNLOADED state prompts the user; other install states are ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    private void openDrawer(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void openWhatsappStatus(View view) {
        // The interstitial call comes first and WhatsappActivity starts right after it, whether or
        // not an ad was loaded.
        AppUtils.showInterstitialAd(activity, interstitialAd);
        startActivity(new Intent(getApplicationContext(), WhatsappActivity.class));
    }

    private void openAlbum(View view) {
        startActivity(new Intent(activity, AlbumActivity.class));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Fetches the ad configuration and, if ads apply, loads one native ad and puts it into the
     * given frame, replacing whatever the frame held. Failed requests leave the frame untouched.
     */
    public void loadNativeAd(FrameLayout fl) {
        RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app").enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // Only the first entry of the returned list is used; an empty or unsuccessful
                    // response loads no ad.
                    AdsModel adsModel = response.body().get(0);
                    // An ad is requested only when getIs_ad_enabled() returns 0; any other value
                    // skips loading.
                    if (adsModel.getIs_ad_enabled() == 0) {

                        AdLoader.Builder builder = new AdLoader.Builder(activity, adsModel.getAdmob_native());
                        builder.forNativeAd(nativeAd -> populateAd(fl, nativeAd));

                        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
                        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                        // Native video ads start with sound on.
                        videoOptionsBuilder.setStartMuted(false);
                        adOptionsBuilder.setVideoOptions(videoOptionsBuilder.build());
                        builder.withNativeAdOptions(adOptionsBuilder.build());

                        AdLoader adLoader = builder.build();
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }
            }

            private void populateAd(FrameLayout fl, NativeAd ad) {
                // nativeAd here is the activity field, not the ad argument. The earlier ad goes
                // through destroy() before the field is replaced, so the field holds only the latest ad.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.ad_creation, null);
                AppUtils.populateNativeAdView(nativeAd, layout.findViewById(R.id.unified));
                fl.removeAllViews();
                fl.addView(layout);
            }

            @Override
            public void onFailure(Call<List<AdsModel>> call, Throwable t) {
            }
        });
    }

    /**
     * Builds the exit dialog and starts loading its native ad, but does not show it; onBackPressed
     * shows it. Each call replaces exitDialog and exitDialogBuilder with new instances.
     */
    public void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_screen, null);
        exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setView(view);
        exitDialog = exitDialogBuilder.create();
        CardView btn_yes = view.findViewById(R.id.btn_yes);
        CardView btn_no = view.findViewById(R.id.btn_no);
        FrameLayout fl = view.findViewById(R.id.fl_adplaceholder);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes finishes the whole activity, not only the dialog.
                finish();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });

        // The ad loads into the dialog's placeholder while the dialog is still hidden, so it is
        // usually ready by the first back press.
        loadNativeAd(fl);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // A back press first closes the drawer and returns the pager to page 0 when the drawer is
        // open or tab 1 is selected; only a back press on page 0 with the drawer closed reaches
        // the exit dialog.
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || tabLayout.getSelectedTabPosition() == 1) {
            drawerLayout.closeDrawer(GravityCompat.START);
            viewPager.setCurrentItem(0);
            return;
        }
        // The dialog is built at the end of onCreate; the null check covers a back press before
        // then, and isShowing avoids showing it twice.
        if (exitDialog != null && !exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle update itself for the new configuration; drawerToggle is set in
        // onCreate.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before the ad requests below, because their callbacks pass this field to the
        // ad SDK.
        activity = this;
        loadInterstitialAd();
        findViews();
        requestAppUpdate();
        AppSetupHelper.setup(this);
        // Created here because onPostCreate and onConfigurationChanged use it without a null
        // check.
        drawerToggle = createDrawerToggle();
        menuButton.setOnClickListener(view -> openDrawer(view));
        loadInterstitialAd();
        saveWhatsappButton.setOnClickListener(view -> openWhatsappStatus(view));
        // On Android 11 (API 30) and newer the button that opens WhatsappActivity is hidden.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            saveWhatsappButton.setVisibility(View.GONE);
        }
        new StartupHelper(activity);
        StartupHelper.start();
        // Replaces the process-wide VM policy with one built with no detections enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Puts the bundled image in the cache directory before the tabs, and so the fragment, are
        // set up.
        copyAssetToCache("blankimage.jpg");
        setupTabs();
        myVideoNav.setOnClickListener(view -> openAlbum(view));
        rateAppLayout.setOnClickListener(view -> openRateApp(view));
        shareAppLayout.setOnClickListener(view -> shareApp(view));
        privacyPolicyLayout.setOnClickListener(view -> openPrivacyPolicy(view));
        // Comes last so onBackPressed has a dialog to show from the end of onCreate on.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The install listener and the last native ad would keep this activity alive.
        appUpdateManager.unregisterListener(installStateListener);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's indicator to the drawer's state after the activity has been
        // restored.
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fetches the ad configuration and, if ads apply, loads an interstitial into the
     * interstitialAd field for openWhatsappStatus to use. A failed request or failed load leaves
     * the field null.
     */
    public void loadInterstitialAd() {
        RetrofitClient.getApiServices().getAdsData("com.dranotro.video_app").enqueue(new Callback<List<AdsModel>>() {
            @Override
            public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // Only the first entry is kept, and it is kept even when its flag turns ads
                    // off.
                    adsModel = response.body().get(0);
                    if (adsModel.getIs_ad_enabled() == 0) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(activity, adsModel.getAdmob_inter(), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                // The callback is set on the ad before anything can show it.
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
                                        // Clearing the field as soon as the ad is shown stops the
                                        // same ad from being handed to showInterstitialAd again.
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
