package com.mivorio.dev245803.app289620;

public final class AnimationMath {
    // Cubic ease-out: x is the elapsed time, a the total change and b the duration.
    public static float interpolate(float x, float a, float b) {
        // x = b gives a. x = b/2 gives a·(1 - 0.125) = 0.875a.
        return a * ((x = x / b - 1) * x * x + 1) + 0.0f;
    }
}
