/*
 * Applies pinch scale factors to an ImageViewTouch: each factor multiplies baseScale, and the
 * result is clamped to between 0.9 and the view's maximum zoom.
 */
package com.mivorio.dev245803.app289620;

final class ImageScaleListener implements OnScaleListener {
    final ImageViewTouch view;

    private ImageScaleListener(ImageViewTouch view) {
        this.view = view;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ImageScaleListener(ImageViewTouch imageViewTouch, byte unused) {
        this(imageViewTouch);
    }

    @Override
    public final boolean onScale(float scale, float centerX, float centerY) {
        this.view.pinched = true;
        // For example, a baseScale of 2 and a factor of 1.5 give 3 before clamping.
        float newScale = this.view.baseScale * scale;
        float clamped = Math.min(this.view.getMaxZoom(), Math.max(newScale, 0.9f));
        this.view.zoomTo(clamped, centerX, centerY);
        this.view.baseScale = Math.min(this.view.getMaxZoom(), Math.max(clamped, 0.9f));
        this.view.zoomDirection = 1;
        this.view.invalidate();
        return true;
    }
}
