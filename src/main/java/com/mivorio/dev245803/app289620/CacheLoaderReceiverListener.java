package com.mivorio.dev245803.app289620;

final class CacheLoaderReceiverListener
  implements CacheListener
{
  final AudioCacheService$AudioCacheLoaderReceiver receiver;

  CacheLoaderReceiverListener(AudioCacheService$AudioCacheLoaderReceiver paramAudioCacheLoaderReceiver)
  {
    receiver = paramAudioCacheLoaderReceiver;
  }

  @Override
  public final void onCacheUpdated(String key, CacheState cacheState)
  {
    // Same handling as AudioCacheServiceListener, reached through the receiver's service.
    receiver.service.broadcastStatusChange(key, cacheState);
    if (receiver.service.callback != null)
      receiver.service.callback.onCacheUpdated(key, cacheState);
  }
}
