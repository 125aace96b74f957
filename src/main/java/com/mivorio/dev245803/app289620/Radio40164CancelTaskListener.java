/*
 * On cancel, stops the held track-info load task, resets the track-info view and fields, then
 * removes the get-info dialog. With no task held, it does nothing.
 */
package com.mivorio.dev245803.app289620;

import android.content.DialogInterface;

final class Radio40164CancelTaskListener implements DialogInterface.OnCancelListener {
    Radio40164CancelTaskListener(final Radio40164 radio) {
        this.radio = radio;
    }

    public void onCancel(DialogInterface dialog) {
        if (null != radio.trackInfoLoadTask) {
            radio.trackInfoLoadTask.cancel(true);
            radio.prepareTrackInfoView();
            radio.resetTrackInfo();
            radio.removeDialog(Radio40164.DIALOG_GET_INFO_ID);
        }
    }

    final Radio40164 radio;
}
