/*
 * Scrolls the view to x 0 and to the vertical offset trackInfoScrollY, read when the runnable runs
 * rather than when it is created.
 */
package com.mivorio.dev245803.app289620;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Radio40166 radio;
    final ScrollView view;

    ScrollToPositionRunnable(Radio40166 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
