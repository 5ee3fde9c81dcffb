package com.dranotro.video_app.model;

/**
 * An entry of OptionsResponse.ReportData; no member of it is read.
 */
public class OptionModel {
}
