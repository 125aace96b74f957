/*
 * Scrolls the view to x 0 and radio.trackInfoScrollY, reading that value when it runs rather than
 * when it is built.
 */
package com.mivorio.dev245803.app289620;

import android.widget.ScrollView;

final class Radio40164ScrollRunnable implements Runnable {
    Radio40164ScrollRunnable(final Radio40164 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio40164 radio;
    final ScrollView scrollView;
}
