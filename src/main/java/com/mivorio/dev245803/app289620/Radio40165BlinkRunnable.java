package com.mivorio.dev245803.app289620;

import android.view.View;

/**
 * Each run flips the time view between visible and invisible. blinkVisible is used as the
 * phase flag.
 */
final class Radio40165BlinkRunnable implements Runnable {
    Radio40165BlinkRunnable(final Radio40165 radio) {
        this.radio = radio;
    }

    public void run() {
        if (null != radio.currentTimeView) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio40165 radio;
}
