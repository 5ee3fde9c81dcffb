/*
 * Gson fills it from the feed JSON: "likes", "downloads" and "shares" land in likeCount,
 * downloadCount and shareCount. The getters return those fields and the setters overwrite them.
 * id, liked, likeCount and three of the strings are also public fields. Being Serializable, it can
 * be passed in a Bundle or Intent extra.
 */
package com.dranotro.video_app.videostatus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A status video of the feed (status/default.php). Each count is set and read through one field.
 */
public class VideoItem implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("liked")
    public boolean liked;

    @SerializedName("likes")
    public int likeCount;

    @SerializedName("downloads")
    int downloadCount;

    @SerializedName("shares")
    int shareCount;

    @SerializedName("image_url")
    String imageUrl;

    @SerializedName("play_url")
    String playUrl;

    @SerializedName("video_url")
    public String videoUrl;

    @SerializedName("download_url")
    public String downloadUrl;

    @SerializedName("file_name")
    public String fileName;

    public String getPlayUrl() {
        return playUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    /**
     * Overwrites the parsed count, so a later getLikeCount sees the new value.
     */
    public void setLikes(int likes) {
        this.likeCount = likes;
    }

    public void setDownloads(int downloads) {
        this.downloadCount = downloads;
    }

    public void setShares(int shares) {
        this.shareCount = shares;
    }
}
