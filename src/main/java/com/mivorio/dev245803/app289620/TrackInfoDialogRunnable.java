package com.mivorio.dev245803.app289620;

/**
 * Shows dialog 2 with only the item's title and description. Every other field is blanked so no
 * earlier lookup carries over.
 */
final class TrackInfoDialogRunnable implements Runnable {
    final Radio40166 radio;
    final AudioItem item;

    TrackInfoDialogRunnable(Radio40166 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio40166.access$4200(this.radio);
        Radio40166.access$5000(this.radio);
        this.radio.trackInfoTitle = this.item.c();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.d();
        Radio40166.access$4600(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
