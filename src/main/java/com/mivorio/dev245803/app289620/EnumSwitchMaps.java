package com.mivorio.dev245803.app289620;

/**
 * Lookup tables that turn an enum constant's ordinal into a fixed case number from 1 upward, so a
 * switch does not depend on declaration order. An unset slot stays 0, which matches no case.
 */
final class EnumSwitchMaps {
    static final int[] $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus;
    static final int[] $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode;

    static {
        // Sized from values() so every current constant has a slot, even one added later without a
        // mapping.
        $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus = new int[PlaylistStatus.values().length];

        // Each store sits in its own try so that a constant missing at run time (NoSuchFieldError)
        // skips only its own mapping and the class still loads.
        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}

        // Preparing=1, Stopped=2, Playing=3, Paused=4.
        $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState = new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError ignored) {}

        // OFF=1, ONE_TRACK=2, ALL_TRACKS=3.
        $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {}

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {}

        try {
            $SwitchMap$com$mivorio$dev245803$app289620$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {}

    }
}
