/*
 * Callback for a change in one cache entry, receiving the entry's key and its new state.
 */
package com.mivorio.dev245803.app289620;

public abstract interface CacheListener
{
  public abstract void onCacheUpdated(String paramString, CacheState paramCacheState);
}
