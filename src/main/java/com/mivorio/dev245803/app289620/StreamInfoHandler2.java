package com.mivorio.dev245803.app289620;

/**
 * Fills the track-info fields from a stream status reply, then swaps the progress dialog 3 for the
 * info dialog 2.
 */
final class StreamInfoHandler2 implements StatusCallback {
    final Radio40167 radio;
    final AudioItem item;

    StreamInfoHandler2(Radio40167 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStatus(ServerStatus status) {
        this.radio.removeDialog(3);
        Radio40167.access$4200(this.radio);
        // A null status, or the one ServerStatus.a() returns, leaves only the item title and an
        // empty status block.
        if (status == null || status == ServerStatus.a()) {
            this.radio.trackInfoTitle = this.item.c();
            this.radio.trackInfoShoutcast = "";
        } else {
            String le = System.getProperty("line.separator");
            // The h() text goes after a blank line only when it is non-empty, so the title never
            // ends in bare separators.
            if (status.h().length() > 0) {
                this.radio.trackInfoTitle = this.item.c() + le + le + status.h();
            } else {
                this.radio.trackInfoTitle = this.item.c();
            }
            // Any nonzero c() counts as online.
            this.radio.trackInfoShoutcast = new StringBuilder().append(status.c() != 0 ? "Status: online" : "Status: offline").append(le).append("Current Listeners: ").append(status.b()).append(" (").append(status.f()).append(" unique)").append(le).append("Peak Listeners: ").append(status.d()).append(le).append("Max Listeners: ").append(status.e()).append(le).append("Bitrate: ").append(status.g()).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.d();
        Radio40167.access$4600(this.radio);
        this.radio.showingTrackInfo = true;
        Radio40167.access$5000(this.radio);
        this.radio.showDialog(2);
    }
}
