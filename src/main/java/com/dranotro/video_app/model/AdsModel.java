/*
 * Gson target for one ad-settings record: an integer switch, two integer counts and five ad unit
 * strings, each read from the JSON key named in its annotation. Plain getters and setters expose
 * them, and AppOpenManager reads the switch and the app unit from the first record that
 * ApiServices.getAdsData returns.
 */
package com.dranotro.video_app.model;

import com.google.gson.annotations.SerializedName;

public class AdsModel {
    /**
     * Read by AppOpenManager.fetchAdConfig: when it is 0, admob_app becomes that class's app-open
     * ad unit id, and any other value leaves the unit id as it was.
     */
    @SerializedName("ad_enabled")
    int is_ad_enabled;

    @SerializedName("native_after_item")
    int native_after_item;

    /**
     * Filled from the key native_after_initial_item, not from a key matching the field name.
     */
    @SerializedName("native_after_initial_item")
    int native_initial_item;

    @SerializedName("admob_banner")
    String admob_banner;
    @SerializedName("admob_inter")
    String admob_inter;
    @SerializedName("admob_reward")
    String admob_reward;

    @SerializedName("admob_native")
    String admob_native;

    /**
     * AppOpenManager passes this value to AppOpenAd.load once the switch above reads 0.
     */
    @SerializedName("admob_app")
    String admob_app;

    public AdsModel() {
    }

    /**
     * Stores the switch and the five admob strings; the two native counts keep their default of 0
     * until their setters run.
     */
    public AdsModel(int is_ad_enabled, String bannerPlacementId, String interPlacementId,
                    String rewardedPlacementId, String admob_banner, String admob_inter, String admob_reward, String admob_native, String admob_app, String bannerHomePlacementId,
                    String bannerCategoryPlacementId, String bannerCreationsPlacementId)
    {
        this.is_ad_enabled = is_ad_enabled;
        this.admob_banner = admob_banner;
        this.admob_inter = admob_inter;
        this.admob_reward = admob_reward;
        this.admob_native = admob_native;
        this.admob_app = admob_app;
    }

    public String getAdmob_app() {
        return admob_app;
    }

    public String getAdmob_banner() {
        return admob_banner;
    }

    public String getAdmob_inter() {
        return admob_inter;
    }

    public String getAdmob_native() {
        return admob_native;
    }

    public String getAdmob_reward() {
        return admob_reward;
    }

    public int getIs_ad_enabled() {
        return is_ad_enabled;
    }

    public int getNative_after_item() {
        return native_after_item;
    }

    public int getNative_initial_item() {
        return native_initial_item;
    }

    public void setAdmob_app(String admob_app) {
        this.admob_app = admob_app;
    }

    public void setAdmob_banner(String admob_banner) {
        this.admob_banner = admob_banner;
    }

    public void setAdmob_inter(String admob_inter) {
        this.admob_inter = admob_inter;
    }

    public void setAdmob_native(String admob_native) {
        this.admob_native = admob_native;
    }

    public void setAdmob_reward(String admob_reward) {
        this.admob_reward = admob_reward;
    }

    public void setIs_ad_enabled(int is_ad_enabled) {
        this.is_ad_enabled = is_ad_enabled;
    }

    public void setNative_after_item(int native_after_item) {
        this.native_after_item = native_after_item;
    }

    public void setNative_initial_item(int native_initial_item) {
        this.native_initial_item = native_initial_item;
    }
}
