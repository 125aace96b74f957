package com.mivorio.dev245803.app289620;

/**
 * Audio focus levels, from none to fully held.
 */
enum AudioFocusState {
    /**
     * No audio focus and ducking is not allowed, so no audio may be played.
     */
    NoFocusNoDuck,

    /**
     * No audio focus but ducking is allowed, so playback may continue at a low volume.
     */
    NoFocusCanDuck,

    Focused
}
