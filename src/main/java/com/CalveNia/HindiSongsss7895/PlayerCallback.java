package com.CalveNia.HindiSongsss7895;

/**
 * Implemented by the components that follow what the player does with cached tracks.
 */
public interface PlayerCallback {
    /**
     * Told when the cache state of a track changes.
     */
    interface StatusCallback {
        void onStatusChanged(String url, CacheItem.CacheState status);
    }
}
