/*
 * Marks the track info as no longer shown when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.mivorio.dev245803.app289620;

import android.content.DialogInterface;

final class Radio40164ClickListener implements DialogInterface.OnClickListener {
    Radio40164ClickListener(final Radio40164 radio) {
        this.radio = radio;
    }

    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio40164 radio;
}
