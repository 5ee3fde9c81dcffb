// Stand-in for the jd-alexander LikeButton library (not served here): told when a tap on a
// LikeButton likes or unlikes it.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
