package com.CalveNia.HindiSongsss7895;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Looks up the metadata of one track in the background and hands it to a callback on the UI
 * thread. Subclasses do the lookup for their kind of source.
 *
 * @param <P> What the track is read from: its URL or its asset descriptor.
 */
abstract class TrackInfoTask<P> extends AsyncTask<P, Void, StreamMetadata> {
    /**
     * Receives the result of a lookup.
     */
    interface Callback {
        /**
         * Called on the UI thread with what was found, or StreamMetadata.empty() when nothing
         * was.
         */
        void onTrackInfoRetrieved(StreamMetadata metadata);
    }

    private final Callback callback;

    TrackInfoTask(Callback callback) {
        this.callback = callback;
    }

    /**
     * A cancelled task reports nothing.
     */
    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && null != callback) {
            callback.onTrackInfoRetrieved((null != metadata) ? metadata : StreamMetadata.empty());
        }
    }

    /**
     * Reads the genre and bitrate from a retriever that has its data source.
     *
     * @return The metadata, with the bitrate in kbps, or StreamMetadata.empty() when neither is
     * known.
     */
    static StreamMetadata readMetadata(MediaMetadataRetriever retriever) {
        String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        StreamMetadata metadata = new StreamMetadata();
        boolean found = false;
        if (null != genre && genre.trim().length() > 0) {
            metadata.genre = genre.trim();
            found = true;
        }
        if (null != bitrate) {
            try {
                // Rounded to the nearest kbps: 127999 bits/s gives 128.
                metadata.bitrate = (int) ((Long.parseLong(bitrate.trim()) + 500) / 1000);
                found = true;
            } catch (NumberFormatException e) {
                // No usable bitrate.
            }
        }
        return found ? metadata : StreamMetadata.empty();
    }
}
