package com.mivorio.dev245803.app289620;

/**
 * Why a playlist moves to another track: MANUAL when the user asks, AUTOMATIC when a track ends.
 * Only AUTOMATIC repeats a track under RepeatMode.ONE_TRACK or ends the playlist under
 * RepeatMode.OFF.
 */
enum AdvanceMode {
    MANUAL, AUTOMATIC
}
