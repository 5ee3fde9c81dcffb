/*
 * Gson target for the replies of getSearchedVideo and getCatVideo: a "code" string and a "msg"
 * array of VideoModel, either left null when its key is missing.
 */
package com.dranotro.video_app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoResponce {
    @SerializedName("code")
    String code;

    @SerializedName("msg")
    public ArrayList<VideoModel> msg;

    public String getCode() {
        return code;
    }

    public ArrayList<VideoModel> getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(ArrayList<VideoModel> msg) {
        this.msg = msg;
    }
}
