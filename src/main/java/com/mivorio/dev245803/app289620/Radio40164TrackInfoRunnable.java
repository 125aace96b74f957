/*
 * Shows the track-info dialog from the item alone, with no lookup result. Title and description
 * come from the item and every other field is blank.
 */
package com.mivorio.dev245803.app289620;

final class Radio40164TrackInfoRunnable implements Runnable {
    Radio40164TrackInfoRunnable(final Radio40164 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(Radio40164.DIALOG_GET_INFO_ID);
        radio.resetTrackInfo();
        // Here the view is prepared before the fields are filled and populated, whereas the lookup
        // callback prepares it afterwards.
        radio.prepareTrackInfoView();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.populateTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(Radio40164.DIALOG_TRACK_INFO_ID);
    }

    final Radio40164 radio;
    final AudioItem item;
}
