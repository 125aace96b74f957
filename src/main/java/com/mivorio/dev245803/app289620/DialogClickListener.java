/*
 * Marks track info as no longer shown whenever any button of its dialog is clicked, regardless of
 * which.
 */
package com.mivorio.dev245803.app289620;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio40166 radio;

    DialogClickListener(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
