/*
 * Fills its own copies of three ordinal-to-case tables in a static initializer. It is independent
 * of the other table class, so the two share no arrays and changing a number in one leaves the
 * other untouched.
 */
package com.mivorio.dev245803.app289620;

/**
 * Same ordinal-to-case tables as EnumSwitchMaps: PlaylistStatus ERROR_SAVING=1, ERROR_LOADING=2,
 * ERROR_EXPANDING=3. PlaybackState Preparing=1, Stopped=2, Playing=3, Paused=4. RepeatMode OFF=1,
 * ONE_TRACK=2, ALL_TRACKS=3. Slots with no mapping stay 0.
 */
final class EnumSwitchMapsAlt {
    /**
     * A lookup with PlaylistStatus.ERROR_EXPANDING.ordinal() returns 3, and any unlisted status
     * returns 0, so 0 means no case.
     */
    static final int[] PLAYLIST_STATUS_CASES;
    static final int[] PLAYBACK_STATE_CASES;
    static final int[] REPEAT_MODE_CASES;

    static {
        PLAYLIST_STATUS_CASES = new int[PlaylistStatus
                .values().length];

        try {
            // Each assignment sits in its own try, so a missing constant loses only its own slot
            // and not the ones after it.
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_SAVING
                    .ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_LOADING
                    .ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_EXPANDING
                    .ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }

        // PLAYBACK_STATE_CASES[PlaybackState.Paused.ordinal()] reads 4 whatever order the
        // constants are declared in, because the index comes from ordinal() at load time.
        PLAYBACK_STATE_CASES = new int[PlaybackState
                .values().length];

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Preparing
                    .ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Stopped
                    .ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Playing
                    .ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Paused
                    .ordinal()] = 4;
        } catch (final NoSuchFieldError ignored) {
        }

        // RepeatMode follows the same pattern, with ALL_TRACKS mapping to 3. All three tables are
        // complete once this initializer returns.
        REPEAT_MODE_CASES = new int[RepeatMode
                .values().length];

        try {
            REPEAT_MODE_CASES[RepeatMode.OFF
                    .ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            REPEAT_MODE_CASES[RepeatMode.ONE_TRACK
                    .ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS
                    .ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }

    }
}
