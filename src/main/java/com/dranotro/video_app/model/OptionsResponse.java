/*
 * Gson target that maps a JSON object's "ReportData" array onto a list of OptionModel, which stays
 * null when that key is absent.
 */
package com.dranotro.video_app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OptionsResponse {
    @SerializedName("ReportData")
    public ArrayList<OptionModel> ReportData;


    public ArrayList<OptionModel> getReportData() {
        return ReportData;
    }

    public void setReportData(ArrayList<OptionModel> reportData) {
        ReportData = reportData;
    }
}
