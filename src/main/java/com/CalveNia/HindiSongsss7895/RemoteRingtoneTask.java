package com.CalveNia.HindiSongsss7895;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the genre and bitrate embedded in a remote audio file. Nothing found, or a file that
 * can't be read, gives StreamMetadata.empty().
 */
class RemoteRingtoneTask extends TrackInfoTask<String> {

    RemoteRingtoneTask(TrackInfoTask.Callback callback) {
        super(callback);
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        if (null == urls || urls.length < 1 || null == urls[0]) {
            return StreamMetadata.empty();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return readMetadata(retriever);
        } catch (RuntimeException e) {
            return StreamMetadata.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
