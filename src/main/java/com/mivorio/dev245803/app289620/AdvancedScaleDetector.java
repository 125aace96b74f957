/*
 * Fits the platform pinch detector to the ScaleDetector interface: touch events given to
 * onTouchEvent go to the platform detector, and its scale callbacks reach the inherited listener
 * as a factor and a focus point.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection through the platform's ScaleGestureDetector (API 8 and later).
 */
final class AdvancedScaleDetector extends ScaleDetector {
    private final ScaleGestureDetector detector;

    AdvancedScaleDetector(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleDetector) {
                // The listener's return value tells the platform detector whether this step was
                // consumed; returning false makes it keep measuring from the previous span.
                return listener.onScale(scaleDetector.getScaleFactor(), scaleDetector.getFocusX(), scaleDetector.getFocusY());
            }
        });
    }

    @Override
    boolean isInProgress() {
        return detector.isInProgress();
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
