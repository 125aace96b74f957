/*
 * Removes the DIALOG_GETTING_TRACK_INFO_ID dialog and shows a long toast saying track info could
 * not be fetched, using the screen as the context.
 */
package com.mivorio.dev245803.app289620;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio40166 radio;

    TrackInfoErrorRunnable(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio40166.DIALOG_GETTING_TRACK_INFO_ID);
        Toast.makeText(this.radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
