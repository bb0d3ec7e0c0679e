/*
 * Keeps an in-memory map of downloaded audio files for a named cache file, and drives the
 * background services that load, save and update that file and download single urls into it.
 * Callers send it action intents or bind to it. Each request is passed to a worker service by
 * intent, and the result comes back through one of four local broadcast receivers registered in
 * onCreate, which update the map and rebroadcast the outcome under this service's own actions. A
 * static registry shares maps by cache filename, currentFilename names the map in use, and
 * loadingFilename and savingFilename stop the same load or save from starting twice. A count of
 * active downloads keeps the service in the foreground with a progress notification until the last
 * download ends, and a dirty map is then saved.
 */
package com.CalveNia.HindiSongsss7895;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.CalveNia.HindiSongsss7895.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service
        implements PlayerCallback {
    /**
     * Static registry from cache filename to its map, shared by every instance of the service.
     * putCache creates it on first use and getCache reads it. It is a ConcurrentHashMap, which
     * rejects null values, so putCache turns a null map into a removal.
     */
    private static Map<String, AudioCacheMap> caches;
    /**
     * Name of the cache file that cacheMap belongs to, or empty when none is selected.
     * startDownload stamps it on each request so that FileDownloaderReceiver can tell whether a
     * result still belongs to this map.
     */
    String currentFilename = "";

    /**
     * Name of the cache file whose load is in flight, or empty. load() drops a second request for
     * the same name, and the loader receiver clears it when the load finishes, is cancelled or
     * fails.
     */
    private String loadingFilename;
    /**
     * Name of the cache file whose save is in flight, or empty. save() drops a second save of this
     * name, and every saver outcome clears it.
     */
    private String savingFilename;
    /**
     * When non-empty, the saver receiver loads this file after any save outcome and then clears
     * it. load() and the loader receiver clear it when they load that name themselves.
     */
    private String queuedFilename = "";
    /**
     * Downloads started and not yet finished. startDownload increments it before startForeground,
     * and finishDownload decrements it and leaves the foreground at zero.
     */
    private int activeDownloads;
    /**
     * Urls handed to FileDownloader and not yet completed. It is null rather than empty when there
     * are none, so checks go through isPending.
     */
    private Set<String> pendingUrls;
    /**
     * Time of the latest status change or successful load. isChanged compares it with lastSaveTime
     * to decide whether the map is dirty.
     */
    private long lastTouchTime;
    /**
     * Start time of the last save that the saver confirmed. Example: a touch at 100, a save
     * started at 200, another touch at 250, then SAVED sets this to 200; 250 > 200, so the map
     * stays dirty.
     */
    private long lastSaveTime;
    /**
     * Set when a save is sent to the saver, and copied into lastSaveTime only on a matching SAVED.
     */
    private long saveStartTime;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Delivers broadcasts inside the app process. The service uses it both to receive results from
     * its worker services and to publish its own broadcasts.
     */
    LocalBroadcastManager localBroadcastManager;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * When set, gets each status change after it has been broadcast; when null it is skipped.
     */
    private PlayerCallback.StatusCallback listener;

    /**
     * Listener given to every map this service adopts. It turns a file deletion reported by the
     * map into a DELETED broadcast, or into an ERROR broadcast with a localized message naming the
     * path when the deletion failed.
     */
    private AudioCacheMap.CacheChangeListener mapListener =
            new AudioCacheMap.CacheChangeListener() {
                @Override
                public final void onFileDeleted(String url,
                        String path, boolean deleted) {
                    if (deleted) {
                        broadcastDeleted(url, path);
                    } else {
                        String message = getString(R.string.unable_to_delete_file, path);
                        broadcastErrorMessage(url, message);
                    }
                }
            };

    /**
     * Map for currentFilename. selectCache, mergeAndDelete and onCreate replace it, and onDestroy
     * sets it to null. Its status callback is attached in onCreate, selectCache and
     * mergeAndDelete.
     */
    AudioCacheMap cacheMap = new AudioCacheMap(mapListener);

    /**
     * Status callback attached to the current map, so every status change goes through here.
     */
    private StatusCallback statusListener = new StatusCallback() {
        @Override
        public final void onStatusChanged(String url, CacheState status) {
            // Stamping the time first marks the map dirty for isChanged before clients hear of the
            // change.
            lastTouchTime = System.currentTimeMillis();
            Intent msgIntent = new Intent();
            msgIntent.setAction(
                    "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.STATUS_CHANGE");
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.STATUS", status.name());
            msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILE", url);
            localBroadcastManager.sendBroadcast(msgIntent);

            if (listener != null) {
                listener.onStatusChanged(url, status);
            }
        }
    };

    /**
     * Returns null for a null or empty name, before anything has been registered, or when no map
     * is registered under the name.
     */
    public static AudioCacheMap getCache(String audioCacheFilename) {
        if (audioCacheFilename != null
                && audioCacheFilename.length() > 0
                && caches != null) {
            return caches.get(audioCacheFilename);
        }
        return null;
    }

    /**
     * Registers a map under a filename, or removes the entry when the map is null.
     */
    public static void putCache(String audioCacheFilename,
            AudioCacheMap audioCacheMap) {
        // An empty name never gets a registry entry, so getCache never finds one for it.
        if (audioCacheFilename == null
                || audioCacheFilename.length() == 0) {
            return;
        }
        if (caches == null) {
            caches = new ConcurrentHashMap<>();
        }
        if (caches != null) {
            if (audioCacheMap != null) {
                caches.put(audioCacheFilename, audioCacheMap);
            } else {
                caches.remove(audioCacheFilename);
            }
        }
    }

    /**
     * Records in the service's private preferences that a cache file is gone, under the key
     * "notfound_" plus its name; for example "songs.dat" gives "notfound_songs.dat". apply()
     * writes the change asynchronously.
     */
    private static void markNotFound(Context context, String audioCacheFilename) {
        if (audioCacheFilename == null || audioCacheFilename.length() == 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "AudioCacheService", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor == null) {
            return;
        }
        prefsEditor.putBoolean("notfound_" + audioCacheFilename, true);
        prefsEditor.apply();
    }

    /**
     * Reads the flag written by markNotFound and defaults to false; an empty name is reported as
     * found.
     */
    static boolean isNotFound(Context context, String audioCacheFilename) {
        if (audioCacheFilename.length() == 0) {
            return false;
        }
        boolean isNotFound = false;
        SharedPreferences prefs = context.getSharedPreferences(
                "AudioCacheService", Context.MODE_PRIVATE);
        if (prefs != null) {
            isNotFound = prefs.getBoolean("notfound_" + audioCacheFilename, false);
        }
        return isNotFound;
    }

    private boolean isChanged() {
        // The cache is dirty when a status change happened after the last confirmed save began.
        // lastSaveTime is set only when the saver reports SAVED for the file being saved.
        return lastTouchTime > lastSaveTime;
    }

    /**
     * Saves the current map under currentFilename only when it is dirty. save() itself skips an
     * empty name or a file that is already being saved.
     */
    private void saveIfChanged() {
        if (isChanged()) {
            save(currentFilename, cacheMap);
        }
    }

    /**
     * Folds a cache file that has just been loaded into the current one and removes that file. The
     * loaded map takes over as current: it gets this service's listeners, absorbs the entries of
     * the previous map, and is registered under currentFilename. The merged file is then deleted
     * in the background with the result ignored, flagged as not found, and dropped from the
     * registry. Returns false and changes nothing for an empty name, for the current file itself,
     * or for a file with no registered map.
     */
    private boolean mergeAndDelete(String mergeCacheFilename) {
        if (mergeCacheFilename == null || mergeCacheFilename.length() == 0) {
            return false;
        }
        // Merging the current file into itself would end with that file deleted and unregistered.
        if (mergeCacheFilename.equals(currentFilename)) {
            return false;
        }
        AudioCacheMap mergeCache = getCache(mergeCacheFilename);
        if (mergeCache == null) {
            return false;
        }
        if (mergeCache != null) {
            mergeCache.changeListener = mapListener;
            mergeCache.statusCallback = statusListener;
            if (mergeCache != cacheMap && cacheMap != null) {
                mergeCache.merge(cacheMap);
            }
            cacheMap = mergeCache;
            // Registering the merged map under the current name makes later
            // getCache(currentFilename) calls and saves use it.
            putCache(currentFilename, cacheMap);
        }
        // getFileStreamPath resolves the bare name inside the app's private files directory.
        File file = getFileStreamPath(mergeCacheFilename);
        String filePath = file.getAbsolutePath();
        if (file.exists()) {
            FileDeleter deleter = new FileDeleter(
                    new FileDeleter.DeleteCallback() {
                        @Override
                        public final void onDeleteResult(boolean success) {
                        }
                    });
            deleter.execute(filePath);
        }
        // The flag lets isNotFound report the file as gone, and the registry entry is removed so
        // that getCache no longer returns the merged map under the old name.
        markNotFound(this, mergeCacheFilename);
        putCache(mergeCacheFilename, null);
        return true;
    }

    /**
     * Builds the download notification once and reuses it. Each later call changes content text or
     * progress on this same builder, which posts on the "audio_cache" channel created in onCreate.
     */
    private  NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder != null) {
            return notificationBuilder;
        }
        notificationBuilder = (new NotificationCompat.Builder(
                getApplicationContext(), "audio_cache"))
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        return notificationBuilder;
    }

    /**
     * When the set becomes empty it is released to null, as the isPending and addPendingUrl checks
     * expect.
     */
    private void removePendingUrl(String url) {
        if (pendingUrls != null) {
            pendingUrls.remove(url);
            if (pendingUrls.isEmpty()) {
                pendingUrls = null;
            }
        }
    }

    /**
     * Ends one download's share of the foreground state. The count is clamped at zero, so an extra
     * completion cannot drive it negative. Example: with two downloads active, the first
     * completion leaves 1 and does nothing else; the second reaches 0, saves a dirty map and
     * removes the notification with stopForeground(true).
     */
    private void finishDownload() {
        --activeDownloads;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Returns the text after the last '/', or after the last backslash when there is no slash. A
     * string with neither is returned whole, and null gives "". Example: "/data/files/a.mp3" gives
     * "a.mp3".
     */
    private static String baseName(String url) {
        if (url == null) {
            return "";
        }
        int pos = url.lastIndexOf('/');
        if (pos < 0) {
            pos = url.lastIndexOf('\\');
        }
        if (pos >= 0) {
            url = url.substring(pos + 1);
        }
        return url;
    }

    /**
     * Creates the set on first use; adding a url that is already present changes nothing.
     */
    private void addPendingUrl(String url) {
        if (pendingUrls == null) {
            pendingUrls = new ArraySet<>();
        }
        pendingUrls.add(url);
    }

    /**
     * Asks AudioCacheUpdater to record a finished download in a cache file other than the current
     * one. An empty filename, uri or path drops the request. The extras of the downloader's result
     * intent, including the autoplay flag and intent, are copied first, and the filename, key and
     * path are then written over them. The updater is started as a foreground service.
     */
    private void requestSetDownloaded(String audioCacheFilename,
            String fromUri,
            String toLocalPath,
            Intent autoplayIntent) {
        if (audioCacheFilename == null || audioCacheFilename.isEmpty()) {
            return;
        }
        if (fromUri == null || fromUri.isEmpty()) {
            return;
        }
        if (toLocalPath == null || toLocalPath.isEmpty()) {
            return;
        }
        Intent intent = new Intent(
                "com.CalveNia.HindiSongsss7895.AudioCacheUpdater.action.SET_DOWNLOADED",
                null, getApplicationContext(), AudioCacheUpdater.class);
        // getExtras() returns null for an intent without extras.
        if (autoplayIntent != null) {
            intent.putExtras(autoplayIntent.getExtras());
        }
        intent.putExtra("com.CalveNia.HindiSongsss7895.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
        intent.putExtra("com.CalveNia.HindiSongsss7895.extra.KEY", fromUri);
        intent.putExtra("com.CalveNia.HindiSongsss7895.extra.PATH", toLocalPath);
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Each bind returns a new LocalBinder around this instance, through which clients in the same
     * process call its methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }

    /**
     * Sets up notifications and the current map, then registers the four receivers. Each receiver
     * is registered only while its field is null, so a receiver that is already set is not
     * registered twice.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityChecker.init(this);

        IntentFilter filter;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Low importance, no lights, no
        // vibration, no badge and no lockscreen display keep the ongoing download notification
        // quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(
                    Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(
                    notificationChannel);
        }
        // The shared EMPTY map is replaced by a new map rather than changed, and the status
        // callback is attached only after that.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(mapListener);
        }
        cacheMap.statusCallback = statusListener;

        // Downloader events for each url: start, progress, completion, cancel and error.
        if (downloaderReceiver == null) {
            filter = new IntentFilter(
                    "com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.PROGRESS");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.CANCELLED");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        // Saver outcomes. Registering it also resets savingFilename, so no save counts as in
        // flight.
        if (saverReceiver == null) {
            filter = new IntentFilter(
                    "com.CalveNia.HindiSongsss7895.AudioCacheSaver.broadcast.SAVED");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                savingFilename = "";
            }
        }
        // Loader outcomes, including FILE_NOT_FOUND. Registering it also resets loadingFilename.
        if (loaderReceiver == null) {
            filter = new IntentFilter(
                    "com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.LOADED");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }

        // Updater outcomes for downloads written into a cache file that is not current.
        if (updaterReceiver == null) {
            filter = new IntentFilter(
                    "com.CalveNia.HindiSongsss7895.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction(
                    "com.CalveNia.HindiSongsss7895.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Receivers are unregistered first, so no late result can touch the map during teardown. A
     * dirty map is then saved, and its listeners are detached before the field is set to null. The
     * map itself stays in the static registry.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // This only starts the saver; its outcome is no longer received, because the saver
        // receiver was unregistered above.
        saveIfChanged();
        if (cacheMap != null) {
            cacheMap.statusCallback = null;
            cacheMap.changeListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Dispatches on the action of a start intent. START and SET_ITEM do nothing beyond keeping the
     * service started. SAVE_CACHE and LOAD_CACHE fall back to currentFilename when no filename
     * extra is given, and DOWNLOAD and DELETE act on the FROM_URI extra. START_NOT_STICKY means
     * the system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.CalveNia.HindiSongsss7895.AudioCache.action.START")) {
        } else
        if (action.equals("com.CalveNia.HindiSongsss7895.AudioCache.action.SAVE_CACHE")) {
            String audioCacheFilename = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME");
            // The fallback applies only when a current file exists; otherwise the name stays empty
            // and save or load ignores it.
            if ((audioCacheFilename == null || audioCacheFilename.length() == 0)
                    && currentFilename != null && currentFilename.length() > 0) {
                audioCacheFilename = currentFilename;
            }
            boolean onlyIfChanged = intent.getBooleanExtra("com.CalveNia.HindiSongsss7895.extra.ONLY_IF_CHANGED",
                    false);
            // With ONLY_IF_CHANGED set, a clean map is not saved; without it, the save runs
            // regardless.
            if (!onlyIfChanged || isChanged()) {
                saveFile(audioCacheFilename);
            }
        } else
        if (action.equals("com.CalveNia.HindiSongsss7895.AudioCache.action.LOAD_CACHE")) {
            String audioCacheFilename = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME");
            if ((audioCacheFilename == null || audioCacheFilename.length() == 0)
                        && currentFilename != null && currentFilename.length() > 0) {
                    audioCacheFilename = currentFilename;
            }
            load(audioCacheFilename);
        } else
        if (action.equals("com.CalveNia.HindiSongsss7895.AudioCache.action.SET_ITEM")) {
        } else
        if (action.equals("com.CalveNia.HindiSongsss7895.AudioCache.action.DOWNLOAD")) {
            startDownload(
                    intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI"),
                    intent.getBooleanExtra("com.CalveNia.HindiSongsss7895.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY_INTENT"));
        } else
        if (action.equals("com.CalveNia.HindiSongsss7895.AudioCache.action.DELETE")) {
            delete(intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI"));
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true; // receive onRebind() when next client binds
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Saves the current map under the given name, which also registers the map under that name.
     */
    final void saveFile(String audioCacheFilename) {
        save(audioCacheFilename, cacheMap);
    }

    /**
     * Starts AudioCacheLoader for a cache file unless the name is empty or that file is already
     * loading.
     */
    final void load(String loadCacheFilename) {
        if (loadCacheFilename == null || loadCacheFilename.length() == 0) {
            return;
        }
        if (loadCacheFilename.equals(loadingFilename)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME", loadCacheFilename);
        // Set before startService, so a second request for the same file is dropped until the
        // loader receiver clears the field.
        loadingFilename = loadCacheFilename;
        startService(intent);
        if (loadCacheFilename.equals(queuedFilename)) {
            queuedFilename = "";
        }
    }

    /**
     * Sends the map to AudioCacheSaver and records the save as in flight, together with its start
     * time for isChanged.
     */
    private void save(String saveCacheFilename, AudioCacheMap saveMap) {
        if (saveCacheFilename == null || saveCacheFilename.length() == 0) {
            return;
        }
        if (saveMap == null) {
            return;
        }
        // A second save of a file that is already saving is dropped, not queued, so changes made
        // meanwhile stay dirty until the next saveIfChanged.
        if (saveCacheFilename.equals(savingFilename)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The map is registered under the name before the saver starts, because the saver intent
        // carries only the filename.
        putCache(saveCacheFilename, saveMap);
        intent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME", saveCacheFilename);
        savingFilename = saveCacheFilename;
        saveStartTime = System.currentTimeMillis();
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Makes a cache file current. With no registered map, a fresh empty map is registered and the
     * file is loaded; the previous map is dropped without merging. With a registered map, that map
     * takes this service's listeners and, when checkMerge is set and it differs from the map in
     * use, absorbs the entries of the map in use before it becomes current.
     */
    final void selectCache(String selectCacheFilename, boolean checkMerge) {
        AudioCacheMap selectedCache = getCache(selectCacheFilename);
        // For an unknown file the loader's LOADED broadcast later calls back here with checkMerge
        // true.
        if (selectedCache == null) {
            cacheMap = new AudioCacheMap(mapListener);
            cacheMap.statusCallback = statusListener;
            putCache(selectCacheFilename, cacheMap);
            load(selectCacheFilename);
        } else {
            selectedCache.changeListener = mapListener;
            selectedCache.statusCallback = statusListener;
            if (checkMerge && cacheMap != null && selectedCache != cacheMap) {
                selectedCache.merge(cacheMap);
            }
            cacheMap = selectedCache;
        }
        // Set last. Because it is set synchronously, the loader receiver's comparison with
        // currentFilename matches when LOADED arrives for this file.
        currentFilename = selectCacheFilename;
    }

    /**
     * Stops using the map of a cache file: its listeners are detached, as in onDestroy, and the
     * file is no longer current when it was. The map stays in the registry.
     */
    final void closeCache(String name) {
        AudioCacheMap closedCache = getCache(name);
        if (null != closedCache) {
            closedCache.statusCallback = null;
            closedCache.changeListener = null;
        }
        // A closed file that was current leaves no file selected, so saveIfChanged and the
        // filename fallbacks in onStartCommand then see an empty name.
        if (null != name && name.equals(currentFilename)) {
            currentFilename = "";
        }
    }

    /**
     * Passes through to the current map, and does nothing once onDestroy has released it.
     */
    public final void setPinned(String url, boolean pinned) {
        if (cacheMap != null) {
            cacheMap.setPinned(url, pinned);
        }
    }

    public final void setProgress(String url, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(url, progress);
        }
    }

    /**
     * When the map's callback is statusListener, the change is broadcast and marks the map dirty.
     */
    public final void setStatus(String url, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(url, status);
        }
    }

    /**
     * True only for a url handed to the downloader and not yet finished; a null url gives false.
     */
    final boolean isPending(String url) {
        return pendingUrls != null && url != null && pendingUrls.contains(url);
    }

    /**
     * Starts fetching a url into the current cache and returns whether it is handled. Past the
     * pending check the service enters the foreground, and every other path calls finishDownload
     * exactly once: at once when the file is already present or the download cannot start, or
     * later from a receiver when the downloader reports.
     */
    public final boolean startDownload(String url,
            boolean overwrite, boolean playWhenReady, PendingIntent playIntent) {
        // A url that is already pending returns true without changing the count or the
        // notification.
        if (isPending(url)) {
            return true;
        }
        Notification note = getNotificationBuilder().setContentText(
                    "").build();
        // The count goes up before startForeground, so the finishDownload calls on the early exits
        // below balance it.
        ++activeDownloads;
        startForeground(R.id.audio_download_notification, note);

        if (cacheMap != null && url != null && url.length() > 0) {
            // A cached entry whose file still exists is marked READY and reported as
            // ALREADY_IN_CACHE without a download. If the file is gone, the url is downloaded
            // again. Setting overwrite skips this check.
            if (!overwrite && cacheMap.isCached(url)) {
                String outFilePath = cacheMap.getFilePath(url);
                File outFile = new File(outFilePath);
                if (outFile.exists()) {
                    cacheMap.setStatus(url, CacheState.READY);
                    Intent msgIntent = new Intent();
                    msgIntent.setAction(
                            "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.ALREADY_IN_CACHE");
                    msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI",
                            url);
                    msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.TO_PATH",
                            outFilePath);
                    localBroadcastManager.sendBroadcast(msgIntent);
                    finishDownload();
                    return true;
                }
            }
            // Offline requests fall through to the failure exit and leave the map status
            // unchanged.
            if (ConnectivityChecker.isConnected()) {
                cacheMap.setStatus(url, CacheState.QUEUED);
                // The cache directory is created before the path is made, and the path is stored
                // in the map and then read back for the request.
                new File(cacheMap.getDirectory()).mkdirs();
                String toPath = cacheMap.makeFilePath(url);
                cacheMap.setFilePath(url, toPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI",
                        url);
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.TO_PATH",
                        cacheMap.getFilePath(url));
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.ACCEPT_HEADER",
                        "audio/*");
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY", playWhenReady);
                // The file that is current now is stamped on the request; FileDownloaderReceiver
                // later compares it with currentFilename.
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.TIMESTAMP", System.currentTimeMillis());
                if (playIntent != null) {
                    intent.putExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY_INTENT", playIntent);
                }
                // The downloader always gets false here; the caller's overwrite flag only skips
                // the cached-file check above.
                intent.putExtra(
                        "com.CalveNia.HindiSongsss7895.extra.OVERWRITE", false);
                ArrayList<String> disallowed = new ArrayList<>();
                disallowed.add("text/html");
                intent.putStringArrayListExtra(
                        "com.CalveNia.HindiSongsss7895.extra.UNACCEPTABLE_MIME_TYPES", disallowed);
                startService(intent);
                // Once the url is pending, further requests for it return early through isPending
                // until a receiver removes it.
                addPendingUrl(url);
                return true;
            }
        }
        // Reached with no map, an empty url or no connectivity; this balances the increment above
        // and reports failure.
        finishDownload();
        return false;
    }

    /**
     * A plain download with no overwrite and no autoplay.
     */
    public final boolean queueDownload(String url) {
        return this.startDownload(url, false, false, null);
    }

    /**
     * Deletes the downloaded file of a cached url in the background. When the delete succeeds, the
     * entry is unpinned, set back to READY and DELETED is broadcast. When it fails, ERROR is
     * broadcast with a message naming the path. Returns true for any cached url, even one with an
     * empty path, and false otherwise.
     */
    public final boolean delete(String url) {
        if (cacheMap != null && url != null && url.length() > 0) {
            if (cacheMap.isCached(url)) {
                final String path = cacheMap.getFilePath(url);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        FileDeleter deleter = new FileDeleter(
                                new FileDeleter.DeleteCallback() {
                                    @Override
                                    public final void onDeleteResult(
                                            boolean success) {
                                        if (success) {
                                            cacheMap.setPinned(url, false);
                                            cacheMap.setStatus(url, CacheState.READY);
                                            broadcastDeleted(url, path);
                                        } else {
                                            String message =
                                                    getString(R.string.unable_to_delete_file,
                                                            path);
                                            broadcastErrorMessage(url, message);
                                        }
                                    }
                                });
                        deleter.execute(path);
                        return true;
                    }
                    else {
                        // The file is already missing, so only the entry is reset and no DELETED
                        // broadcast is sent.
                        cacheMap.setPinned(url, false);
                        cacheMap.setStatus(url, CacheState.READY);
                    }
                }
                // A cached url with an empty path also lands here and returns true with nothing
                // changed.
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to an empty item when no map is held.
     */
    public final CacheItem getItem(String url) {
        CacheItem item;
        if (cacheMap != null) {
            item = cacheMap.getItem(url);
        } else {
            item = CacheItem.empty();
        }
        return item;
    }

    public final boolean isDownloaded(String url) {
        if (cacheMap != null) {
            return cacheMap.isDownloaded(url);
        }
        return false;
    }

    public final boolean isCached(String url) {
        if (cacheMap != null) {
            return cacheMap.isCached(url);
        }
        return false;
    }

    /**
     * Returns an empty string when no map is held; otherwise returns whatever the map gives.
     */
    public final String getFilePath(String url) {
        String path = "";
        if (cacheMap != null) {
            path = cacheMap.getFilePath(url);
        }
        return path;
    }

    /**
     * Tells clients that a cache file finished loading or was merged into the current one.
     */
    final void broadcastLoaded(String filename) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(
                "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.LOADED");
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(msgIntent);
    }

    /**
     * Announces a finished download with its url and local path. Both the downloader receiver and
     * the updater receiver call it.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(
                "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.DOWNLOADED");
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI", fromUri);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(msgIntent);
    }

    /**
     * Shared by the map listener and delete(); carries the url and the path of the removed file.
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(
                "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.DELETED");
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI", fromUri);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(msgIntent);
    }

    /**
     * Used for a cancelled save or load, named by the cache filename.
     */
    final void broadcastCancelled(String filename) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(
                "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.CANCELLED");
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(msgIntent);
    }

    /**
     * A generic error with an empty FILE extra and no message; it is used for save and load
     * failures and for downloader errors that have no message.
     */
    final void broadcastError() {
        Intent msgIntent = new Intent();
        msgIntent.setAction(
                "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.ERROR");
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILE", "");
        localBroadcastManager.sendBroadcast(msgIntent);
    }

    /**
     * An error with the url and a readable message, used when a file could not be deleted.
     */
    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(
                "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.ERROR");
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.ERROR_MESSAGE", errorMessage);
        msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILE", fromUri);
        localBroadcastManager.sendBroadcast(msgIntent);
    }

    /**
     * Handles AudioCacheSaver results. Each outcome counts only when it names the file in
     * savingFilename; results for any other file are ignored. Every outcome that counts clears
     * savingFilename, so the next save of that name can start, and then starts any queued load.
     * Only SAVED moves lastSaveTime.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.CalveNia.HindiSongsss7895.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String saveCacheFilename = intent.getStringExtra(
                        "com.CalveNia.HindiSongsss7895.extra.FILENAME");
                if (saveCacheFilename == null
                        || !saveCacheFilename.equals(savingFilename)) {
                    return;
                }
                // A change made while the save ran still counts as unsaved.
                lastSaveTime = saveStartTime;
                Intent msgIntent = new Intent();
                msgIntent.setAction(
                        "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.SAVED");
                msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME",
                        saveCacheFilename);
                localBroadcastManager.sendBroadcast(msgIntent);
                savingFilename = "";
                if (queuedFilename != null && queuedFilename.length() > 0) {
                    load(queuedFilename);
                    queuedFilename = "";
                }
            } else
            if ("com.CalveNia.HindiSongsss7895.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String saveCacheFilename = intent.getStringExtra(
                        "com.CalveNia.HindiSongsss7895.extra.FILENAME");
                if (saveCacheFilename == null
                        || !saveCacheFilename.equals(savingFilename)) {
                    return;
                }
                broadcastCancelled(saveCacheFilename);
                savingFilename = "";
                if (queuedFilename != null && queuedFilename.length() > 0) {
                    load(queuedFilename);
                    queuedFilename = "";
                }
            } else
            if ("com.CalveNia.HindiSongsss7895.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String saveCacheFilename = intent.getStringExtra(
                        "com.CalveNia.HindiSongsss7895.extra.FILENAME");
                if (saveCacheFilename == null
                        || !saveCacheFilename.equals(savingFilename)) {
                    return;
                }
                broadcastError();
                savingFilename = "";
                if (queuedFilename != null && queuedFilename.length() > 0) {
                    load(queuedFilename);
                    queuedFilename = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results. A LOADED broadcast flagged MERGE_AND_DELETE folds the file
     * into the current map. A plain LOADED is applied only when it names the current file and is
     * otherwise ignored. Cancel, not-found and error without the merge flag count only when they
     * name the file in loadingFilename, and then clear it.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String loadedCacheFilename = intent.getStringExtra(
                        "com.CalveNia.HindiSongsss7895.extra.FILENAME");
                if (loadedCacheFilename == null || loadedCacheFilename.length() == 0) {
                    return;
                }
                // Merge loads bypass both the currentFilename and the loadingFilename checks.
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.CalveNia.HindiSongsss7895.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    if (mergeAndDelete(loadedCacheFilename)) {
                        lastTouchTime = System.currentTimeMillis();
                        broadcastLoaded(loadedCacheFilename);
                    }
                    return;
                }
                // selectCache takes the map now registered under this name. When that map differs
                // from the map in use, the entries of the map in use are merged into it before it
                // becomes current. The time stamp then marks the result dirty.
                if (loadedCacheFilename.equals(currentFilename)) {
                    selectCache(loadedCacheFilename, true);
                    if (loadedCacheFilename.equals(queuedFilename)) {
                        queuedFilename = "";
                    }
                    lastTouchTime = System.currentTimeMillis();
                    broadcastLoaded(loadedCacheFilename);
                    loadingFilename = "";
                }
            } else
            if ("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String loadedCacheFilename = intent.getStringExtra(
                        "com.CalveNia.HindiSongsss7895.extra.FILENAME");
                if (loadedCacheFilename == null
                        || !loadedCacheFilename.equals(loadingFilename)) {
                    return;
                }
                broadcastCancelled(loadedCacheFilename);
                loadingFilename = "";
            } else
            if ("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String loadedCacheFilename = intent.getStringExtra(
                        "com.CalveNia.HindiSongsss7895.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.CalveNia.HindiSongsss7895.extra.MERGE_AND_DELETE", false);
                // For a merge, a missing file is only recorded as not found, and no error is
                // broadcast.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, loadedCacheFilename);
                    return;
                }
                if (loadedCacheFilename == null
                        || !loadedCacheFilename.equals(loadingFilename)) {
                    return;
                }
                broadcastError();
                loadingFilename = "";
            } else
            if ("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String loadedCacheFilename = intent.getStringExtra(
                        "com.CalveNia.HindiSongsss7895.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.CalveNia.HindiSongsss7895.extra.MERGE_AND_DELETE", false);
                // Errors during a merge load are dropped without a broadcast.
                if (mergeAndDelete) {
                    return;
                }
                if (loadedCacheFilename == null
                        || !loadedCacheFilename.equals(loadingFilename)) {
                    return;
                }
                broadcastError();
                loadingFilename = "";
            }
        }
    }

    /**
     * Mirrors FileDownloader events into the current map, the pending set and the notification. A
     * DOWNLOADED event stamped with another cache file is also forwarded to AudioCacheUpdater, so
     * that file records it. finishDownload runs only for events that are current or pending, which
     * keeps activeDownloads in step with the downloads this service started.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // False when the extra is missing or when currentFilename has changed since the
            // download started, because startDownload stamped the filename that was current at the
            // time. Such events are still handled below if the current map already has the url
            // downloaded, and a cancel or an error also while the url is pending.
            boolean isCurrentAudioCache =
                    ((currentFilename != null && currentFilename.equals(
                            intent.getStringExtra(
                                    "com.CalveNia.HindiSongsss7895.extra.AUDIO_CACHE_FILENAME"))));
            // Marks the url as downloading and adds it to the pending set again, so isPending
            // still treats it as active when its completion arrives.
            if ("com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI");
                if (fromUri == null || fromUri.length() == 0
                        || (!isCurrentAudioCache && !cacheMap.isDownloaded(fromUri))) {
                    return;
                }
                String toPath = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.TO_PATH");
                cacheMap.setStatus(fromUri, CacheState.DOWNLOADING);
                // Adding is idempotent, so a url already pending from startDownload stays a single
                // entry.
                addPendingUrl(fromUri);

                Intent msgIntent = new Intent();
                msgIntent.setAction(
                        "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.DOWNLOADING");
                msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI", fromUri);
                msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.TO_PATH", toPath);
                localBroadcastManager.sendBroadcast(msgIntent);
            }
            // A separate if rather than else-if; the actions differ, so at most one branch runs.
            if ("com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrentAudioCache || cacheMap.isDownloaded(fromUri)) {
                        String toPath = intent.getStringExtra(
                                "com.CalveNia.HindiSongsss7895.extra.TO_PATH");
                        // A finished download is pinned and marked DOWNLOADED. When autoplay was
                        // requested its intent is sent, and a PendingIntent that has been
                        // cancelled is ignored.
                        cacheMap.setPinned(fromUri, true);
                        cacheMap.setStatus(fromUri, CacheState.DOWNLOADED);
                        boolean playWhenReady = intent.getBooleanExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY",
                                false);
                        if (playWhenReady) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra(
                                    "com.CalveNia.HindiSongsss7895.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Whether the url is pending is read before it is removed, so
                        // finishDownload runs only for a download this service is counting.
                        boolean isActive = isCurrentAudioCache || isPending(fromUri);
                        removePendingUrl(fromUri);
                        broadcastDownloaded(fromUri, toPath);
                        if (isActive) {
                            finishDownload();
                        }
                    }
                    // a download for another cache file is written into that file
                    if (!isCurrentAudioCache) {
                        // This runs even when the block above also ran because the current map
                        // already had the url downloaded.
                        String toLocalPath = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.TO_PATH");
                        requestSetDownloaded(
                                intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.AUDIO_CACHE_FILENAME"),
                                fromUri, toLocalPath, intent);
                    }
                }
            } else
            if ("com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI");
                if (fromUri == null || fromUri.length() == 0
                        || (!isCurrentAudioCache && !cacheMap.isDownloaded(fromUri))) {
                    return;
                }
                // Byte counts are cast to int for setProgress and default to 0 when missing.
                // Example: 3000000 of 6000000 fills half the bar.
                long progress = intent.getLongExtra(
                        "com.CalveNia.HindiSongsss7895.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra(
                        "com.CalveNia.HindiSongsss7895.extra.TOTAL_BYTES", 0);
                String toPath = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.TO_PATH");
                String toFileName = (toPath != null) ? baseName(toPath) : "";
                Notification note = getNotificationBuilder().setContentText(
                            toFileName).setProgress(
                            (int)total, (int)progress, false).build();
                // Notifying with the id given to startForeground replaces the content of the
                // foreground notification in place.
                notificationManager.notify(R.id.audio_download_notification, note);
            } else
            if ("com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI");
                // Unlike progress events, a cancel is also accepted for a url that is only
                // pending, so a pending download is still released.
                if (fromUri == null || fromUri.length() == 0
                        || (!isCurrentAudioCache && !cacheMap.isDownloaded(fromUri) && !isPending(fromUri))) {
                    return;
                }
                cacheMap.setStatus(fromUri, CacheState.CANCELLED);
                // The status is set whenever the event passes the filter, but the foreground count
                // drops only for a current or pending download.
                if (isCurrentAudioCache || isPending(fromUri)) {
                    removePendingUrl(fromUri);
                    finishDownload();
                }
            } else
            if ("com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI");
                if (fromUri == null || fromUri.length() == 0
                        || (!isCurrentAudioCache && !cacheMap.isDownloaded(fromUri) && !isPending(fromUri))) {
                    return;
                }
                // The downloader's own message is passed on when present; otherwise the generic
                // error is sent.
                cacheMap.setStatus(fromUri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Intent msgIntent = new Intent();
                    msgIntent.setAction(
                            "com.CalveNia.HindiSongsss7895.AudioCache.broadcast.ERROR");
                    msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.ERROR_MESSAGE", errorMessage);
                    msgIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILE", fromUri);
                    localBroadcastManager.sendBroadcast(msgIntent);
                } else {
                    broadcastError();
                }
                if (isCurrentAudioCache || isPending(fromUri)) {
                    removePendingUrl(fromUri);
                    finishDownload();
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads recorded in a cache file that is not
     * current. SAVED fires the autoplay intent when flagged and is announced as DOWNLOADED. A key
     * that is still pending is also removed from the pending set and releases its share of the
     * foreground count, while cancel and error only do that release.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.CalveNia.HindiSongsss7895.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.KEY");
                if (key == null || key.length() == 0) {
                    return;
                }
                String localPath = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.PATH");
                boolean playWhenReady = intent.getBooleanExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY",
                        false);
                if (playWhenReady) {
                    PendingIntent autoplayIntent = intent.getParcelableExtra(
                            "com.CalveNia.HindiSongsss7895.extra.AUTOPLAY_INTENT");
                    if (autoplayIntent != null) {
                        try {
                            autoplayIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }
                // A download for another cache that the current map did not have downloaded stays
                // pending after the downloader receiver handles it, so its completion is counted
                // here instead.
                if (isPending(key)) {
                    removePendingUrl(key);
                    broadcastDownloaded(key, localPath);
                    finishDownload();
                } else {
                    // A key no longer pending was already counted by the downloader receiver, so
                    // only the broadcast is sent.
                    broadcastDownloaded(key, localPath);
                }
            } else
            if ("com.CalveNia.HindiSongsss7895.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.KEY");
                if (key == null || key.length() == 0) {
                    return;
                }
                if (isPending(key)) {
                    removePendingUrl(key);
                    finishDownload();
                }
            } else
            if ("com.CalveNia.HindiSongsss7895.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.KEY");
                if (key == null || key.length() == 0) {
                    return;
                }
                if (isPending(key)) {
                    removePendingUrl(key);
                    finishDownload();
                }
            }
        }
    }
}
