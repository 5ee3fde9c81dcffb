/*
 * A single static slot shared app-wide; null until something assigns it.
 */
package com.dranotro.video_app.data;

import com.dranotro.video_app.model.VideoModel;

/**
 * The video chosen in the search results, read by the preview screen.
 */
public class SelectedVideo {
    public static VideoModel CurrentVideo;
}
