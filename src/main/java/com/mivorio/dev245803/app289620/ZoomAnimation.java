/*
 * Animates zoom linearly from startZoom by zoomPerMs per millisecond around a fixed center. It
 * reposts itself to the view's handler until the duration has elapsed.
 */
package com.mivorio.dev245803.app289620;

final class ZoomAnimation implements Runnable {
    final ImageViewTouchBase view;
    final float duration;
    final long startTime;
    final float startZoom;
    final float zoomPerMs;
    final float centerX;
    final float centerY;

    ZoomAnimation(ImageViewTouchBase imageViewTouchBase, float durationMs, long startTime, float startZoom, float zoomPerMs, float centerX, float centerY) {
        this.view = imageViewTouchBase;
        this.duration = durationMs;
        this.startTime = startTime;
        this.startZoom = startZoom;
        this.zoomPerMs = zoomPerMs;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // Capping elapsed time makes the last frame land on startZoom plus zoomPerMs times the
        // duration; for example, a start of 1 and 0.005 per ms over 200 ms ends at 2.
        float currentMs = Math.min(this.duration, (float) (now - this.startTime));
        this.view.zoomTo(this.startZoom + (this.zoomPerMs * currentMs), this.centerX, this.centerY);
        if (currentMs < this.duration) {
            this.view.handler.post(this);
        }
    }
}
