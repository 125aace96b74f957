/*
 * Relays cache updates to its AudioCacheService. The service first broadcasts the status change,
 * then its callback, if set, receives the same key and state.
 */
package com.mivorio.dev245803.app289620;

final class AudioCacheServiceListener
  implements CacheListener
{
  final AudioCacheService service;

  AudioCacheServiceListener(AudioCacheService paramAudioCacheService)
  {
    service = paramAudioCacheService;
  }

  @Override
  public final void onCacheUpdated(String key, CacheState cacheState)
  {
    service.broadcastStatusChange(key, cacheState);
    if (service.callback != null)
      service.callback.onCacheUpdated(key, cacheState);
  }
}
