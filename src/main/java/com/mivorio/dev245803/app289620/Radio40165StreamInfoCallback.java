/*
 * Builds track-info text from a stream server's status for an item and shows dialog 2. It falls
 * back to the item's title alone when there is no status.
 */
package com.mivorio.dev245803.app289620;

final class Radio40165StreamInfoCallback implements StatusCallback {
    Radio40165StreamInfoCallback(final Radio40165 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onStatus(final ServerStatus status) {
        radio.removeDialog(3);
        radio.resetTrackInfo();

        // empty() is compared by identity and is treated like a null status.
        if (null != status && status != ServerStatus.empty()) {
            // Uses the platform line separator, which is "\n" on Android.
            final String brk = System.getProperty("line.separator");
            if (status.getSongTitle().length() > 0) {
                // With a song title the title reads "<title>", a blank line, then the
                // song title.
                radio.trackInfoTitle = item.getTitle() + brk + brk + status.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status reads as online. Example: 12 current and 9 unique listeners give
            // the line "Current Listeners: 12 (9 unique)", followed by the peak, max and bitrate
            // lines.
            radio.trackInfoShoutcast = (status.getStatus() != 0 ? "Status: online" : "Status: offline") + brk
                    + "Current Listeners: " + status.getCurrentListeners()
                    + " (" + status.getUniqueListeners() + " unique)" + brk + "Peak Listeners: " + status.getPeakListeners() + brk
                    + "Max Listeners: " + status.getMaxListeners() + brk + "Bitrate: " + status.getBitrate();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blank on this path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.populateTrackInfo();
        radio.showingTrackInfo = true;
        radio.prepareTrackInfoView();
        radio.showDialog(2);
    }

    final Radio40165 radio;
    final AudioItem item;
}
