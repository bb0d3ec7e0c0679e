/*
 * Background service that loads, expands and saves a process-wide current playlist, handling one
 * intent at a time and reporting each outcome through local broadcasts. LOAD reads a saved
 * playlist and drops it when stale. EXPAND builds an expanded playlist from the current one plus
 * four string-array resources and may then save it. SAVE writes the current playlist to an
 * app-private file. Status changes go through setStatus, which also persists them to shared
 * preferences, so the static isLoading, isSaving and isExpanding checks can read them from outside
 * the service. CANCEL is handled in onStartCommand, where it flags the running loader and
 * expander.
 */
package com.CalveNia.HindiSongsss7895;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, it runs LOAD, EXPAND and SAVE in arrival order on one worker thread, while
 * onStartCommand and onDestroy run on the main thread. The volatile fields below are the ones both
 * threads touch.
 */
public class Audio502164_PlaylistManager extends IntentService
{
    /**
     * Shared playlist that EXPAND and SAVE work from. LOAD and a successful EXPAND replace it, and
     * it stays null until something sets it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set by a CANCEL intent and read by the worker between steps. Nothing in this class clears it
     * again.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the last status. setStatus keeps it matched to the persisted value, and
     * the error and not-loaded broadcasts report it.
     */
    private volatile PlaylistStatus status;
    
