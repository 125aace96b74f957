/*
 * Fills the screen's track info fields from a fetched result and shows them. The
 * DIALOG_GETTING_TRACK_INFO_ID dialog is removed and the fields are reset. Title and description
 * come from the item, artist, album and year from the result, and the status block is emptied.
 * Then the fields are populated and the info dialog is shown.
 */
package com.mivorio.dev245803.app289620;

final class Radio40166TrackInfoHandler implements TrackInfoListener {
    final Radio40166 radio;
    final AudioItem item;

    Radio40166TrackInfoHandler(Radio40166 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(Radio40166.DIALOG_GETTING_TRACK_INFO_ID);
        this.radio.resetTrackInfo();
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves those three fields as empty strings.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.populateTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.prepareTrackInfoView();
        this.radio.showDialog(Radio40166.DIALOG_TRACK_INFO_ID);
    }
}
