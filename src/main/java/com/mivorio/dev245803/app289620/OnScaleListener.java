package com.mivorio.dev245803.app289620;

/**
 * Receives pinch steps. scaleFactor is the change since the previous step, about the focus point.
 */
interface OnScaleListener {
    boolean onScale(float scaleFactor, float focusX, float focusY);
}
