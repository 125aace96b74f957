/*
 * Applies a fetched track title to the service's current item, then refreshes the notification and
 * notifies metadata listeners. Null or empty info changes nothing, and the task slot is cleared
 * either way.
 */
package com.mivorio.dev245803.app289620;

final class TrackInfoCallback implements TrackInfoListener {
    final AudioService service;

    TrackInfoCallback(AudioService service) { this.service = service; }

    @Override public final void onTrackInfo(TrackInfo trackInfo) {
        if (trackInfo != null && trackInfo != TrackInfo.empty()) {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.title = trackInfo.getTitle();
            service.currentItem = builder.build();
            service.updateNotification(service.getNowPlayingText());
            service.notifyMetadataChanged();
        }
        service.clearTrackInfoTask();
    }
}
