package com.mivorio.dev245803.app289620;

import android.content.Context;

/**
 * The user's playback preferences. The app offers one player, the stream player.
 */
final class PodcastPreferences {
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
