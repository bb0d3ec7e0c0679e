package com.CalveNia.HindiSongsss7895;

/**
 * How tracks are played.
 */
public enum PlayerType {
    /**
     * Through the app's own audio service, streaming remote tracks.
     */
    STREAM
}
