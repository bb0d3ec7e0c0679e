package com.CalveNia.HindiSongsss7895;

/**
 * Receives the result of a metadata lookup for one item and applies it to the activity that
 * started the lookup.
 */
final class Audio502164$16 implements MetadataTask.TrackCallback {
    final Audio502164 this$0;
    final AudioItem val$item;

    Audio502164$16(final Audio502164 activity, final AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        Audio502164.applyMetadata(this.this$0, this.val$item, metadata);
    }

    @Override
    public final void onError(final String s, final int n) {
        // Only error codes -3 and -1 keep the returned text in lastBadHtml. Other codes are
        // ignored.
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = s;
        }
    }
}
