// Stand-in for the jd-alexander LikeButton library (not served here): an image that toggles its
// liked state on each tap and tells its OnLikeListener. The state shows as a red (liked) or grey
// (not liked) dot, with a matching content description. setLiked changes the state silently.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This stub is an ImageView that draws a plain coloured dot with no animation, while the library's
 * button is a FrameLayout with an animated icon.
 */
public class LikeButton extends ImageView {
    private static final int LIKED_COLOR = Color.rgb(229, 57, 53);
    private static final int UNLIKED_COLOR = Color.rgb(158, 158, 158);
    private static final int SIZE_DP = 24;

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        showState();
    }

    public void setLiked(Boolean liked) {
        this.liked = liked != null && liked;
        showState();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        super.performClick();
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        return true;
    }

    private void showState() {
        int size = Math.round(SIZE_DP * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(liked ? LIKED_COLOR : UNLIKED_COLOR);
        dot.setSize(size, size);
        setImageDrawable(dot);
        setContentDescription(liked ? "Liked" : "Not liked");
    }
}
