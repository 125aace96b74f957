/*
 * Pending status updates are cancelled first. A new non-empty song title replaces the current
 * item's title through an AudioItemBuilder copy, then refreshes the notification and metadata, and
 * the next poll is scheduled with the connected or disconnected interval. A missing or empty
 * status or title stops the playing item instead.
 */
package com.mivorio.dev245803.app289620;

/**
 * Receives each status poll of the stream in play: shows its song title and schedules the next poll.
 */
final class StatusPollCallback
  implements StatusCallback
{
  final AudioService service;

  StatusPollCallback(AudioService service)
  {
    this.service = service;
  }

  @Override
  public final void onStatus(ServerStatus status)
  {
    // Clears any pending poll before a new one is scheduled below.
    service.cancelStatusUpdates();
    if ((status != null) && (status != ServerStatus.empty()))
    {
      String trackName = status.getSongTitle();
      if ((trackName != null) && (!"".equals(trackName)))
      {
        // An unchanged title skips the rebuild and the notification update but still reschedules
        // the poll.
        if ((service.currentItem == null) ||
       (!trackName.equals(service.currentItem.getTitle())))
        {
          AudioItemBuilder builder = (service.currentItem != null)
              ? new AudioItemBuilder(service.currentItem)
              : new AudioItemBuilder();
          builder.title = trackName;
          service.currentItem = builder.build();
          service.updateNotification(service.getNowPlayingText());
          service.notifyMetadataChanged();
        }
        long delay = NetworkChecker.isConnected(service)
            ? AudioService.STATUS_INTERVAL_CONNECTED
            : AudioService.STATUS_INTERVAL_DISCONNECTED;
        service.scheduleStatusUpdate(service.currentItem.getId(), delay);
        return;
      }
    }
    if (service.playingItem != null)
      service.stop(service.playingItem.getUri());
  }
}