    public Audio502164_PlaylistManager() {
        super("Audio502164_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a saved copy of any age is
     * accepted. An intent without the extra falls back to one day.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // The action starts with getActionPrefix(), but the extra keys use a different prefix
        // without the Audio502164 segment. onHandleIntent matches these exact strings.
        final Intent intent = new Intent("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.action.LOAD", null, context, Audio502164_PlaylistManager.class);
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * maxAgeMillis is the maximum age in milliseconds, and 0 or less skips the age check. Returns null when
     * the data is stale, missing or unreadable, with the status set to match.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // Each call creates a fresh loader and replaces any earlier one, so onStartCommand and
        // onDestroy act on the read in progress.
        this.loader = new Playlist.PlaylistLoader();
        final Playlist.PlaylistLoader loader = this.loader;
        Playlist playlist = null;
        if (loader != null) {
            PlaylistStatus status;
            try {
                // The time is sampled before loading, so time spent reading the file does not
                // count toward the age.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                // A playlist is built only when the loader reports neither finished nor failed.
                // Otherwise null comes back with no status change, leaving the LOADING status set
                // by onHandleIntent.
                if (!this.loader.isFinished() && this.loader.state != Playlist.PlaylistLoader.State.FAILED) {
                    // Example: loadedAt 1000 and a current time of 5000 give an age of 4000 ms,
                    // which is stale when maxAgeMillis is 3000.
                    final long age = currentTimeMillis - this.loader.loadedAt;
                    // A positive maximum age rejects data that is too old or dated in the future
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    // The playlist is registered with AudioService as soon as it is marked FRESH,
                    // before onHandleIntent makes it current and broadcasts it.
                    playlist = new Playlist(this.loader, this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.playlistLoaded(playlist);
                    return playlist;
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                // A missing file becomes NOT_FOUND without a stack trace. Other I/O errors are
                // printed and become ERROR_LOADING.
                status = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            // This line is reached only from the catch blocks, because the try block always
            // returns, so status is always assigned here.
            this.setStatus(status);
        }
        return playlist;
    }
    
    /**
     * Reads the status persisted by setStatus and gives UNKNOWN when the preferences or the key
     * are missing. setStatus stores enum names, so valueOf maps them back; a string that is not a
     * PlaylistStatus name would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager", Context.MODE_PRIVATE);
        PlaylistStatus status = unknown;
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", unknown.name()));
            }
        }
        return status;
    }
    
    /**
     * Shared start of this service's action and broadcast names. The extra keys do not use it.
     */
    public static String getActionPrefix() {
        return "com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.";
    }
    
    /**
     * Replaces the shared playlist directly, with no status change or broadcast.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audio502164_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * Writes the playlist to an app-private file and broadcasts PLAYLIST_SAVED with the filename.
     * A null playlist, a null or empty filename, or any I/O failure ends in ERROR_SAVING and an
     * error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                final Playlist.PlaylistLoader loader = this.loader;
                // Marks the write in progress. onDestroy leaves the loader alone while the status
                // is SAVING, but a CANCEL intent still sets it to CANCELLED.
                loader.state = Playlist.PlaylistLoader.State.WRITING;
                DataOutputStream dataOutputStream = null;
                try {
                    // MODE_PRIVATE replaces any existing file of that name.
                    dataOutputStream = new DataOutputStream(new BufferedOutputStream(this.openFileOutput(filename, Context.MODE_PRIVATE)));
                    loader.writeTo(dataOutputStream);
                    loader.state = Playlist.PlaylistLoader.State.WRITTEN;
                }
                catch (IOException ex) {
                    loader.state = Playlist.PlaylistLoader.State.FAILED;
                    // Rethrown after marking FAILED, so the outer catch skips the SAVED status and
                    // the success broadcast.
                    throw ex;
                }
                finally {
                    // close runs even if flush throws, and an IOException from either one reaches
                    // the outer catch.
                    if (dataOutputStream != null) {
                        try {
                            dataOutputStream.flush();
                        }
                        finally {
                            dataOutputStream.close();
                        }
                    }
                }
                // SAVED is set only after the stream has been flushed and closed without error.
                this.setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME", filename);
                this.broadcastManager.sendBroadcast(intent);
                // Returning here skips the shared error path below.
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }
    
    /**
     * Updates the field and persists the name with commit, which writes synchronously. readStatus
     * in another component therefore sees the new value once this returns. The boolean that commit
     * returns is not checked.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }
    
    /**
     * The STATUS extra comes from the field, so callers set the failure status before calling. The
     * filename and playlist id are attached only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return Audio502164_PlaylistManager.currentPlaylist;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING also counts as saving, so during an expansion isLoading and isSaving both return
     * true.
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager. IntentService calls onCreate before the first
        // intent, so the field is set before any handler uses it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader is left untouched. Otherwise a loader still
        // reading or writing is marked CANCELLED.
        if (this.status != PlaylistStatus.SAVING && this.loader != null
                && (this.loader.state == Playlist.PlaylistLoader.State.READING || this.loader.state == Playlist.PlaylistLoader.State.WRITING)) {
            this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        // Only a running or pending expander is cancelled.
        if (this.expander != null
                && (this.expander.state == Playlist.PlaylistExpander.State.RUNNING || this.expander.state == Playlist.PlaylistExpander.State.PENDING)) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Dispatches on the action to LOAD, EXPAND or SAVE. A null intent or any other action,
     * including a CANCEL intent that onStartCommand also passed on, does nothing.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first, so isLoading reports true for the whole read.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is DateUtils.DAY_IN_MILLIS (86,400,000 ms).
                // createLoadIntent always sends 0, which turns the check off.
                final long maxAgeMillis = intent.getLongExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load returns. The service flag, a finished loader, or a
                    // cancelled expander left by an earlier EXPAND each turn the outcome into
                    // CANCELLED_LOADING, even when a playlist was read.
                    if (this.cancelled || (this.loader != null && this.loader.isFinished())
                            || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The playlist becomes current before the broadcast, so receivers that
                        // call getCurrentPlaylist see it.
                        Audio502164_PlaylistManager.setCurrentPlaylist(playlist);
                        loadedIntent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                        return;
                    }
                    final Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    // STATUS carries whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
                    // or still LOADING when the loader finished or failed without an exception.
                    notLoadedIntent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
                // A missing or empty filename ends here. broadcastError attaches the filename only
                // when it is non-null, so an empty one is still sent.
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
            }
            else if ("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = Audio502164_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.playlistId;
                    // Each id defaults to 0 when absent. getStringArray is called on all four, so
                    // a caller must supply valid string-array ids.
                    final int filesResId = intent.getIntExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so saving still runs and savePlaylist
                    // rejects it with ERROR_SAVING. An empty filename turns saving off.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL received before this point stops the work before any expander is
                    // built.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.playlistId);
                        return;
                    }
                    else if (currentPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander takes the current playlist's id and source URL, and it
                            // copies the playlist's name and labels before expanding.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.playlistId, currentPlaylist.sourceUrl);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander expander = this.expander;
                                expander.name = currentPlaylist.name;
                                expander.descriptionLabel = currentPlaylist.descriptionLabel;
                                expander.fileLabel = currentPlaylist.fileLabel;
                                expander.typeLabel = currentPlaylist.typeLabel;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after expand returns, so a CANCEL during the expansion discards any
                    // result that was built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    // AudioService is told about the old current playlist, and only afterwards
                    // does the expanded one become current and its id get broadcast. If saving was
                    // requested, the status then moves from EXPANDED to SAVING and on to SAVED or
                    // ERROR_SAVING.
                    if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.playlistExpanded(currentPlaylist);
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        Audio502164_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                        expandedIntent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.playlistId);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                        if (saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    return;
                }
                // With no current playlist there is nothing to expand, so the error carries
                // neither a filename nor an id.
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
            }
            else {
                if (!"com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.action.SAVE".equals(action)) {
                    return;
                }
                // savePlaylist sets SAVING again itself. A null current playlist or filename ends
                // in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audio502164_PlaylistManager.currentPlaylist, intent.getStringExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME"));
            }
        }
    }
    
    /**
     * Runs on the main thread before the intent is queued, which is how a CANCEL reaches work
     * already running on the worker. It raises the flag, marks the loader CANCELLED, cancels the
     * expander and stops the service.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            if ("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        // The CANCEL intent is still handed to IntentService, which queues it like any other
        // intent.
        return super.onStartCommand(intent, flags, startId);
    }
}
