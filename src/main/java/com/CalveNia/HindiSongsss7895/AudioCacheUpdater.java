package com.CalveNia.HindiSongsss7895;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records in a cache file that is not the current one that a track has been downloaded. SET_DOWNLOADED
 * takes the file (AUDIO_CACHE_FILENAME), the track URL (KEY) and its local file (PATH); the item is
 * given the path, pinned, marked DOWNLOADED and the file is saved. The map is the one registered
 * under that name, else the one read from the file, else a new one when the file does not exist. It
 * is started as a foreground service. Reports SAVED with the request's extras (so AUTOPLAY and
 * AUTOPLAY_INTENT come back), or ERROR.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String ACTION_SET_DOWNLOADED =
            "com.CalveNia.HindiSongsss7895.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String BROADCAST_PREFIX =
            "com.CalveNia.HindiSongsss7895.AudioCacheUpdater.broadcast.";
    private static final String EXTRA_AUDIO_CACHE_FILENAME =
            "com.CalveNia.HindiSongsss7895.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.CalveNia.HindiSongsss7895.extra.KEY";
    private static final String EXTRA_PATH = "com.CalveNia.HindiSongsss7895.extra.PATH";

    /**
     * Id of the notification shown while updating; apart from the download notification, so that
     * removing this one leaves that one up.
     */
    private static final int NOTIFICATION_ID = 0x5a7f;

    private LocalBroadcastManager broadcastManager;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String path = intent.getStringExtra(EXTRA_PATH);
        // Called for every start, since each one came through startForegroundService.
        startForeground(NOTIFICATION_ID, AudioCacheSaver.buildNotification(this, filename));
        try {
            if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
                return;
            }
            if (null == filename || filename.length() == 0 || null == key || key.length() == 0
                    || null == path || path.length() == 0) {
                broadcast("ERROR", intent, key);
                return;
            }
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (null == map) {
                map = new AudioCacheMap(null);
                try {
                    map.load(this, filename, null);
                } catch (FileNotFoundException e) {
                    // No file yet: the new, empty map is written.
                }
            }
            map.setFilePath(key, path);
            map.setPinned(key, true);
            map.setStatus(key, CacheItem.CacheState.DOWNLOADED);
            map.save(this, filename);
            broadcast("SAVED", intent, key);
        } catch (IOException e) {
            // An unreadable file is not overwritten.
            e.printStackTrace();
            broadcast("ERROR", intent, key);
        } finally {
            stopForeground(true);
        }
    }

    /**
     * Sends a result carrying the request's extras and the KEY.
     */
    private void broadcast(String result, Intent request, String key) {
        Intent msgIntent = new Intent(BROADCAST_PREFIX + result);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (null != request.getExtras()) {
            msgIntent.putExtras(request.getExtras());
        }
        msgIntent.putExtra(EXTRA_KEY, key);
        broadcastManager.sendBroadcast(msgIntent);
    }
}
