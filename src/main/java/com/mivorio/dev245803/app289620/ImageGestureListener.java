/*
 * Turns double taps, flings, long presses, scrolls and confirmed single taps on an ImageViewTouch
 * into zoom, scroll and click calls on that view. It reads and writes the view's baseScale and
 * pinched fields, which the pinch path also sets. Flings and scrolls are ignored while more than
 * one pointer is down or the view's scale detector is in progress.
 */
package com.mivorio.dev245803.app289620;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewTouch view;

    ImageGestureListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent ev) {
        float scale = this.view.getScale();
        float targetScale = this.view.nextDoubleTapScale(scale, this.view.getMaxZoom());
        // Clamps to between 0.9 and the maximum zoom. baseScale is updated so a later pinch
        // multiplies from this new scale.
        float clamped = Math.min(this.view.getMaxZoom(), Math.max(targetScale, 0.9f));
        this.view.baseScale = clamped;
        this.view.zoomTo(clamped, ev.getX(), ev.getY(), 200.0f);
        this.view.invalidate();
        return super.onDoubleTap(ev);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1 || this.view.scaleDetector.isInProgress()) {
            return false;
        }
        // Velocity is divided by three before it reaches animateScrollBy, so a fling of 900
        // becomes 300.
        this.view.animateScrollBy(velocityX / 3.0f, velocityY / 3.0f);
        this.view.invalidate();
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // pinched is set by a pinch, so a long press that ends a pinch does not also trigger a long
        // click.
        if (!this.view.pinched) {
            this.view.performLongClick();
            ImageViewTouch.onLongPressPerformed();
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling is also refused when either event is null or the scale is exactly 1.0.
        if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1 || this.view.scaleDetector.isInProgress() || this.view.getScale() == 1.0f) {
            return false;
        }
        // GestureDetector reports distance as the previous position minus the current one, so
        // negating it moves the image with the finger.
        this.view.scrollImageBy(-distanceX, -distanceY);
        this.view.invalidate();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // If the view handles the click, the tap is consumed; otherwise the default listener
        // result is returned.
        return this.view.performClick() || super.onSingleTapConfirmed(e);
    }
}
