package com.mivorio.dev245803.app289620;

/**
 * Same ordinal-to-case tables as EnumSwitchMaps: PlaylistStatus ERROR_SAVING=1, ERROR_LOADING=2,
 * ERROR_EXPANDING=3. PlaybackState Preparing=1, Stopped=2, Playing=3, Paused=4. RepeatMode OFF=1,
 * ONE_TRACK=2, ALL_TRACKS=3. Slots with no mapping stay 0.
 */
final class EnumSwitchMapsAlt {
    static final int[] $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus;
    static final int[] $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode;

    static {
        $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus = new int[PlaylistStatus
                .values().length];

        // Each store is wrapped on its own so that a constant missing at run time
        // (NoSuchFieldError) skips only that mapping and class loading still succeeds.
        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus[PlaylistStatus.ERROR_SAVING
                    .ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus[PlaylistStatus.ERROR_LOADING
                    .ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING
                    .ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }

        $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState = new int[PlaybackState
                .values().length];

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState[PlaybackState.Preparing
                    .ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState[PlaybackState.Stopped
                    .ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState[PlaybackState.Playing
                    .ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState[PlaybackState.Paused
                    .ordinal()] = 4;
        } catch (final NoSuchFieldError ignored) {
        }

        $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode = new int[RepeatMode
                .values().length];

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode[RepeatMode.OFF
                    .ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode[RepeatMode.ONE_TRACK
                    .ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode[RepeatMode.ALL_TRACKS
                    .ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }

    }
}
