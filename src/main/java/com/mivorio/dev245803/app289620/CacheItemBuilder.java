package com.mivorio.dev245803.app289620;

public final class CacheItemBuilder {
    int bookmark;
    CacheState state;
    boolean pinned;
    /**
     * The no-arg constructor starts with an empty path instead of null.
     */
    String path = "";

    public CacheItemBuilder() {}

    public CacheItemBuilder(CacheItem copy) {
        bookmark = copy.bookmark;
        state = copy.state;
        pinned = copy.pinned;
        path = copy.path;
    }

    public final CacheItem build() { return new CacheItem(this); }
}
