/*
 * Connects a video's PlayerView to a GestureDetector backed by GestureListener. It holds the
 * player, item, row layout and adapter position that the gesture callbacks read. playVideoAt
 * builds a new instance for each item it starts.
 */
package com.dranotro.video_app.videostatus;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranotro.video_app.videostatus.model.VideoItem;

import com.google.android.exoplayer2.SimpleExoPlayer;

class GestureTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    final VideoStatusListActivity videoActivity;
    final SimpleExoPlayer player;
    final  VideoItem item;
    final RelativeLayout layout;
    final int position;

    GestureTouchListener(VideoStatusListActivity activity, SimpleExoPlayer player, VideoItem item, RelativeLayout layout,int position){
        videoActivity=activity;
        this.player=player;
        this.item=item;
        this.layout=layout;
        this.position=position;
        gestureDetector=new GestureDetector(videoActivity.activity,new GestureListener(this));
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true claims the whole touch stream, including the initial down event the
        // detector needs in order to recognise taps.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
