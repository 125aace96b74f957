/*
 * On cancel, cancels the held asyncLoader, resets the track-info view and fields, and removes
 * dialog 3. With no loader held, nothing happens.
 */
package com.mivorio.dev245803.app289620;

import android.content.DialogInterface;

final class Radio40165CancelTaskListener implements DialogInterface.OnCancelListener {
    Radio40165CancelTaskListener(final Radio40165 radio) {
        this.radio = radio;
    }

    public void onCancel(DialogInterface dialog) {
        if (null != radio.asyncLoader) {
            radio.asyncLoader.cancel(true);
            radio.prepareTrackInfoView();
            radio.resetTrackInfo();
            radio.removeDialog(3);
        }
    }

    final Radio40165 radio;
}
