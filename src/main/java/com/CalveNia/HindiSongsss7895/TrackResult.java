package com.CalveNia.HindiSongsss7895;

/**
 * The tags of a track handed to a LoadCallback.
 */
class TrackResult {
    String artist;
    String album;
    String year;
}
