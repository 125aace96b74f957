/*
 * When its dialog is cancelled, cancels the stored track info task with interruption, resets the
 * track info view and fields, and removes the DIALOG_GETTING_TRACK_INFO_ID dialog.
 */
package com.mivorio.dev245803.app289620;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Radio40166 radio;

    CancelTaskDialogListener(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task stored, cancelling does nothing.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.prepareTrackInfoView();
            this.radio.resetTrackInfo();
            this.radio.removeDialog(Radio40166.DIALOG_GETTING_TRACK_INFO_ID);
        }
    }
}
