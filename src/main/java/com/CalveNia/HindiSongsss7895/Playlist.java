package com.CalveNia.HindiSongsss7895;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen, with the current track, the shuffle order and the repeat mode.
 */
public class Playlist {

    enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    enum Source { AUTOMATIC }

    /**
     * Why the player moves on: the user asked for it, or the track ended.
     */
    enum AdvanceReason { MANUAL, COMPLETED }

    String playlistId;
    String name;
    Source source = Source.AUTOMATIC;
    /**
     * The assets folder of the bundled tracks.
     */
    String folder;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    int version;
    int flags;
    List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * A permutation of the item indexes, played in that order while shuffling.
     */
    List<Integer> shuffleOrder;
    AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    String sourceUrl;
    String descriptionLabel;
    String fileLabel;
    String typeLabel;
    /**
     * Index of the current track, -1 while none is chosen.
     */
    private int currentIndex = -1;

    Playlist() {
    }

    /**
     * Makes the playlist that a loader has read.
     */
    Playlist(PlaylistLoader loader, Context context) {
        Playlist p = loader.playlist;
        playlistId = p.playlistId;
        name = p.name;
        source = p.source;
        folder = p.folder;
        shuffleMode = p.shuffleMode;
        repeatMode = p.repeatMode;
        version = p.version;
        flags = p.flags;
        items = p.items;
        shuffleOrder = p.shuffleOrder;
        playerState = p.playerState;
        sourceUrl = p.sourceUrl;
        descriptionLabel = p.descriptionLabel;
        fileLabel = p.fileLabel;
        typeLabel = p.typeLabel;
        currentIndex = p.currentIndex;
    }

