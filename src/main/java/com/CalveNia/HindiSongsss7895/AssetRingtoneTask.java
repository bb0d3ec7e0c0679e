package com.CalveNia.HindiSongsss7895;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the genre and bitrate embedded in a bundled asset file. Nothing found, or a file that
 * can't be read, gives StreamMetadata.empty(). The descriptor is closed when done.
 */
class AssetRingtoneTask extends TrackInfoTask<AssetFileDescriptor> {

    AssetRingtoneTask(TrackInfoTask.Callback callback) {
        super(callback);
    }

    @Override
    protected StreamMetadata doInBackground(AssetFileDescriptor... descriptors) {
        if (null == descriptors || descriptors.length < 1 || null == descriptors[0]) {
            return StreamMetadata.empty();
        }
        AssetFileDescriptor fd = descriptors[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return readMetadata(retriever);
        } catch (RuntimeException e) {
            return StreamMetadata.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
