package com.CalveNia.HindiSongsss7895;

/**
 * Receives the tags of a track once they are loaded.
 */
interface LoadCallback {
    /**
     * @param result The track's tags, or null when none could be loaded.
     */
    void onTrackLoaded(TrackResult result);
}
