/*
 * Removes dialog 3, then shows a long error toast. A Toast needs a thread with a Looper, normally
 * the UI thread.
 */
package com.mivorio.dev245803.app289620;

import android.widget.Toast;

final class Radio40165ErrorToastRunnable implements Runnable {
    Radio40165ErrorToastRunnable(final Radio40165 radio) {
        this.radio = radio;
    }

    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

    final Radio40165 radio;
}
