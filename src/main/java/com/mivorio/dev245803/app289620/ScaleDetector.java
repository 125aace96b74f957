package com.mivorio.dev245803.app289620;

import android.view.MotionEvent;

/**
 * Turns touch events into pinch steps for its listener.
 */
abstract class ScaleDetector {
    OnScaleListener listener;

    abstract boolean isInProgress();

    abstract boolean onTouchEvent(MotionEvent event);
}
