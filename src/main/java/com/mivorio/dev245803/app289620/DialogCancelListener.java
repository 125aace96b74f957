/*
 * Marks track info as no longer shown when the dialog it is attached to is cancelled, for example
 * with the back key.
 */
package com.mivorio.dev245803.app289620;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio40166 radio;

    DialogCancelListener(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
