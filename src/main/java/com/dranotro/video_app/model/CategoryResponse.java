/*
 * Gson target for the reply of ApiServices.getAllCategory: a "code" string and a "msg" array
 * mapped to CategoryImg objects, either left null when its key is missing.
 */
package com.dranotro.video_app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryResponse {
    @SerializedName("code")
    String code;

    @SerializedName("msg")
    public ArrayList<CategoryImg> msg;

    public String getCode() {
        return code;
    }

    public ArrayList<CategoryImg> getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(ArrayList<CategoryImg> msg) {
        this.msg = msg;
    }
}
