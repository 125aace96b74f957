/*
 * Receives a track-info lookup result, fills the activity's track-info fields from the item and
 * the result, and shows the track-info dialog.
 */
package com.mivorio.dev245803.app289620;

final class Radio40164TrackInfoCallback implements TrackInfoListener {
    Radio40164TrackInfoCallback(final Radio40164 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo info) {
        radio.removeDialog(Radio40164.DIALOG_GET_INFO_ID);
        radio.resetTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with blank artist, album and year.
        if (null != info) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.populateTrackInfo();
        // The shown flag is set before showDialog, and the cancel and click listeners clear it
        // again.
        radio.showingTrackInfo = true;
        radio.prepareTrackInfoView();
        radio.showDialog(Radio40164.DIALOG_TRACK_INFO_ID);
    }

    final Radio40164 radio;
    final AudioItem item;
}
