package com.CalveNia.HindiSongsss7895;

/**
 * What a track info lookup found about a track: the status of a live stream's server (online,
 * listener counts) and, for any track, its genre and bitrate. Values that were not found stay 0
 * or "".
 */
class StreamMetadata {
    /**
     * The result of a lookup that found nothing. It is one shared instance, so callers can
     * recognise it by identity.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata();

    /** The server's stream status: 1 when a source is connected, 0 when it is offline. */
    int online;
    int currentListeners;
    int uniqueListeners;
    int peakListeners;
    int maxListeners;
    /** Bitrate in kbps. */
    int bitrate;
    String genre = "";

    /**
     * The metadata that stands for "nothing found".
     */
    static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * The genre, or "" when there is none; never null.
     */
    String getGenre() {
        return (null != genre) ? genre : "";
    }
}
