/*
 * Displays an image through a matrix so it can be zoomed and panned. onLayout rebuilds the base
 * matrix to fit and centre the drawable, while zoom and pan calls change only the supplementary
 * matrix; the two are concatenated each time the displayed matrix is built. After a zoom or a
 * scroll, center re-aligns the image so a smaller image stays centred and a larger one leaves no
 * gap at an edge. Animated zooms and scrolls are posted as runnables to a main-thread handler.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn through a matrix: the base matrix fits the image into the view, the
 * supplementary matrix holds the user's zoom and pan on top of it (in view coordinates).
 */
public abstract class ImageViewTouchBase extends ImageView {
    static final float MAX_ZOOM = 4.0f;

    final Handler handler = new Handler(Looper.getMainLooper());
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch array reused by getScale to read the matrix entries without allocating.
     */
    private final float[] matrixValues = new float[9];

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /** Called after every zoom step with the new scale. */
    protected void onScaleChanged(float scale) {
    }

    /** Called after a long press has been handed to performLongClick. */
    static void onLongPressPerformed() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Fit the whole image into the view and centre it.
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit. A 2000x1000 image in a 1000x1000 view gets
        // fit 0.5, is drawn at 1000x500 and is shifted down by 250.
        float fit = Math.min(width / imageWidth, height / imageHeight);
        baseMatrix.reset();
        baseMatrix.postScale(fit, fit);
        baseMatrix.postTranslate((width - imageWidth * fit) / 2.0f, (height - imageHeight * fit) / 2.0f);
        // suppMatrix is not reset here, so the user's zoom and pan carry over across layouts.
        setImageMatrix(getImageViewMatrix());
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads only the x scale of the supplementary matrix, so the result is the zoom relative
        // to the fitted size, where 1.0 means unzoomed. This holds because every postScale here
        // uses equal x and y factors.
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        if (scale > getMaxZoom()) {
            scale = getMaxZoom();
        }
        // The matrix is scaled by the ratio to the target, so going from 2.0 to 3.0 applies 1.5
        // about the given point. Only the upper bound is clamped here.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        onScaleChanged(getScale());
        center();
    }

    public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
        float startZoom = getScale();
        // The zoom changes linearly per millisecond: going from 1.0 to 3.0 over 200 ms gives 0.01
        // per ms, passed to ZoomAnimation with the start time and start scale.
        float zoomPerMs = (scale - startZoom) / durationMs;
        handler.post(new ZoomAnimation(this, durationMs, System.currentTimeMillis(), startZoom, zoomPerMs, centerX, centerY));
    }

    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2.0f, getHeight() / 2.0f, durationMs);
    }

    void translateImageBy(float dx, float dy) {
        // Unlike scrollImageBy, this does not re-centre, which lets center use it without
        // recursing.
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    public void scrollImageBy(float dx, float dy) {
        translateImageBy(dx, dy);
        center();
    }

    public void animateScrollBy(float dx, float dy) {
        handler.post(new ScrollAnimation(this, System.currentTimeMillis(), dx, dy));
    }

    /**
     * The translation (left, top) that centres an image smaller than the view, or closes a gap
     * that a larger image leaves at an edge. (0, 0) when the image sits right.
     */
    RectF getCenter() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return new RectF(0, 0, 0, 0);
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return new RectF(centerDelta(rect.left, rect.right, getWidth()),
                centerDelta(rect.top, rect.bottom, getHeight()), 0, 0);
    }

    private static float centerDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            // The image is smaller than the view here, so the shift centres it. A 600-wide image
            // at left 100 in a 1000-wide view moves by 200 - 100 = 100.
            return (viewSize - size) / 2.0f - start;
        } else if (start > 0) {
            // A larger image leaves a gap at the start edge, so it is shifted back until it starts
            // at 0.
            return -start;
        } else if (end < viewSize) {
            // A gap at the far edge is closed by shifting the image forward until its end meets
            // the view edge.
            return viewSize - end;
        }
        return 0;
    }

    private void center() {
        RectF delta = getCenter();
        if (delta.left != 0 || delta.top != 0) {
            translateImageBy(delta.left, delta.top);
        }
    }
}
