/*
 * The playback states: stopped, preparing, playing or paused.
 */
package com.mivorio.dev245803.app289620;

enum PlaybackState {
    Stopped, Preparing, Playing, Paused
}
