package com.CalveNia.HindiSongsss7895;

import android.content.Context;

/**
 * Player settings of the audio screens.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /**
     * Gives the player type. The app has one player, the streaming audio service.
     */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
