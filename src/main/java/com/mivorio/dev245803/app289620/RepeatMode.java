package com.mivorio.dev245803.app289620;

/**
 * What happens at the end of a track or of the playlist. Saved by name() under "REPEAT_MODE".
 */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
