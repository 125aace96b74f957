/*
 * After removing the DIALOG_GETTING_TRACK_INFO_ID dialog, shows track info holding only the item's
 * title and description, with artist, album, year and status emptied.
 */
package com.mivorio.dev245803.app289620;

final class TrackInfoDialogRunnable implements Runnable {
    final Radio40166 radio;
    final AudioItem item;

    TrackInfoDialogRunnable(Radio40166 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio40166.DIALOG_GETTING_TRACK_INFO_ID);
        this.radio.resetTrackInfo();
        // Here the view is prepared before the fields are set, whereas the track info handlers
        // prepare it after populateTrackInfo.
        this.radio.prepareTrackInfoView();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.populateTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio40166.DIALOG_TRACK_INFO_ID);
    }
}
