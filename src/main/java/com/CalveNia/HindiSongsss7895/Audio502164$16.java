/*
 * Callback for a metadata fetch. On success it passes the activity, item and metadata to
 * Audio502164.applyMetadata. On error codes -3 or -1 it keeps the error text in the activity's
 * lastBadHtml, and it ignores other codes.
 */
package com.CalveNia.HindiSongsss7895;

final class Audio502164$16 implements MetadataTask.TrackCallback {
    final Audio502164 activity;
    final AudioItem item;

    Audio502164$16(final Audio502164 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        Audio502164.applyMetadata(this.activity, this.item, metadata);
    }

    @Override
    public final void onError(final String text, final int code) {
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = text;
        }
    }
}
