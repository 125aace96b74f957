package com.mivorio.dev245803.app289620;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio40166 radio;

    TrackInfoErrorRunnable(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
