/*
 * Builds three lookup tables, one per enum, that map an enum constant's ordinal to a small fixed
 * case number. The tables are filled once, when the class is first initialized.
 */
package com.mivorio.dev245803.app289620;

final class EnumSwitchMaps {
    /**
     * Indexed by PlaylistStatus ordinal. Only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get
     * 1, 2 and 3; every other slot reads 0.
     */
    static final int[] PLAYLIST_STATUS_CASES;
    static final int[] PLAYBACK_STATE_CASES;
    static final int[] REPEAT_MODE_CASES;

    static {
        // Sizing by values().length gives one slot per constant, so any ordinal is a valid index.
        PLAYLIST_STATUS_CASES = new int[PlaylistStatus.values().length];

        try {
            // If a listed constant is absent at run time, the NoSuchFieldError is swallowed and
            // only that slot stays 0. The remaining assignments still run.
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}

        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}

        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}

        PLAYBACK_STATE_CASES = new int[PlaybackState.values().length];

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError ignored) {}

        REPEAT_MODE_CASES = new int[RepeatMode.values().length];

        try {
            REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}

        try {
            REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}

        try {
            REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}

    }
}
