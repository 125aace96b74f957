package com.mivorio.dev245803.app289620;

/**
 * How a playlist came to be: AUTOMATIC playlists are built from a station's resource arrays.
 */
enum PlaylistType {
    AUTOMATIC
}
