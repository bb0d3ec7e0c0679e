package com.CalveNia.HindiSongsss7895;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a bundled asset (a path relative to the playlist's folder) or a remote
 * file or stream (an absolute URL).
 */
public class AudioItem implements Parcelable {
    /**
     * How a track is played: on demand, or as a live stream that has no end and can't be saved.
     */
    public enum StreamType {
        ON_DEMAND, LIVE;

        boolean isLive() {
            return this == LIVE;
        }

        /**
         * Gives the stream type of a track type string from the playlist's types array. Only
         * "live" (in any case) is a live stream.
         */
        static StreamType fromTrackType(String trackType) {
            return "live".equalsIgnoreCase(trackType) ? LIVE : ON_DEMAND;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", null);

    String url;
    String title;
    String description;
    String artist = "";
    String album = "";
    String year = "";
    StreamType streamType;

    AudioItem(String url, String title, String description, String trackType) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.streamType = StreamType.fromTrackType(trackType);
    }

    /**
     * The item that stands for no track. It is one shared instance.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Trims the URL and drops trailing slashes, so two spellings of one address compare equal. A
     * null URL gives "".
     */
    static String normalizeUrl(String url) {
        if (null == url) {
            return "";
        }
        String s = url.trim();
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * True when both items exist and their URLs are the same after normalizeUrl, ignoring case.
     */
    static boolean isSameTrack(AudioItem a, AudioItem b) {
        return null != a && null != b && null != a.url && null != b.url
                && normalizeUrl(a.url).equalsIgnoreCase(normalizeUrl(b.url));
    }

    /**
     * A URL without a scheme is a file in the app's assets.
     */
    boolean isAsset() {
        return null != url && !url.contains("://");
    }

    /**
     * A URL with a scheme is fetched from the network.
     */
    boolean isStream() {
        return null != url && url.contains("://");
    }

    /**
     * Only remote tracks that are not live can be downloaded into the cache.
     */
    boolean isCacheable() {
        return isStream() && !streamType.isLive();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(streamType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.streamType = StreamType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
