/*
 * Relays cache updates through the receiver's AudioCacheService. The service broadcasts the status
 * change first, then its callback, when non-null, receives the same key and state.
 */
package com.mivorio.dev245803.app289620;

final class CacheLoaderReceiverListener
  implements CacheListener
{
  final AudioCacheLoaderReceiver receiver;

  CacheLoaderReceiverListener(AudioCacheLoaderReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void onCacheUpdated(String key, CacheState cacheState)
  {
    receiver.service.broadcastStatusChange(key, cacheState);
    if (receiver.service.callback != null)
      receiver.service.callback.onCacheUpdated(key, cacheState);
  }
}
