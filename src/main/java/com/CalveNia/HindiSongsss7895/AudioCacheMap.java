package com.CalveNia.HindiSongsss7895;

import android.content.Context;
import android.os.Environment;

import com.CalveNia.HindiSongsss7895.CacheItem.CacheState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache: what is known about each track, by URL. Cache files are loaded and saved on
 * worker threads while states change on the main thread, so every access to the items goes through
 * this map's lock. Listeners are called outside the lock.
 *
 * The file format is a DataOutputStream stream: an int version (1), an int item count, then for
 * each item its URL (UTF), pinned (boolean), file path (UTF), state name (UTF) and progress (int).
 */
public class AudioCacheMap {
    /**
     * Told when a file of the cache is deleted, or could not be deleted.
     */
    interface CacheChangeListener {
        void onFileDeleted(String url, String path, boolean deleted);
    }

    /**
     * The map that stands for no cache.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    private static final int FILE_VERSION = 1;

    /**
     * Where downloaded tracks are kept, below the external storage directory.
     */
    private static final String CACHE_DIRECTORY =
            "/Android/data/com.CalveNia.HindiSongsss7895/files/audio_cache";

    volatile CacheChangeListener changeListener;
    volatile PlayerCallback.StatusCallback statusCallback;

    /**
     * The items by URL; guarded by this map.
     */
    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();

