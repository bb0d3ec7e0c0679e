package com.CalveNia.HindiSongsss7895;

/**
 * Shows the track info dialog once a track loads. A null result still shows the dialog, with
 * artist, album and year left empty.
 */
final class Audio502164$17 implements LoadCallback {
    final Audio502164 this$0;
    final AudioItem val$item;

    Audio502164$17(final Audio502164 activity, final AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackLoaded(final TrackResult trackResult) {
        // Dialog 3 is removed first. Dialog 2 is shown only after every field is set and
        // fillTrackInfo has run.
        this.this$0.removeDialog(3);
        Audio502164.resetTrackInfoDialog(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackResult != null) {
            this.this$0.trackInfoArtist = trackResult.artist;
            this.this$0.trackInfoAlbum = trackResult.album;
            this.this$0.trackInfoYear = trackResult.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared for a loaded track.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audio502164.fillTrackInfo(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audio502164.prepareTrackInfoDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
