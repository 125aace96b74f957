package com.mivorio.dev245803.app289620;

/**
 * State of one cache entry. The name travels in the STATUS extra of STATUS_CHANGE broadcasts and is
 * read back with valueOf.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    STOPPED,
    PAUSED
}
