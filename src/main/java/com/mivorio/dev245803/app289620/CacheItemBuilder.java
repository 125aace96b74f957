/*
 * Mutable builder for CacheItem. The copy constructor takes every field from an existing item, so
 * one field can change before build.
 */
package com.mivorio.dev245803.app289620;

public final class CacheItemBuilder {
    int bookmark;
    CacheState state;
    boolean cached;
    String path = "";

    public CacheItemBuilder() {}

    public CacheItemBuilder(CacheItem copy) {
        bookmark = copy.bookmark;
        state = copy.state;
        cached = copy.cached;
        path = copy.path;
    }

    public final CacheItem build() { return new CacheItem(this); }
}
