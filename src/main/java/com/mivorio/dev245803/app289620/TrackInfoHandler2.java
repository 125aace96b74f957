package com.mivorio.dev245803.app289620;

/**
 * Fills the track-info fields from a TrackInfo lookup, then swaps dialog 3 for dialog 2.
 */
final class TrackInfoHandler2 implements TrackInfoListener {
    final Radio40167 radio;
    final AudioItem item;

    TrackInfoHandler2(Radio40167 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio40167.access$4200(this.radio);
        this.radio.trackInfoTitle = this.item.c();
        // A null info sets artist, album and year to empty strings, so nothing from an earlier
        // item stays in the dialog.
        if (info != null) {
            this.radio.trackInfoArtist = info.c();
            this.radio.trackInfoAlbum = info.d();
            this.radio.trackInfoYear = info.e();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // This path never has a stream status block.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.d();
        Radio40167.access$4600(this.radio);
        this.radio.showingTrackInfo = true;
        Radio40167.access$5000(this.radio);
        this.radio.showDialog(2);
    }
}
