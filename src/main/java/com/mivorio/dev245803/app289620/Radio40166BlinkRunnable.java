/*
 * Makes the current time view blink by flipping its visibility on each run. It does not repost
 * itself, so the caller must schedule it repeatedly.
 */
package com.mivorio.dev245803.app289620;

import android.view.View;

final class Radio40166BlinkRunnable implements Runnable {
    final Radio40166 radio;

    Radio40166BlinkRunnable(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Toggles the visibility of the time view on each run.
        if (this.radio.currentTimeView != null) {
            if (this.radio.showOnNextBlink) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // With a null view, the phase flag is left unchanged.
            this.radio.showOnNextBlink = !this.radio.showOnNextBlink;
        }
    }
}
