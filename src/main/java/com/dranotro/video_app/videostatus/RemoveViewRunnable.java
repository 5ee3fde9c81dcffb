/*
 * Detaches the heart image held by a FadeOutListener from that listener's layout.
 */
package com.dranotro.video_app.videostatus;

class RemoveViewRunnable implements Runnable {
    final FadeOutListener fadeOutListener;

    RemoveViewRunnable(FadeOutListener fadeOutListener){
        this.fadeOutListener=fadeOutListener;
    }

    @Override
    public void run() {
        fadeOutListener.layout.removeView(fadeOutListener.view);
    }
}
