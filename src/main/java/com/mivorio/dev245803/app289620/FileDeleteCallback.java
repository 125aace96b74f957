/*
 * Completes a cache file deletion for one key. On success it clears the cached flag, sets the
 * state to READY and broadcasts the deletion. On failure it broadcasts an error that names the
 * file.
 */
package com.mivorio.dev245803.app289620;

final class FileDeleteCallback
  implements DeleteCallback
{
  final AudioCacheService service;
  final String key;
  final String filePath;

  FileDeleteCallback(AudioCacheService service, String key, String filePath)
  {
    this.service = service;
    this.key = key;
    this.filePath = filePath;
  }

  @Override
  public final void onDeleted(boolean isDeleted)
  {
    if (isDeleted)
    {
      service.cache.putCached(key, false);
      service.cache.putState(key, CacheState.READY);
      service.broadcastDeleted(key, filePath);
      return;
    }
    service.broadcastErrorWithMessage(key, "Unable to delete file: '" + filePath + "'");
  }
}
