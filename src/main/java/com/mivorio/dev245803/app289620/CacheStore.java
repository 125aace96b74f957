/*
 * Key-based store of cache entries. Each key can carry a cached flag, a CacheState, a path, a
 * bookmark and string values, and CacheListener objects can be registered with the store.
 */
package com.mivorio.dev245803.app289620;

public abstract interface CacheStore
{
  public abstract void addListener(CacheListener paramCacheListener);

  public abstract boolean containsItem(String paramString);

  public abstract CacheItem getItem(String paramString);

  public abstract CacheState getState(String key);

  public abstract String getPath();

  public abstract String getFilePath(String paramString);

  public abstract boolean hasKey(String paramString);

  public abstract void putCached(String key, boolean cached);

  public abstract void putState(String key, CacheState state);

  public abstract void putPath(String key, String path);

  public abstract String getStringValue(String paramString);

  public abstract void putBookmark(String key, int bookmark);

  /**
   * Sets both the bookmark and the state of one key in a single call, rather than through
   * putBookmark and putState separately.
   */
  public abstract void putBookmarkAndState(String key, int bookmark, CacheState state);

  public abstract String getDownloadPath(String key);
}
