/*
 * When track details finish loading, this callback rebuilds dialog 2 from the item and the result
 * and shows it in place of dialog 3. A null result leaves artist, album and year empty. The
 * Shoutcast field is cleared in both cases.
 */
package com.CalveNia.HindiSongsss7895;

final class Audio502164$17 implements LoadCallback {
    final Audio502164 activity;
    final AudioItem item;

    Audio502164$17(final Audio502164 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final TrackResult trackResult) {
        // removeDialog also drops the activity's saved copy of dialog 3, so the next showDialog(3)
        // builds it again.
        this.activity.removeDialog(3);
        Audio502164.resetTrackInfoDialog(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        if (trackResult != null) {
            this.activity.trackInfoArtist = trackResult.artist;
            this.activity.trackInfoAlbum = trackResult.album;
            this.activity.trackInfoYear = trackResult.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Audio502164.fillTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        Audio502164.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
