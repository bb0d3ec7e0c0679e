package com.CalveNia.HindiSongsss7895;

/**
 * Shows the track info dialog with only the item's title and description, leaving every other
 * field blank. Unlike the load callback, this runs prepareTrackInfoDialog before the fields are
 * filled.
 */
final class Audio502164$18 implements Runnable {
    final Audio502164 this$0;
    final AudioItem val$item;

    Audio502164$18(final Audio502164 activity, final AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audio502164.resetTrackInfoDialog(this.this$0);
        Audio502164.prepareTrackInfoDialog(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audio502164.fillTrackInfo(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
