/*
 * Turns taps on the playing video into actions. A single tap toggles the activity's player between
 * playing and paused. A double tap resumes playback if it is paused, shows the heart at the touch
 * point and, for an item not yet liked, raises its local like count and sends a like request. All
 * of its state is read through the owning GestureTouchListener, which passes it every touch event.
 */
package com.dranotro.video_app.videostatus;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final GestureTouchListener touchListener;

    GestureListener(GestureTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!touchListener.player.getPlayWhenReady())
            touchListener.videoActivity.player.setPlayWhenReady(true);
        touchListener.videoActivity.showLikeAnimation(touchListener.item, touchListener.layout, e);

        // An item that is already liked only gets the animation, so a double tap never unlikes.
        if (!touchListener.item.liked) {
            touchListener.item.likeCount++;
            touchListener.videoActivity.likeVideo(touchListener.position, touchListener.item.id, touchListener.item, true);
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);
        float x = Math.abs(e1.getX() - e2.getX());
        if (x > 100) {
            if (x < 1000) {

            } else if (x == 1000) {

            } else {

            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        super.onSingleTapUp(e);
        if (!touchListener.player.getPlayWhenReady())
            touchListener.videoActivity.player.setPlayWhenReady(true);
        else
            touchListener.videoActivity.player.setPlayWhenReady(false);
        return true;
    }

}
