package com.mivorio.dev245803.app289620;

/**
 * Each run is one blink step, so running it repeatedly makes the time view flash.
 */
final class BlinkRunnable implements Runnable {
    final Radio40166 radio;

    BlinkRunnable(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Toggles the visibility of the time view on each run.
        if (this.radio.currentTimeView != null) {
            if (this.radio.showOnNextBlink) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                // 4 is View.INVISIBLE, so the hidden view keeps its layout space.
                this.radio.currentTimeView.setVisibility(4);
            }
            this.radio.showOnNextBlink = !this.radio.showOnNextBlink;
        }
    }
}
