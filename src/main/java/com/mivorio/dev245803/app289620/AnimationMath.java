package com.mivorio.dev245803.app289620;

public final class AnimationMath {
    // Cubic ease-out from 0 to change over duration, at the given elapsed time.
    public static float interpolate(float elapsed, float change, float duration) {
        // elapsed = duration gives change. elapsed = duration/2 gives change·(1 - 0.125) = 0.875·change.
        return change * ((elapsed = elapsed / duration - 1) * elapsed * elapsed + 1) + 0.0f;
    }
}
