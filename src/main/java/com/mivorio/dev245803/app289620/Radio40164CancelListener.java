/*
 * Clears showingTrackInfo when its dialog is cancelled, so the activity no longer treats the track
 * info as shown.
 */
package com.mivorio.dev245803.app289620;

import android.content.DialogInterface;

final class Radio40164CancelListener implements DialogInterface.OnCancelListener {
    Radio40164CancelListener(final Radio40164 radio) {
        this.radio = radio;
    }

    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio40164 radio;
}
