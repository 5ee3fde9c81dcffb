/*
 * Retrofit description of the app's server calls: GET requests build query strings on default.php
 * and getAllAds.php, and POST requests send a Gson-serialized JsonObject body. RetrofitClient
 * turns it into a working client, and each path resolves against the base URL of whichever factory
 * method created that client.
 */
package com.dranotro.video_app.retrofit;

import com.dranotro.video_app.model.AdsModel;
import com.dranotro.video_app.model.CategoryImg;
import com.dranotro.video_app.model.CategoryResponse;
import com.dranotro.video_app.model.VideoResponce;
import com.dranotro.video_app.videostatus.model.VideoItem;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiServices {

    /**
     * Retrofit appends each argument as a query pair, so page 2 with lang 1 gives
     * default.php?page=2&device-id=...&type=...&lang=1, and a null String argument is left out.
     */
    @GET("default.php")
    Call<List<VideoItem>> getVideosList(
            @Query("page") int page,
            @Query("device-id") String deviceId,
            @Query("type") String type,
            @Query("lang") int lang
    );

    @GET("default.php")
    Call<List<VideoItem>> getCategoriesVideos(
            @Query("page") int page,
            @Query("device-id") String deviceId,
            @Query("type") String type,
            @Query("s") String category
    );

    @GET("default.php")
    Call<List<CategoryImg>> getCategoriesList(
            @Query("type") String type
    );

    /**
     * Answers with a JSON array, of which AppOpenManager uses only the first element.
     */
    @GET("getAllAds.php")
    Call<List<AdsModel>> getAdsData(@Query("app") String package_name);



    @Headers({"Accept: application/json",
            "Content-Type: application/json"})
    @POST("getdatacategorywise1.php")
    Call<VideoResponce> getSearchedVideo(
            @Body JsonObject jsonObject);

    /**
     * Same endpoint and headers as getSearchedVideo; only the body the caller builds differs.
     */
    @Headers({"Accept: application/json",
            "Content-Type: application/json"})
    @POST("getdatacategorywise1.php")
    Call<VideoResponce> getCatVideo(
            @Body JsonObject jsonObject);

    @Headers({"Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"})
    @POST("getallcategory.php")
    Call<CategoryResponse> getAllCategory(
            @Body JsonObject jsonObject);
}
