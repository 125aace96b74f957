package com.mivorio.dev245803.app289620;

/**
 * Receives a metadata poll result for the current stream. It applies a new title if there is one
 * and schedules the next poll.
 */
final class IcyMetadataCallback implements IcyMetadataListener {
    final AudioService service;

    IcyMetadataCallback(AudioService service) { this.service = service; }

    @Override public final void onComplete(String trackTitle, String streamName) {
        boolean onWifi = NetworkChecker.isOnWifi(service);
        long refreshInterval =
            onWifi ? AudioService.refreshIntervalWifi : AudioService.refreshIntervalMobile;
        // Polling never runs more often than every 10 seconds. A configured interval of 5000 ms
        // becomes 10000 ms.
        if (refreshInterval < 10000) {
            refreshInterval = 10000;
        }
        boolean updatedTitle = false;

        // A track title takes priority over the stream name. Null, empty or "unspecified" (in any
        // case) counts as no title.
        if (trackTitle != null && !"".equals(trackTitle) && !"unspecified".equalsIgnoreCase(trackTitle)) {
            updatedTitle = true;

            // The item is rebuilt only when the title actually differs, so identical polls don't
            // re-post the notification.
            if (service.currentItem == null || !trackTitle.equals(service.currentItem.getTitle())) {
                AudioItemBuilder builder = service.currentItem != null
                    ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                builder.title = trackTitle;
                service.currentItem = builder.build();
                service.updateNotification(service.getNowPlayingText());
                service.notifyMetadataChanged();
            }
        } else if (streamName != null && !"".equals(streamName) && !"unspecified".equalsIgnoreCase(streamName)&& (
            service.currentItem == null || !streamName.equals(service.currentItem.getTitle()))) {
            AudioItemBuilder builder = service.currentItem != null
                ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
            builder.title = streamName;
            service.currentItem = builder.build();
            service.updateNotification(service.getNowPlayingText());
            service.notifyMetadataChanged();
        }

        if (updatedTitle) {
            service.resetMetadataFailures();
        }

        // Only a track title counts as success. Applying a stream name still raises the failure
        // count and switches to the retry interval, which is capped at 60 seconds.
        if (!updatedTitle) {
            ++service.metadataFailureCount;
            refreshInterval =
                onWifi ? AudioService.retryIntervalWifi : AudioService.retryIntervalMobile;

            if (refreshInterval > 60000) {
                refreshInterval = 60000;
            }
        }

        // Any pending refresh is cancelled first, so at most one poll is queued. Once failures
        // reach maxAttempts, or without an item to poll, none is scheduled.
        service.cancelMetadataRefresh();
        int maxAttempts =
            onWifi ? AudioService.maxAttemptsWifi : AudioService.maxAttemptsMobile;

        if (service.currentItem != null && service.metadataFailureCount < maxAttempts) {
            service.scheduleMetadataRefresh(service.currentItem.getUri(), refreshInterval);
        }
        service.clearMetadataTask();
    }
}