    /**
     * True when the screen keeps its playlist through its own playlist manager (the service named
     * after the screen's class with "_PlaylistManager"), so a saved copy can be loaded.
     */
    static boolean hasSaved(Context context) {
        try {
            context.getPackageManager().getServiceInfo(
                    new ComponentName(context, context.getClass().getName() + "_PlaylistManager"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Playlists share no state with each other, so there is nothing to reset.
     */
    static void reset() {
    }

    /**
     * True when the other playlist has the same id.
     */
    boolean matches(Playlist other) {
        return null != other && null != playlistId && playlistId.equals(other.playlistId);
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getUrlAt(int index) {
        AudioItem item = getItem(index);
        return (null != item) ? item.url : null;
    }

    /**
     * True when the index holds an item with a URL.
     */
    boolean isPlayable(int index) {
        AudioItem item = getItem(index);
        return null != item && null != item.url && item.url.length() > 0;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Makes a new random play order.
     */
    void shuffle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        shuffleOrder = order;
    }

    /**
     * The item indexes in play order.
     */
    private List<Integer> playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            if (null == shuffleOrder || shuffleOrder.size() != items.size()) {
                shuffle();
            }
            return shuffleOrder;
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        return order;
    }

    /**
     * Moves to the track before the current one in play order. From the first track it wraps to
     * the last only when all tracks repeat. Returns false when it did not move.
     */
    boolean previous() {
        List<Integer> order = playOrder();
        if (order.isEmpty()) {
            return false;
        }
        int position = order.indexOf(currentIndex);
        if (position > 0) {
            currentIndex = order.get(position - 1);
        } else if (position < 0) {
            currentIndex = order.get(0);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order.get(order.size() - 1);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves to the track after the current one in play order. A track that ended while one track
     * repeats stays current. After the last track it wraps to the first only when all tracks
     * repeat. Returns false when there is no next track.
     */
    boolean next(AdvanceReason reason) {
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        List<Integer> order = playOrder();
        if (order.isEmpty()) {
            return false;
        }
        int position = order.indexOf(currentIndex);
        if (position + 1 < order.size()) {
            currentIndex = order.get(position + 1);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order.get(0);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads and writes the saved copy of a playlist, a JSON file in the app's private files.
     */
    static class PlaylistLoader {
        enum State { READING, WRITING, WRITTEN, FAILED, CANCELLED }

        volatile State state;
        /**
         * When the loaded copy was saved, in milliseconds since the epoch.
         */
        long loadedAt;
        private final Playlist playlist;

        PlaylistLoader() {
            this.playlist = new Playlist();
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * True once the loader has been cancelled; its result is then to be dropped.
         */
        boolean isFinished() {
            return state == State.CANCELLED;
        }

        /**
         * Reads the saved playlist. A missing file throws FileNotFoundException and a file that
         * can't be parsed throws IOException (the state is then FAILED).
         */
        void load(Context context, String filename) throws IOException {
            state = State.READING;
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0 && state != State.CANCELLED) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            if (state == State.CANCELLED) {
                return;
            }
            try {
                JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                loadedAt = json.getLong("savedAt");
                Playlist p = playlist;
                p.playlistId = json.getString("playlistId");
                p.name = json.optString("name", null);
                p.source = Source.valueOf(json.getString("source"));
                p.folder = json.optString("folder", null);
                p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                p.version = json.getInt("version");
                p.flags = json.getInt("flags");
                p.currentIndex = json.getInt("currentIndex");
                p.playerState = AudioService.PlaybackState.valueOf(json.getString("playerState"));
                p.sourceUrl = json.optString("sourceUrl", null);
                p.descriptionLabel = json.optString("descriptionLabel", null);
                p.fileLabel = json.optString("fileLabel", null);
                p.typeLabel = json.optString("typeLabel", null);
                JSONArray order = json.optJSONArray("shuffleOrder");
                if (null != order) {
                    p.shuffleOrder = new ArrayList<Integer>();
                    for (int i = 0; i < order.length(); i++) {
                        p.shuffleOrder.add(order.getInt(i));
                    }
                }
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    AudioItem item = new AudioItem(o.getString("url"), o.optString("title"), o.optString("description"), null);
                    item.artist = o.optString("artist");
                    item.album = o.optString("album");
                    item.year = o.optString("year");
                    item.streamType = AudioItem.StreamType.valueOf(o.getString("streamType"));
                    p.items.add(item);
                }
            } catch (JSONException | IllegalArgumentException e) {
                state = State.FAILED;
                throw new IOException("Unreadable playlist " + filename, e);
            }
        }

        /**
         * Writes the playlist with the current time as its save time.
         */
        void writeTo(DataOutputStream out) throws IOException {
            Playlist p = playlist;
            try {
                JSONObject json = new JSONObject();
                json.put("savedAt", System.currentTimeMillis());
                json.put("playlistId", p.playlistId);
                json.put("name", p.name);
                json.put("source", p.source.name());
                json.put("folder", p.folder);
                json.put("shuffleMode", p.shuffleMode.name());
                json.put("repeatMode", p.repeatMode.name());
                json.put("version", p.version);
                json.put("flags", p.flags);
                json.put("currentIndex", p.currentIndex);
                json.put("playerState", p.playerState.name());
                json.put("sourceUrl", p.sourceUrl);
                json.put("descriptionLabel", p.descriptionLabel);
                json.put("fileLabel", p.fileLabel);
                json.put("typeLabel", p.typeLabel);
                if (null != p.shuffleOrder) {
                    json.put("shuffleOrder", new JSONArray(p.shuffleOrder));
                }
                JSONArray items = new JSONArray();
                for (AudioItem item : p.items) {
                    JSONObject o = new JSONObject();
                    o.put("url", item.url);
                    o.put("title", item.title);
                    o.put("description", item.description);
                    o.put("artist", item.artist);
                    o.put("album", item.album);
                    o.put("year", item.year);
                    o.put("streamType", item.streamType.name());
                    items.put(o);
                }
                json.put("items", items);
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Builds a playlist from the track arrays of a screen: file names, titles, descriptions and
     * track types, one entry per track.
     */
    static class PlaylistExpander {
        enum State { PENDING, RUNNING }

        enum Mode { RESOURCES }

        /**
         * The playlist id, "folder/name": the part before the last slash is the tracks' assets
         * folder.
         */
        String key;
        Mode mode = Mode.RESOURCES;
        Source source = Source.AUTOMATIC;
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        RepeatMode repeatMode = RepeatMode.OFF;
        String className;
        String name;
        String sourceUrl;
        String descriptionLabel;
        String fileLabel;
        String typeLabel;
        volatile State state = State.PENDING;
        private volatile boolean cancelled;
        private String[] files = new String[0];
        private String[] titles = new String[0];
        private String[] descriptions = new String[0];
        private String[] types = new String[0];

        /**
         * An expander for a screen; the playlist takes the screen's title as its name.
         */
        PlaylistExpander(Context context) {
            if (context instanceof Activity && null != ((Activity) context).getTitle()) {
                name = ((Activity) context).getTitle().toString();
            }
        }

        PlaylistExpander(String playlistId, String sourceUrl) {
            this.key = playlistId;
            this.sourceUrl = sourceUrl;
        }

        PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.types = types;
            return this;
        }

        /**
         * Takes the tracks and marks the expansion as running; build() then makes the playlist.
         */
        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            state = State.RUNNING;
            return setTracks(files, titles, descriptions, types);
        }

        /**
         * Makes the playlist, or null when cancelled. Missing titles, descriptions or types are
         * left empty.
         */
        Playlist build() {
            Playlist p = new Playlist();
            p.playlistId = key;
            p.name = name;
            p.source = source;
            p.shuffleMode = shuffleMode;
            p.repeatMode = repeatMode;
            p.sourceUrl = sourceUrl;
            p.descriptionLabel = descriptionLabel;
            p.fileLabel = fileLabel;
            p.typeLabel = typeLabel;
            if (null != key && key.lastIndexOf('/') > 0) {
                p.folder = key.substring(0, key.lastIndexOf('/'));
            }
            for (int i = 0; i < files.length; i++) {
                if (cancelled) {
                    return null;
                }
                p.items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), at(types, i)));
            }
            return p;
        }

        private static String at(String[] values, int i) {
            return (null != values && i < values.length) ? values[i] : "";
        }

        void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }
    }
}
