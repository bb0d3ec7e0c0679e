/*
 * Fallback that shows dialog 2 with only the item's title and description. It removes dialog 3
 * first and clears the artist, album, year and Shoutcast fields.
 */
package com.CalveNia.HindiSongsss7895;

final class Audio502164$18 implements Runnable {
    final Audio502164 activity;
    final AudioItem item;

    Audio502164$18(final Audio502164 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio502164.resetTrackInfoDialog(this.activity);
        // Here prepareTrackInfoDialog runs before the fields are set and filled, while the
        // loaded-result callback calls it only after fillTrackInfo.
        Audio502164.prepareTrackInfoDialog(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Audio502164.fillTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
