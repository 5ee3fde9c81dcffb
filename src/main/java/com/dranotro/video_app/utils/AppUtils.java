/*
 * Static helpers for the screens: getFolderPath and copy back the exports, saves and downloads,
 * while formatCount and cleanTitle shape text. rateApp and saveToGallery hand off to the store and
 * the media store. The ad helpers store the ads config as JSON and start the Mobile Ads SDK. The
 * two static grid fields are shared mutable state.
 */
package com.dranotro.video_app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotro.video_app.R;
import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.videostatus.model.VideoItem;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import retrofit2.Response;

/**
 * Shared helpers of the screens: folders, network, counts, titles, device id and ads.
 */
public class AppUtils {
    /**
     * Ad slots of the grids: position % nativeAfterItem == nativeInitialItem. Both are replaced by
     * the ads config; nativeAfterItem is a divisor, so it is never 0.
     */
    public static int nativeInitialItem = 2;
    public static int nativeAfterItem = 5;

    /**
     * The folder of that name under the app's external files dir, created when missing.
     */
    public static String getFolderPath(Context context, String name) {
        File folder = new File(context.getExternalFilesDir(null), name);
        // Creates any missing parent folders too; an existing folder is left as is.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and counts as offline.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 999 stays "999", 1200 gives "1.2K", 2500000 gives "2.5M"; the decimal is cut, not rounded.
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // 1200 / 100 = 12 tenths, giving "1.2K"; 999999 gives 9999 tenths, "999.9K", never
            // "1000K".
            return tenths(count / 100) + "K";
        }
        return tenths(count / 100000) + "M";
    }

    private static String tenths(int tenths) {
        // Whole values drop the decimal: 20 tenths is "2", 19 is "1.9".
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10;
    }

    /**
     * Drops a file extension: "Holi_Song.mp4" gives "Holi_Song".
     */
    public static String cleanTitle(String title) {
        int dot = title.lastIndexOf('.');
        // dot > 0 keeps a leading dot, so ".mp4" stays whole, and a name without a dot comes back
        // unchanged.
        return dot > 0 ? title.substring(0, dot) : title;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void appendResponseItems(Response<List<VideoItem>> response, List<VideoItem> items) {
        // Appends the body's items, in order, to the end of items.
        items.addAll(response.body());
    }

    /**
     * Copies the video into the public Movies folder and tells the media store about it.
     */
    public static void saveToGallery(Activity activity, String path, boolean showToast) {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The copy keeps the source file name, so saving the same file again overwrites the
        // earlier copy in Movies.
        File target = new File(movies, new File(path).getName());
        String message;
        try {
            movies.mkdirs();
            copy(new FileInputStream(path), new FileOutputStream(target));
            // The scan makes the new file visible to gallery apps; a null callback means no
            // completion notice.
            MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, null, null);
            message = "Video saved to gallery";
        } catch (IOException e) {
            message = "Unable to save the video";
        }
        // The message is chosen either way; showToast only decides whether it is displayed.
        if (showToast) {
            showToast(activity, message);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Reads up to 8 KiB at a time until read reports end of stream with -1, writing only
            // the bytes read.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when reading or writing throws, so callers hand over
            // ownership of them.
            in.close();
            out.close();
        }
    }

    /**
     * Full-screen window; call before setContentView.
     */
    public static void prepareActivity(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void initAds(Context context) {
        MobileAds.initialize(context);
    }

    public static void storeAdsModel(Activity activity, AdsModel adsModel) {
        // The whole AdsModel is kept as one Gson JSON string under "ads_model" in the private
        // "ads" preferences.
        activity.getSharedPreferences("ads", Context.MODE_PRIVATE).edit()
                .putString("ads_model", new Gson().toJson(adsModel)).apply();
    }

    public static void applyAdsConfig(Activity activity, AdsModel adsModel) {
        storeAdsModel(activity, adsModel);
        initAds(activity);
    }

    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        // The headline view is registered before setNativeAd so the ad view has its asset when the
        // ad is attached.
        adView.setHeadlineView(headline);
        adView.setNativeAd(nativeAd);
    }

    public static void showInterstitialAd(Activity activity, InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
