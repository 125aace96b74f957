/*
 * Removes the get-info dialog, then shows a long error toast. A Toast needs a thread with a
 * Looper, normally the UI thread.
 */
package com.mivorio.dev245803.app289620;

import android.widget.Toast;

final class Radio40164ErrorToastRunnable implements Runnable {
    Radio40164ErrorToastRunnable(final Radio40164 radio) {
        this.radio = radio;
    }

    public void run() {
        radio.removeDialog(Radio40164.DIALOG_GET_INFO_ID);
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

    final Radio40164 radio;
}