    AudioCacheMap(CacheChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Adds the items read from a private cache file to this map. Reading stops after the current
     * item once the signal (when given) is cancelled. A missing file throws FileNotFoundException.
     */
    void load(Context context, String filename, CancelSignal cancel) throws IOException {
        DataInputStream in = new DataInputStream(
                new BufferedInputStream(context.openFileInput(filename)));
        try {
            int version = in.readInt();
            if (version != FILE_VERSION) {
                throw new IOException("Unknown audio cache file version " + version);
            }
            int count = in.readInt();
            for (int i = 0; i < count && (null == cancel || !cancel.isCancelled()); i++) {
                String url = in.readUTF();
                CacheItem item = new CacheItem();
                item.pinned = in.readBoolean();
                item.filePath = in.readUTF();
                item.state = readState(in.readUTF());
                item.progress = in.readInt();
                synchronized (this) {
                    items.put(url, item);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes this map to a private file in the format that load reads, replacing the file.
     */
    void save(Context context, String filename) throws IOException {
        List<String> urls = new ArrayList<String>();
        List<CacheItem> copies = new ArrayList<CacheItem>();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                urls.add(entry.getKey());
                copies.add(copyOf(entry.getValue()));
            }
        }
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(filename, Context.MODE_PRIVATE)));
        try {
            out.writeInt(FILE_VERSION);
            out.writeInt(urls.size());
            for (int i = 0; i < urls.size(); i++) {
                CacheItem item = copies.get(i);
                out.writeUTF(null != urls.get(i) ? urls.get(i) : "");
                out.writeBoolean(item.pinned);
                out.writeUTF(null != item.filePath ? item.filePath : "");
                out.writeUTF(item.state.name());
                out.writeInt(item.progress);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Adds the other map's items to this one. Where both know a URL, this map's item is kept
     * unless only the other one has a file; the other item's file, when it is a different file
     * that exists, is deleted and the change listener is told.
     */
    void merge(AudioCacheMap other) {
        if (null == other || other == this) {
            return;
        }
        Map<String, CacheItem> otherItems;
        synchronized (other) {
            otherItems = new HashMap<String, CacheItem>(other.items);
        }
        List<String> replacedUrls = new ArrayList<String>();
        List<String> replacedPaths = new ArrayList<String>();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : otherItems.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                CacheItem theirs = entry.getValue();
                boolean theirsHasFile = null != theirs.filePath && theirs.filePath.length() > 0;
                if (null == mine || (theirsHasFile && (null == mine.filePath || mine.filePath.length() == 0))) {
                    items.put(entry.getKey(), copyOf(theirs));
                } else if (theirsHasFile && !theirs.filePath.equals(mine.filePath)) {
                    replacedUrls.add(entry.getKey());
                    replacedPaths.add(theirs.filePath);
                }
            }
        }
        for (int i = 0; i < replacedUrls.size(); i++) {
            File file = new File(replacedPaths.get(i));
            if (file.exists()) {
                boolean deleted = file.delete();
                CacheChangeListener listener = changeListener;
                if (null != listener) {
                    listener.onFileDeleted(replacedUrls.get(i), replacedPaths.get(i), deleted);
                }
            }
        }
    }

    /**
     * NONE for a URL the map does not know.
     */
    synchronized CacheState getState(String url) {
        CacheItem item = items.get(url);
        return (null != item) ? item.state : CacheState.NONE;
    }

    /**
     * Sets the state of a URL, adding an item for it when needed, and tells the status callback.
     */
    void setStatus(String url, CacheState status) {
        synchronized (this) {
            itemFor(url).state = status;
        }
        PlayerCallback.StatusCallback callback = statusCallback;
        if (null != callback) {
            callback.onStatusChanged(url, status);
        }
    }

    synchronized void setPinned(String url, boolean pinned) {
        itemFor(url).pinned = pinned;
    }

    /**
     * Stores the playback position of a URL.
     */
    synchronized void setProgress(String url, int progress) {
        itemFor(url).progress = progress;
    }

    /**
     * True when the URL has an item with a file path. The file itself may be gone.
     */
    synchronized boolean isCached(String url) {
        CacheItem item = items.get(url);
        return null != item && null != item.filePath && item.filePath.length() > 0;
    }

    /**
     * True when the map holds an item for the URL, so getItem returns one.
     */
    synchronized boolean isDownloaded(String url) {
        return items.containsKey(url);
    }

    /**
     * The item of a URL, or null when the map does not know it. The item is the live one.
     */
    synchronized CacheItem getItem(String url) {
        return items.get(url);
    }

    /**
     * The file path of a URL's item. A key that has no item but names an existing file (a path
     * that an item stores) is given back as it is. Otherwise "".
     */
    String getFilePath(String url) {
        synchronized (this) {
            CacheItem item = items.get(url);
            if (null != item) {
                return (null != item.filePath) ? item.filePath : "";
            }
        }
        if (null != url && url.length() > 0 && new File(url).exists()) {
            return url;
        }
        return "";
    }

    synchronized void setFilePath(String url, String path) {
        itemFor(url).filePath = (null != path) ? path : "";
    }

    /**
     * The directory of downloaded tracks on external storage.
     */
    String getDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + CACHE_DIRECTORY;
    }

    /**
     * A file in the cache directory for a URL: the hash of the URL, then the last segment of its
     * path (without query or fragment) with characters other than letters, digits, '.', '-' and
     * '_' replaced by '_'. For example "http://host/a/song.mp3?x=1" gives ".../1a2b3c4d_song.mp3".
     */
    String makeFilePath(String url) {
        String name = (null != url) ? url : "";
        int end = name.length();
        int query = name.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = name.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        name = name.substring(0, end);
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.length() == 0) {
            name = "audio";
        }
        String hash = Integer.toHexString((null != url) ? url.hashCode() : 0);
        return getDirectory() + "/" + hash + "_" + name;
    }

    /**
     * The item of a URL, added when missing. Called with the lock held.
     */
    private CacheItem itemFor(String url) {
        CacheItem item = items.get(url);
        if (null == item) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    private static CacheItem copyOf(CacheItem item) {
        CacheItem copy = new CacheItem();
        copy.pinned = item.pinned;
        copy.filePath = item.filePath;
        copy.state = item.state;
        copy.progress = item.progress;
        return copy;
    }

    /**
     * The state of a stored name; a name this version does not know makes the file unreadable.
     */
    private static CacheState readState(String name) throws IOException {
        try {
            return CacheState.valueOf(name);
        } catch (IllegalArgumentException e) {
            throw new IOException("Unknown cache state " + name);
        }
    }
}
