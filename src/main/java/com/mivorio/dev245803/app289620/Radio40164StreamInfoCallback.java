/*
 * Receives the server status for a track, rebuilds the owner's track info fields from it, and
 * shows the track info dialog in place of the get-info dialog. A missing status keeps only the
 * track title. A usable status appends the current song title and a listener and bitrate summary.
 * Artist, album and year are always cleared, and the description comes from the track.
 */
package com.mivorio.dev245803.app289620;

/*
    Used to update playback info via a Radio40164 call to the ShoutCast service
 */
final class Radio40164StreamInfoCallback implements StatusCallback {
	final Radio40164 owner;
	final AudioItem track;
	Radio40164StreamInfoCallback(Radio40164 owner, AudioItem track) {
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onStatus(ServerStatus status) {
		owner.removeDialog(Radio40164.DIALOG_GET_INFO_ID);
        owner.resetTrackInfo();
        // The empty check uses ==, so only the exact instance returned by ServerStatus.empty()
        // counts as empty, besides null.
        if ((status == null) || (status == ServerStatus.empty())) {
				// update not successful
                owner.trackInfoTitle = track.getTitle();
                owner.trackInfoShoutcast = "";
		} else {
			final String eol = System.getProperty("line.separator");
			// With song title "Song A", the title becomes the track title, two line separators,
			// then "Song A". An empty song title leaves only the track title.
			if (status.getSongTitle().length() > 0) {
                owner.trackInfoTitle = track.getTitle() + eol + eol + status.getSongTitle();
			} else {
                owner.trackInfoTitle = track.getTitle();
			}
            // Any nonzero status reads as online. A possible result is "Status: online", "Current
            // Listeners: 12 (10 unique)", "Peak Listeners: 40", "Max Listeners: 100" and "Bitrate:
            // 128", each on its own line.
            owner.trackInfoShoutcast = (status.getStatus() != 0 ? "Status: online" : "Status: offline") + eol
					+ "Current Listeners: " + status.getCurrentListeners() + " (" + status.getUniqueListeners()
					+ " unique)" + eol + "Peak Listeners: " + status.getPeakListeners() + eol
					+ "Max Listeners: " + status.getMaxListeners() + eol + "Bitrate: "
					+ status.getBitrate();

		}
        // These fields are reset on both paths before populateTrackInfo reads them.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = track.getDescription();
        owner.populateTrackInfo();
        owner.showingTrackInfo = true;
        owner.prepareTrackInfoView();
        owner.showDialog(Radio40164.DIALOG_TRACK_INFO_ID);
	}
}
