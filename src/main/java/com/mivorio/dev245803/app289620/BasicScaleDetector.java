/*
 * Tracks a two-finger pinch. When the second pointer goes down, it records the distance between
 * pointers 0 and 1. Each later move passes the listener the new distance divided by the recorded
 * one, plus the midpoint. Any pointer lifting, or a cancel, ends the gesture.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detection for API levels without ScaleGestureDetector: the span between the first two
 * pointers, compared with the previous move.
 */
final class BasicScaleDetector extends ScaleDetector {
    private boolean inProgress;
    private float previousSpan;

    BasicScaleDetector(Context context) {
    }

    @Override
    boolean isInProgress() {
        return inProgress;
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() == 2) {
                previousSpan = span(event);
                // Coincident pointers give a zero span, which would later be divided by, so they
                // never start a pinch.
                inProgress = previousSpan > 0;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (inProgress && event.getPointerCount() >= 2) {
                float currentSpan = span(event);
                // A recorded span of 100 and a current span of 150 report 1.5. The recorded span
                // moves on only when the listener returns true, so rejected moves keep measuring
                // from the older span.
                if (currentSpan > 0 && listener.onScale(currentSpan / previousSpan,
                        (event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f)) {
                    previousSpan = currentSpan;
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            inProgress = false;
            break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
