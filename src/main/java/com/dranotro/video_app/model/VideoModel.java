/*
 * Holds the four strings Gson reads from the keys title, video_link, video_zip and video_thumb,
 * the last going into videoThumb. Only getters are offered, and Serializable lets it travel in a
 * Bundle.
 */
package com.dranotro.video_app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A "create video" template from getdatacategorywise1.php.
 */
public class VideoModel implements Serializable {
    @SerializedName("title")
    String title;

    @SerializedName("video_link")
    String video_link;

    @SerializedName("video_zip")
    String video_zip;

    @SerializedName("video_thumb")
    String videoThumb;

    public String getTitle() {
        return title;
    }

    public String getVideo_link() {
        return video_link;
    }

    public String getVideo_zip() {
        return video_zip;
    }

    public String getVideoThumb() {
        return videoThumb;
    }
}
