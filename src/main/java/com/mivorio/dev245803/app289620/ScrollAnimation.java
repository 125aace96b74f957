/*
 * Animates a scroll of the image by a target offset over 500 ms by reposting itself to the view's
 * handler. Each run computes the interpolated offset for the elapsed time. It then translates the
 * image by only the change since the last frame, which xOld and yOld track.
 */
package com.mivorio.dev245803.app289620;

import android.graphics.RectF;

final class ScrollAnimation implements Runnable {
    final ImageViewTouchBase view;
    final float duration;
    final long startTime;
    final float targetX;
    final float targetY;
    float xOld;
    float yOld;

    ScrollAnimation(ImageViewTouchBase imageViewTouchBase, long startTime, float targetX, float targetY) {
        this.view = imageViewTouchBase;
        this.duration = 500.0f;
        this.startTime = startTime;
        this.targetX = targetX;
        this.targetY = targetY;
        this.xOld = 0.0f;
        this.yOld = 0.0f;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // Elapsed time is capped at the duration, so the last frame interpolates at exactly 500
        // and the repost loop stops there.
        float t = Math.min(this.duration, (float) (now - this.startTime));
        float scrollX = AnimationMath.interpolate(t, this.targetX, this.duration);
        float scrollY = AnimationMath.interpolate(t, this.targetY, this.duration);
        // Moving by the difference from the previous frame keeps the total movement equal to the
        // final interpolated offset.
        this.view.translateImageBy(scrollX - this.xOld, scrollY - this.yOld);
        this.xOld = scrollX;
        this.yOld = scrollY;
        if (t < this.duration) {
            this.view.handler.post(this);
            return;
        }
        // Once the animation ends, snap the image back into its centered bounds.
        RectF centerRect = this.view.getCenter();
        if (centerRect.left != 0.0f || centerRect.top != 0.0f) {
            this.view.scrollImageBy(centerRect.left, centerRect.top);
        }
    }
}
