package com.mivorio.dev245803.app289620;

/**
 * Order in which a playlist moves to its next track. Saved by name() under "PLAYLIST_MODE".
 */
enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
