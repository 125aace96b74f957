package com.mivorio.dev245803.app289620;

import android.view.View;

/**
 * What an ad network reports back: a loaded ad restarts the fallback order, a failed one asks for
 * the next network in place of its view.
 */
public interface AdFallbackListener {
    void resetFallbackIndex();

    void nextFallbackNetwork(View failedView);
}
