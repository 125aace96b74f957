package com.mivorio.dev245803.app289620;

/**
 * Where a track comes from. The names are the values of the R.array.*_track_types strings:
 * ASSET is a file in the playlist's asset folder, URI a remote file, STREAM a live stream and
 * PLAYLIST a remote .pls or .m3u list that a playlist manager expands into its entries. NONE is
 * the type of the empty item.
 */
enum SourceType {
    NONE, ASSET, URI, STREAM, PLAYLIST;

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isEmpty() {
        return this == NONE;
    }
}
