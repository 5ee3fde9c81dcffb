/*
 * A category entry filled by Gson from the JSON keys "category" and "image_url"; the getters and
 * setters only read and write those two fields.
 */
package com.dranotro.video_app.model;

import com.google.gson.annotations.SerializedName;

public class CategoryImg {
    @SerializedName("category")
    String category;

    @SerializedName("image_url")
    String image_url;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
