/*
 * Removes a temporary heart image once its fade-out animation ends. The end callback posts a
 * RemoveViewRunnable on the activity's main looper, and that runnable detaches the image from its
 * layout.
 */
package com.dranotro.video_app.videostatus;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class FadeOutListener implements Animation.AnimationListener {
    final VideoStatusListActivity videoActivity;
    final RelativeLayout layout;
    final ImageView view;

    FadeOutListener(VideoStatusListActivity activity, RelativeLayout layout, ImageView view) {
        videoActivity = activity;
        this.layout = layout;
        this.view = view;

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The image stays in the layout for 100 ms after the animation ends, and is removed only
        // when the posted runnable runs.
        Handler handler = new Handler(videoActivity.getMainLooper());
        handler.postDelayed(new RemoveViewRunnable(this), 100);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
