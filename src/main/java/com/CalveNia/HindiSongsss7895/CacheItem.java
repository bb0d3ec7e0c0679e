package com.CalveNia.HindiSongsss7895;

/**
 * What the audio cache knows about one track: where its downloaded file is, whether that file is
 * kept (pinned), the track's cache or player state and the playback position stored for it.
 */
public class CacheItem {
    /**
     * The state of a track in the cache and in the player.
     */
    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED,
        ERROR
    }

    /**
     * True while the downloaded file is kept in the cache.
     */
    boolean pinned;

    /**
     * The local file of the track; "" when it has none.
     */
    String filePath = "";

    CacheState state = CacheState.NONE;

    /**
     * The playback position stored for the track, in milliseconds.
     */
    int progress;

    CacheItem() {
    }

    /**
     * An item that stands for a track the cache knows nothing about. Each call gives a new item,
     * so changing one never changes another.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
