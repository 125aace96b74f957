package com.mivorio.dev245803.app289620;

/**
 * Fills the track-info fields from a stream status reply, then swaps the progress dialog 3 for the
 * info dialog 2.
 */
final class Radio40166StreamInfoHandler implements StatusCallback {
    final Radio40166 radio;
    final AudioItem item;

    Radio40166StreamInfoHandler(Radio40166 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStatus(ServerStatus status) {
        this.radio.removeDialog(Radio40166.DIALOG_GETTING_TRACK_INFO_ID);
        this.radio.resetTrackInfo();
        // A null status, or the one ServerStatus.empty() returns, leaves only the item title and an
        // empty status block.
        if (status == null || status == ServerStatus.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String le = System.getProperty("line.separator");
            // The song title goes after a blank line only when it is non-empty, so the title never
            // ends in bare separators.
            if (status.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + le + le + status.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero getStatus() counts as online.
            this.radio.trackInfoShoutcast = new StringBuilder().append(status.getStatus() != 0 ? "Status: online" : "Status: offline").append(le).append("Current Listeners: ").append(status.getCurrentListeners()).append(" (").append(status.getUniqueListeners()).append(" unique)").append(le).append("Peak Listeners: ").append(status.getPeakListeners()).append(le).append("Max Listeners: ").append(status.getMaxListeners()).append(le).append("Bitrate: ").append(status.getBitrate()).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.populateTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.prepareTrackInfoView();
        this.radio.showDialog(Radio40166.DIALOG_TRACK_INFO_ID);
    }
}
