package com.CalveNia.HindiSongsss7895;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity which plays the tracks of a playlist using the audio service.
 */
public class Audio502164 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    /**
     * Background task which synchronizes the cache states of the playlist's items with the files in storage
     * and with the state of the player.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * The activity whose playlist is synchronized.
         */
        Audio502164 owner;

        @Override
        protected final void onCancelled() {
        }

        /**
         * Returns TRUE when any cache state changed, so onPostExecute redraws the list. Without a
         * playlist or a bound cache service it changes nothing and returns FALSE.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean sync = false;

            if (owner.playlist != null && owner.audioCacheService != null) {
                boolean writeable; // can external storage be read?
                String state = Environment.getExternalStorageState();
                // MEDIA_MOUNTED_READ_ONLY also counts, because the checks below only test whether
                // cached files exist. When storage is not mounted at all, every file check fails:
                // pinned items are unpinned and DOWNLOADED items drop back to NONE.
                writeable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

                boolean autoDownload = ConnectivityChecker.isAutoDownloadAllowed();

                AudioItem currentItem = null;
                boolean currentPlaylist = false;
                String url; // a shortcut to the URL of an item
                boolean isCurrentItem = false;
                CacheItem cacheItem;
                int size;
                CacheItem.CacheState status; // cache status of the item being evaluated
                CacheItem.CacheState newStatus;
                AudioItem item;

                if (owner.audioService != null) {
                    // Player states are applied only when the service holds this same playlist.
                    // For any other playlist the empty item is compared instead, so no track here
                    // counts as current.
                    currentPlaylist = owner.playlist.matches(owner.audioService.getPlaylist()); // is this the current playlist?
                    if (currentPlaylist) {
                        currentItem = owner.audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }

                    // Loop through all tracks in the playlist one by one.
                    size = owner.playlist.size();
                    // isCancelled() is checked on every pass, so onStop can end a long sweep
                    // between items. States already written in this pass stay written.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        item = owner.playlist.getItem(i); // get an item from the playlist
                        if (item == null) {
                            continue;
                        }
                        url = item.url;

                        // URLs are compared after normalizeUrl and ignoring case, so two spellings
                        // of one address mark the same track as current. A null URL on either side
                        // never counts as current.
                        if (currentItem != null && item.url != null && currentItem.url != null) {
                            isCurrentItem = AudioItem.normalizeUrl(item.url).equalsIgnoreCase(AudioItem.normalizeUrl(currentItem.url));
                        } else {
                            isCurrentItem = false;
                        }

                        // getItem is dereferenced without a null check, so isDownloaded(url) must
                        // imply that getItem(url) returns an item.
                        if (owner.audioCacheService.isDownloaded(url)) {
                            cacheItem = owner.audioCacheService.getItem(url);
                            // A pinned item stays pinned only while its file exists. The file path
                            // must be non-empty and must resolve through getFilePath to an
                            // existing file.
                            if (cacheItem.pinned) {
                                boolean cacheFileExists = writeable
                                        && owner.audioCacheService != null
                                        && cacheItem.filePath != null
                                        && cacheItem.filePath.length() > 0
                                        && new File(owner.audioCacheService.getFilePath(cacheItem.filePath)).exists();

                                if (!cacheFileExists) {
                                    owner.audioCacheService.setPinned(url, false);
                                    sync = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean cacheFileExists = writeable
                                        && owner.audioCacheService != null
                                        && cacheItem.filePath != null
                                        && cacheItem.filePath.length() > 0
                                        && new File(owner.audioCacheService.getFilePath(cacheItem.filePath)).exists();
                                if (cacheFileExists) {
                                    owner.audioCacheService.setPinned(url, true);
                                } else {
                                    owner.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                                sync = true;
                            }

                            status = cacheItem.state;
                            // Queued items go to the download queue only when automatic downloads
                            // are allowed and the item is cacheable and not live.
                            if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable() && !item.streamType.isLive()) {
                                    owner.audioCacheService.queueDownload(item.url);
                                }
                            } else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark on an item that is not the service's
                                // current track in this playlist is reset to STOPPED.
                                if (!currentPlaylist || !isCurrentItem) {
                                    owner.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    sync = true;
                                }
                            }
                        }

                        // The service's current track gets STREAMING, PLAYING or PAUSED from the
                        // player. When the player is neither playing nor paused, the state is left
                        // as it is.
                        if (currentPlaylist && isCurrentItem) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    newStatus = CacheItem.CacheState.STREAMING;
                                } else {
                                    newStatus = CacheItem.CacheState.PLAYING;
                                }
                            } else if (owner.audioService.isPaused()) {
                                newStatus = CacheItem.CacheState.PAUSED;
                            } else {
                                // continue also skips setting the sync flag, so this case alone
                                // never causes a redraw.
                                continue;
                            }
                            owner.audioCacheService.setStatus(url, newStatus);
                            sync = true;
                        }
                    }
                } else {
                    // Loop through all tracks in the playlist one by one.
                    size = owner.playlist.size();
                    // Without a bound audio service only the file checks run, and states that come
                    // from the player are left untouched.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        item = owner.playlist.getItem(i); // get an item from the playlist
                        if (item == null) {
                            continue;
                        }
                        url = item.url;
                        if (owner.audioCacheService.isDownloaded(url)) {
                            cacheItem = owner.audioCacheService.getItem(url);
                            if (cacheItem.pinned) {
                                boolean cacheFileExists = writeable
                                        && owner.audioCacheService != null
                                        && cacheItem.filePath != null
                                        && cacheItem.filePath.length() > 0
                                        && new File(owner.audioCacheService.getFilePath(cacheItem.filePath)).exists();

                                if (!cacheFileExists) {
                                    owner.audioCacheService.setPinned(url, false);
                                    sync = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean cacheFileExists = writeable
                                        && owner.audioCacheService != null
                                        && cacheItem.filePath != null
                                        && cacheItem.filePath.length() > 0
                                        && new File(owner.audioCacheService.getFilePath(cacheItem.filePath)).exists();
                                if (cacheFileExists) {
                                    owner.audioCacheService.setPinned(url, true);
                                } else {
                                    owner.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                                sync = true;
                            }
                        }
                    }
                }
            }

            // Always a non-null Boolean, which the unboxing cast in onPostExecute relies on.
            return new Boolean(sync);
        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean sync = (Boolean) result;
            // A task cancelled in onStop leaves the list alone. The list is also not redrawn when
            // nothing changed.
            if (!isCancelled() && sync && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    } //*** end helper class ***

    /**
     * Receiver which listens for broadcast Intents sent by AudioService.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        /**
         * Every broadcast is ignored while this activity's playlist is not the one loaded in the
         * service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Leave now if current playlist is not the one playing
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.CalveNia.HindiSongsss7895.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.STATE");
                intent.getIntExtra("com.CalveNia.HindiSongsss7895.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra is missing or is not the name of a
                // PlaybackState constant, so the sender must put the enum name.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getTrackTitle());
                        }
                        updatePlayPauseVisibility(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            // Preparing starts the new track from zero: the seek bar goes to 0 and
                            // the time to "0:00".
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseVisibility(false);
                        stopTitleBlink();
                        // On Stopped the title is blanked, unless it already reads the "no track"
                        // text, which is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;

                    case Playing:
                        updatePlayerUi();
                        updatePlayPauseVisibility(true);
                        stopTitleBlink();
                        break;

                    case Paused:
                        updatePlayPauseVisibility(false);
                        startTitleBlink();
                        break;

                    default:
                        break;
                }

                // Let the adapter know to redraw
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CalveNia.HindiSongsss7895.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0, which resets the bar and shows
                    // "0:00".
                    int position = intent.getIntExtra("com.CalveNia.HindiSongsss7895.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.CalveNia.HindiSongsss7895.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { // new "now playing" text
                // show the text in the title area of the activity
                String nowPlayingText = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the "no track" text instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else { // got some text
                    // If the player is stopped and a title other than "No track" is showing, then show a blank string in the
                    // title area.
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        // While the player is stopped, new text replaces only the "no track"
                        // title; any other title is blanked.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTitleText(nowPlayingText);
            } else if ("com.CalveNia.HindiSongsss7895.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.CalveNia.HindiSongsss7895.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.ERROR_MESSAGE");
                // A missing ERROR_MESSAGE extra leaves the title unchanged.
                if (errorString != null) {
                    setTitleText(errorString);
                }
            }
        }
    } //*** end helper class ***

    /**
     * Receiver for broadcast intents from SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.CalveNia.HindiSongsss7895.SetRingtoneService.RINGTONE_SET".equals(action)) { // ringtone was set
                // nothing to do
            } else if ("com.CalveNia.HindiSongsss7895.SetRingtoneService.ERROR".equals(action)) { // an error occurred
                // nothing to do
            }
        }
    }

    /**
     * Receiver which listens for broadcast Intents sent by AudioCacheService.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    } //*** end helper class ***

    /**
     * Listens for broadcast intents from the playlist manager.  This triggers updating the UI when the playlist
     * is loaded or expanded.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean samePlaylist;
            Playlist.ShuffleMode oldShuffleMode;
            Playlist loadedPlaylist;
            Playlist.RepeatMode oldRepeatMode;
            String errorStatus;

            if ("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is worked out before playlist is replaced, so it compares the service's
                // playlist with the old local one. It is also true when the service has no
                // playlist yet.
                samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // Both modes are read before the swap and copied onto the loaded playlist, so
                // loading keeps the current shuffle and repeat choice.
                oldRepeatMode = getRepeatMode();
                oldShuffleMode = getShuffleMode();
                loadedPlaylist = Audio502164_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    // The service's current track is located in the new playlist here, before
                    // setPlaylist below hands the playlist over.
                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // The loaded playlist is written back through the manager. The expanded case
                    // below does not save, because expandPlaylist already sends
                    // SAVE_AFTER_EXPANDING.
                    savePlaylist();

                    // The service gets the playlist only when it had none or played a matching
                    // one. Otherwise it keeps playing its own list.
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.currentIndex = 0;
                    }

                    updatePlayerUi();
                    // updatePlayerUi does not start the blink, so a paused player needs it started
                    // here.
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                }
            } else if ("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { // the playlist was not loaded
                // A load that gives no playlist falls back to expanding it from the track
                // resources.
                expandPlaylist();
            } else if ("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { // the playlist was expanded successfully
                samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                oldRepeatMode = getRepeatMode();
                oldShuffleMode = getShuffleMode();
                loadedPlaylist = Audio502164_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.currentIndex = 0;
                    }
                }
                // The refresh progress stops even when no expanded playlist was pending.
                hideRefreshItem();
            } else if ("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.ERROR".equals(action)) {
                errorStatus = intent.getStringExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.STATUS");
                if (errorStatus != null) {
                    // valueOf throws for a STATUS string that is not a PlaylistStatus name.
                    handleErrorResponse(PlaylistStatus.valueOf(errorStatus));
                }
            }
        }

        /**
         * Only ERROR_EXPANDING needs UI work: it stops the refresh progress that expandPlaylist
         * started. Load and save errors are ignored.
         */
        private void handleErrorResponse(PlaylistStatus status) {
            switch (status) {
                case ERROR_LOADING:
                case ERROR_SAVING:
                    break;

                case ERROR_EXPANDING:
                    hideRefreshItem();
                    break;

                default:
                    break;
            }
        }
    } //*** end helper class ***

    private static boolean showPlaylistHint = true;

    /**
     * Set to true when a non-configuration instance is retained; reset in onPause().
     */
    private boolean configChanging;

    /**
     * Saved state.  True if the media info dialog is visible.
     */
    boolean showingTrackInfo;

    /**
     * Index of this activity in the list of activity classes.
     */
    int activityIndex = -1;

    /**
     * Shortcut reference to the audio service if it is bound to this activity.
     */
    private AudioService audioService;

    /**
     * Shortcut reference to the audio cache service if it is bound to this activity.
     */
    private AudioCacheService audioCacheService;

    /**
     * Handles broadcast intents received from AudioService.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Receives broadcasts from the playlist manager.  Used to handle playlist-loaded and -expanded conditions.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Receiver for intents from SetRingtoneService.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Manager for broadcast Intent receivers registered from this activity.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * If set, this is the item for which media info is retrieved and displayed.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Task which synchronizes cached items and updates the list.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Task which gets media info in the background.
     */
    TrackInfoTask trackInfoTask;

    /**
     * URL of the last stream for which the metadata has been shown.
     */
    volatile String lastBadHtml;

    /**
     * Reference to the layout manager for the RecyclerView.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Flag that tracks whether the refresh progress is supposed to be showing.  It's used to restore the state
     * when the activity is recreated.
     */
    private boolean progressAnimating;

    /**
     * Track info view.
     */
    private View trackInfoView;

    /**
     * The current track's metadata as formatted text for display to the user.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * Scroll offset of the track info text. It is saved only while the dialog shows and applied
     * after the dialog's layout.
     */
    int trackInfoScrollY;

    /**
     * Cleared in onCreate. When true, the first track plays once both the service and the playlist
     * are ready.
     */
    private boolean autoPlayPending;

    /**
     * Tracks whether the refresh menu item should be visible.
     */
    private boolean refreshNeeded;

    /**
     * The index passed in via intent for auto-playing a track.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * True if a saved playlist exists which can be loaded or expanded.
     */
    private boolean playlistExpandable;

    /**
     * Menu item shown in the action bar used to refresh the current playlist.
     */
    private MenuItem refreshMenuItem;

    /**
     * Request code used to identify the type of pending request.
     */
    private int pendingRequestType = -1;

    /**
     * Index of the pending track related to the pending request.
     */
    private int pendingTrackIndex = -1;

    /**
     * The player type used to play tracks and streams.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The playlist shown in this activity.
     */
    private Playlist playlist;

    private PlayerCallback playerCallback;

    /**
     * A shortcut reference to the playlist's RecyclerView.
     */
    protected RecyclerView recyclerView;

    /**
     * Reference to the seek bar.  NULL if there is no seek bar in the layout.
     */
    private SeekBar seekBar;

    /**
     * Used to display the current time in the music controls section of the layout.
     */
    private TextView currentTimeView;

    /**
     * Used to display the total time in the music controls section of the layout.
     */
    private TextView totalTimeView;

    /**
     * Used to display the track title in the music controls section of the layout.
     */
    private TextView titleView;

    /**
     * The text currently shown in the title field.
     */
    private String statusText;

    /**
     * The background color of the music controls.
     */
    private int accentColor;

    /**
     * The play button.
     */
    private ImageButton playButton;

    /**
     * The pause button.
     */
    private ImageButton pauseButton;

    /**
     * A toast used for showing messages to the user.
     */
    private Toast toast = null;

    /**
     * The color used for the primary indicators when the associated setting is "turned on."
     */
    private int primaryColor = -536870913;

    /**
     * The color used for the secondary indicators.
     */
    private int secondaryColor = -536870913;

    /**
     * Tracks whether or not the audio service is bound to this activity.
     */
    private boolean serviceBound = false;

    /**
     * Flag which tracks whether the service bind has been requested.  We need this so we don't try to
     * bind more than once.
     */
    private boolean bindRequested = false;

    /**
     * Tracks whether we can set the ringtone, notification sound, etc.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Flag that turns on/off the share action.
     */
    private boolean showShareAction = true;

    /**
     * The current time blinking toggles between visible and invisible.  This flag tracks
     * which state is set by the next change.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Allows messages to be posted back to the main thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Tracks the current display rotation.
     */
    private int displayRotation = -1;

    /**
     * Connection instance for binding and unbinding from the AudioService.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        // A matching service playlist replaces the local object, so both sides share one current
        // index and shuffle order. A pending auto-play runs here only if the playlist already
        // exists; otherwise refreshPlaylistAdapter handles it after loading.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            audioService = (AudioService) binder.service.get();

            serviceBound = true;

            updatePlayerUi();

            if (audioService != null && isCurrentPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }

            if (null != playlist && null != audioService) {
                Playlist targetPlaylist = audioService.getPlaylist();
                // An empty service playlist is treated like a missing one and replaced by the
                // local playlist.
                if (null != targetPlaylist && 0 != targetPlaylist.size()) {
                    // A non-matching service playlist is left alone, and the service keeps playing
                    // it.
                    if (playlist.matches(targetPlaylist)) {
                        playlist = targetPlaylist;
                        audioService.currentIndex = 0;
                        audioService.setAutoStart(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(targetPlaylist);
                        }
                    }
                } else { // The service has no playlist.  Give it the local playlist.
                    audioService.setPlaylist(playlist);
                    audioService.currentIndex = 0;
                    audioService.setAutoStart(false);
                }

                // A track index from the launching intent wins over autoPlayPending. Both are
                // cleared, so a later rebind does not start playback again.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection instance for binding and unbinding from the AudioCacheService.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Moves the cache service onto the shared "audio_cache.dat" file, then merges this
        // screen's own cache file into it.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            audioCacheService = (AudioCacheService) binder.service.get();

            cacheBound = true;

            // Switch the service to the shared cache file.
            if ("audio_cache.dat".length() > 0) {
                if (audioCacheService.cacheMap != null) {
                    if (!"audio_cache.dat".equals(audioCacheService.currentFilename)) {
                        // With a cache map but no file name there is nothing to save first.
                        // selectCache gets true here and false in the other two cases.
                        if (audioCacheService.currentFilename == null || audioCacheService.currentFilename.length() <= 0) {
                            audioCacheService.selectCache("audio_cache.dat", true);
                        } else {
                            // The current file is saved before it is closed, so the in-memory
                            // state is written before switching files.
                            audioCacheService.saveFile(audioCacheService.currentFilename);
                            audioCacheService.closeCache(audioCacheService.currentFilename);
                            audioCacheService.selectCache("audio_cache.dat", false);
                        }
                    }
                } else {
                    audioCacheService.selectCache("audio_cache.dat", false);
                }
            }

            // Merge this activity's own cache file into the shared one.
            // A file is merged only while it is not yet merged and not the file already loaded.
            // MERGE_AND_DELETE is sent along with the file name.
            if ("Audio502164_cache.dat".length() > 0 && !AudioCacheService.isNotFound(audioCacheService, "Audio502164_cache.dat")
                    && !"Audio502164_cache.dat".equals(audioCacheService.currentFilename)) {
                Intent intent = new Intent(audioCacheService, AudioCacheLoader.class);
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME", "Audio502164_cache.dat");
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.MERGE_AND_DELETE", true);
                audioCacheService.startService(intent);
            }

            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.owner = Audio502164.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            playerCallback = null;
        }
    };

    /**
     * Flag to track if the AudioCacheService is bound to this activity or not.
     */
    private boolean cacheBound;

    /**
     * Blinks the current time field while the player is paused.
     */
    private TitleBlinker titleBlinker = new TitleBlinker(new Runnable() {
        // Each run flips titleBlinkVisible, which holds the visibility the next run applies.
        // Nothing changes until the time view has been found.
        @Override
        public void run() {
            if (null != currentTimeView) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    private Runnable progressUpdater = new Runnable() {
        /**
         * Updates the seek bar and the current time using {@link AudioService#getPosition()}.  Reschedules
         * itself for as long as the player is playing.  Does nothing if no seek bar is found.
         */
        @Override
        public void run() {
            // A position of -1 shows "0:00". The chain ends when the player stops or when onStop
            // clears seekBar, because no further run is posted.
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (-1 != position) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                // Be sure to schedule the next update if music is still playing
                if (audioService.isPlaying()) {
                    // Repeats every 1000 ms on the seek bar's handler, but only while the player
                    // is playing.
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Gets an analytics event name for the current activity.
     *
     * @return The analytics event name.
     */
    private static String getAnalyticsEvent() {
        // Returns "audio_event" and is never null, so the null checks at its callers always pass.
        return "Audio_event".toLowerCase();
    }

    /**
     * Sets the layout for the content area.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    private static AndromoActivity.AdState adState = new AndromoActivity.AdState();

    /**
     * Tells whether or not ad content should be displayed.
     *
     * @return True if ads should be shown, false otherwise.
     */
    @Override
    protected final boolean shouldShowAds() {
        // The result is kept in the static adState, so the ad network check runs once per process
        // and is shared by all instances of this activity.
        AndromoActivity.AdState state = adState;
        if (!state.checked) {
            // The condition is always true, so ads show exactly when AdChecker returns an ad
            // network.
            state.showAds = "none".equals("none") ? AdChecker.getAdNetwork(this) != null : true;
            state.checked = true;
        }
        return state.showAds;
    }

    /**
     * Gets the list of activity class names.
     *
     * @return The activity class names.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "Audio";
    }

    /**
     * Gets the activity title.
     *
     * @return The title.
     */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio502164_activity_title);
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Applies the background color to the music controls and the theme colors to the UI.
     *
     * @param color      The background color, or -1 to keep the current one.
     * @param themeColor The primary color, or -1 to take it from the theme.
     */
    @Override
    protected final void onApplyColors(int color, int themeColor) {
        // -1 keeps the current background color. The theme colors are applied either way.
        if (color != -1) {
            // Apply per-activity background color.
            accentColor = color;
            LinearLayout musicControls = findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(accentColor);
            }
        }

        // Apply the theme colors to the UI.
        applyThemeColors(themeColor);
    }

    /**
     * Fills the context menu of a list item.
     *
     * @param menu     The menu instance used to add the menu items for the context menu.
     * @param position The adapter position and model index of the context menu item.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each menu item's id is the list position, and its group id is the action: 6 track info,
        // 1 ringtone, 2 notification sound, 3 alarm sound, 4 share. onContextItemSelected decodes
        // both.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only for an existing item. The other actions are added
                // even when the item is null.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Only offered on devices with a phone
            if (ringtoneMenuEnabled && hasCellularService()) {
                // The ringtone entry needs a device whose phone type is not NONE.
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the UI and loads or builds the playlist.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down, then this
     *                           Bundle contains the data it most recently supplied in {@link #onSaveInstanceState(Bundle)}.
     *                           Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onStart registers the receivers through this manager, so it must be set here.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.Audio502164_activity_title);
        }

        // Initialize the layout for the music controls section
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id instead of replacing it.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Set click listeners for the music control buttons
        if (null == playButton) {
            playButton = findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }
        if (null == pauseButton) {
            pauseButton = findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = findViewById(R.id.prev);
        if (null != button) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.next);
        if (null != button) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.indicator_shuffle);
        if (null != button) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.indicator_repeat);
        if (null != button) {
            button.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler);
        // The RecyclerView's own size does not depend on its items.
        recyclerView.setHasFixedSize(true); // optimization
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Find the index of this activity in the list of activities.
        if (-1 == activityIndex) {
            // The array holds class names without the package prefix. With package name
            // "com.CalveNia.HindiSongsss7895", the entry "Audio502164" matches
            // "com.CalveNia.HindiSongsss7895.Audio502164". activityIndex stays -1 when no entry
            // matches.
            String[] activities = getActivityClasses();
            String pkg = getClass().getName();
            String prefix = getPackageName() + ".";
            int count = activities.length;
            for (int i = 0; i < count; i++) {
                if (pkg.equals(prefix + activities[i])) {
                    activityIndex = i;
                    break;
                }
            }
        }

        boolean initNetwork = false; // true if track info was showing or being retrieved
        // The bundle keys read here must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            initNetwork = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != pendingTrackInfoItem) {
                initNetwork = true;
            }

            // Restore media info state from bundle
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore the status text showing in the player title bar.
            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                // The title is restored before the service binds; updatePlayerUi may replace it
                // later.
                setTitleText(statusText);
            }

            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Check for an auto-play request.
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no auto-play. onServiceConnected or refreshPlaylistAdapter consumes the
            // value.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // While the manager is busy no new request starts. Its result arrives through
        // PlaylistManagerReceiver.
        if (!Audio502164_PlaylistManager.isLoading(this)) {
            // Load the playlist
            playlistExpandable = Playlist.hasSaved(this);
            if (playlistExpandable) {
                refreshNeeded = true;

                boolean useCurrent = showingTrackInfo || initNetwork;
                if (useCurrent) {
                    // Max age is 0 while track info is showing or pending. Otherwise it is one
                    // day.
                    loadPlaylist(0L);
                } else {
                    loadPlaylist(DateUtils.DAY_IN_MILLIS);
                }
            } else { // CASE: saved playlist doesn't exist
                // Without a saved playlist, the list is built right away from the four track
                // resource arrays and shown at once. refreshNeeded stays false.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audio502164/playlist_940822_650169_502164";
                expander.mode = Playlist.PlaylistExpander.Mode.RESOURCES;
                Resources resources = getResources();
                expander.setTracks(resources.getStringArray(R.array.Audio502164_track_files),
                        resources.getStringArray(R.array.Audio502164_track_titles),
                        resources.getStringArray(R.array.Audio502164_track_descriptions),
                        resources.getStringArray(R.array.Audio502164_track_types));
                expander.source = Playlist.Source.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.className = getClass().getName();
                playlist = expander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // With saved state, refreshNeeded and playlistExpandable were already restored from
            // the bundle.
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.hasSaved(this);
                refreshNeeded = playlistExpandable;
            }
            // Shows the progress of an expansion already running. If the menu item does not exist
            // yet, the progress starts when the menu is created.
            if (Audio502164_PlaylistManager.isExpanding(this)) {
                updateRefreshVisibility();
            }
        }

        // Set the volume controls
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));

        // Track the rotation of the display.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // displayRotation stays -1 when no display is returned.
        if (null != display) {
            displayRotation = display.getRotation();
        }

        // -1 takes the primary color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Creates dialogs which show up on demand following a call to {@link #showDialog(int)}.
     *
     * @param dialogType The dialog ID.
     * @return The dialog to be shown.
     * @see #onPrepareDialog(int, Dialog)
     */
    @Override
    protected Dialog onCreateDialog(int dialogType) {
        // Dialog 2 shows the track info. Dialog 3 is the progress dialog whose preparation starts
        // the retrieval.
        Dialog dialog = null;

        switch (dialogType) {
            case 2: { // track info
                LayoutInflater inflater = LayoutInflater.from(Audio502164.this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                dialog = builder.setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // showingTrackInfo is saved in onSaveInstanceState, so every way
                                // of closing the dialog must clear it, or it reopens after
                                // recreation.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
            }
            break;

            case 3: { // progress
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling also clears pendingTrackInfoItem, so a later save
                                // does not store it. removeDialog drops the managed dialog, so the
                                // next showDialog(3) builds a fresh one.
                                if (null != trackInfoTask) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackInfoItem = null;

                                    removeDialog(3);
                                }
                            }
                        });
                dialog = progressDialog;
            }
            break;

            default:
                dialog = super.onCreateDialog(dialogType);
                break;
        }

        return dialog;
    }

    /**
     * Fills the track info dialog, or starts retrieving the track info when the progress dialog is shown.
     *
     * @param dialogType The dialog ID.
     * @param dialog     The dialog to initialize.
     */
    @Override
    protected void onPrepareDialog(int dialogType, Dialog dialog) {
        // Runs on every showDialog call, so each showing of dialog 3 starts a new retrieval.
        super.onPrepareDialog(dialogType, dialog);

        switch (dialogType) {
            case 2: { // track info
                // Nothing is filled after the user closed the dialog or before its view exists.
                if (!showingTrackInfo) {
                    return;
                }
                if (null == trackInfoView) {
                    return;
                }

                // Show the track title.
                TextView textView = trackInfoView.findViewById(R.id.title_text);
                if (null != textView) {
                    textView.setText(((null != trackInfoTitle) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                // Show the artist heading and text only if there's something to show.
                View dlgHeading = trackInfoView.findViewById(R.id.artist_heading);
                View dlgLine = trackInfoView.findViewById(R.id.artist_line);
                textView = trackInfoView.findViewById(R.id.artist_text);
                // Each section (heading, line and text) shows only for non-empty text and is GONE
                // otherwise, so empty sections take no space.
                if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0)) {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.VISIBLE);
                    }
                    if (null != textView) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.GONE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.GONE);
                    }
                    if (null != textView) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Show the album heading and text only if there's something to show.
                dlgHeading = trackInfoView.findViewById(R.id.album_heading);
                dlgLine = trackInfoView.findViewById(R.id.album_line);
                textView = trackInfoView.findViewById(R.id.album_text);
                if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0)) {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.VISIBLE);
                    }
                    if (null != textView) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.GONE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.GONE);
                    }
                    if (null != textView) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Show the year heading and text only if there's something to show.
                dlgHeading = trackInfoView.findViewById(R.id.year_heading);
                dlgLine = trackInfoView.findViewById(R.id.year_line);
                textView = trackInfoView.findViewById(R.id.year_text);
                if ((null != trackInfoYear) && (trackInfoYear.length() > 0)) {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.VISIBLE);
                    }
                    if (null != textView) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.GONE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.GONE);
                    }
                    if (null != textView) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Show the Shoutcast heading and text only if there's something to show.
                dlgHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                dlgLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = trackInfoView.findViewById(R.id.shoutcast_text);
                if ((null != trackInfoShoutcast) && (trackInfoShoutcast.length() > 0)) {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.VISIBLE);
                    }
                    if (null != textView) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.GONE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.GONE);
                    }
                    if (null != textView) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Show the description heading and text only if there's something to show.
                dlgHeading = trackInfoView.findViewById(R.id.description_heading);
                dlgLine = trackInfoView.findViewById(R.id.description_line);
                textView = trackInfoView.findViewById(R.id.description_text);
                if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0)) {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.VISIBLE);
                    }
                    if (null != textView) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Restore the scroll position.
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog has laid out the text.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (null != dlgHeading) {
                        dlgHeading.setVisibility(View.GONE);
                    }
                    if (null != dlgLine) {
                        dlgLine.setVisibility(View.GONE);
                    }
                    if (null != textView) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
            break;

            case 3: { // progress
                final AudioItem item = pendingTrackInfoItem;
                if (null != item) {
                    // Metadata of a live stream is fetched only when its URL differs from
                    // lastBadHtml. Otherwise the dialog opens with empty metadata.
                    if (item.streamType.isLive()) {
                        if (isNewHtml(item.url)) {
                            pendingTrackInfoItem = item;

                            TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                                @Override
                                public void onTrackInfoRetrieved(StreamMetadata metadata) {
                                    showTrackInfo(item, metadata);
                                }
                            };

                            MetadataTask task = new MetadataTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.url});
                            // Leaves the switch; the track info dialog for this case is opened
                            // later by showTrackInfo.
                            break;
                        }
                        // The metadata of this stream was shown already.
                        showTrackInfo(item, StreamMetadata.empty());
                    } else {
                        pendingTrackInfoItem = item;

                        TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                            @Override
                            public void onTrackInfoRetrieved(StreamMetadata metadata) {
                                showTrackInfo(item, metadata);
                            }
                        };

                        // Asset paths are relative to the playlist folder: folder "music" and url
                        // "a.mp3" give "music/a.mp3". A null or empty folder leaves the url as it
                        // is.
                        if (item.isAsset()) {
                            AssetRingtoneTask task = new AssetRingtoneTask(callback);
                            trackInfoTask = task;
                            try {
                                String path = item.url;
                                String folder = playlist.folder;
                                if ((null != folder) && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                // Display what is known on the UI thread.
                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        public void run() {
                                            Audio502164.this.removeDialog(3);
                                            setTrackInfo(item, StreamMetadata.empty());
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            Audio502164.this.showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteRingtoneTask task = new RemoteRingtoneTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.url});
                        }
                    }
                } else {
                    // Nothing to retrieve; dismiss the dialog on the UI thread.
                    if (mainHandler != null) {
                        // Posted so dialog 3 is removed after this prepare call returns.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                Audio502164.this.removeDialog(3);
                            }
                        });
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Creates the options menu for the given menu instance.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Only show the "share" action if it is turned on.
        if (!showShareAction) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem item = menu.findItem(R.id.share);
            if (null != item) { // Always show as action.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != item) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // refreshMenuItem is kept only while a saved playlist can be refreshed; otherwise the item
        // is removed and the field cleared.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Starts a refresh progress that was requested before this menu existed.
            if (progressAnimating) {
                updateRefreshVisibility();
            }
        } else { // Remove the menu item since we don't need it.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels the track info task before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (null != trackInfoTask) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turns shuffling on and off.
     *
     * @param mode  The new shuffle mode.
     * @param toast Text to display in a Toast when the mode has changed. (Omitted if NULL is passed in.)
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Turning shuffle on reshuffles the local playlist every time.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's playlist copies the local order when the sizes agree or it has no
                // items, so both lists shuffle the same way. Otherwise it shuffles on its own.
                boolean copiedShuffleOrder = false; // true if the shuffle order was copied from the activity's playlist

                // Use the activity's shuffle order if it fits the service's playlist.
                if ((playlist != null) && (playlist != null)
                        && (playlist.shuffleOrder != null) && ((servicePlaylist.items == null) || (servicePlaylist.items.size() == 0)
                            || (playlist.shuffleOrder.size() == servicePlaylist.items.size()))) {
                    servicePlaylist.shuffleOrder = new ArrayList<Integer>(playlist.shuffleOrder);
                    copiedShuffleOrder = true;
                }
                if (!copiedShuffleOrder) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        // Write the mode to settings
        SharedPreferences prefs = getAppPreferences();
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored under PLAYLIST_MODE, which getShuffleMode reads before it looks at any
                // playlist.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Null or empty text shows no toast; the menu items pass null.
        if ((toast != null) && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * SEQUENTIAL resets the drawable and tints it with secondaryColor. SHUFFLE keeps the current
     * drawable and tints it with primaryColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        int color;
        ImageButton autoShuffle = findViewById(R.id.indicator_shuffle);
        if (null != autoShuffle) {
            switch (mode) {
                case SEQUENTIAL:
                    // Icon color to indicate current state.
                    autoShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;

                case SHUFFLE:
                    // Icon color to indicate current state.
                    color = primaryColor;
                    break;

                default:
                    autoShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    autoShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            autoShuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Persists the current list position and the state of the playlist.
     */
    private void savePlaybackState() {
        if (null != layoutManager) {
            // Get the list position
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no item is fully visible, for example in an empty list, and 0 is stored
            // then.
            if (-1 == index) {
                index = 0;
            }
            // Save the list position, player state and current track
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            // These are activity-private preferences, unlike getAppPreferences, which opens a
            // shared file by name. refreshPlaylistAdapter reads listIndex back.
            if (null != prefs) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (null != playlist) {
                        editor.putString("playerState", playlist.playerState.name());
                        int playlistIndex = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", playlistIndex);
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePlaybackState();
        configChanging = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // NOTE: The state is restored in onCreate().
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Checks the current shuffle and repeat modes in their sub-menus.
     *
     * @param menu The menu instance.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shuffle sub-menu
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (null != item) {
            SubMenu subMenu = item.getSubMenu();
            if (null != subMenu) {
                // Any mode other than SEQUENTIAL checks the "on" item.
                int itemId = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem radioItem = subMenu.findItem(itemId);
                if (null != radioItem) {
                    radioItem.setChecked(true);
                }
            }
        }

        // Repeat sub-menu
        item = menu.findItem(R.id.repeat_mode);
        if (null != item) {
            SubMenu subMenu = item.getSubMenu();
            if (null != subMenu) {
                Playlist.RepeatMode repeatMode = getRepeatMode();

                // An unknown repeat mode checks the "off" item.
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }

                MenuItem radioItem = subMenu.findItem(itemId);
                if (null != radioItem) {
                    radioItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the state of values in the activity which should persist.
     *
     * @param outState The bundle where the state is stored.
     * @see #onCreate(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is saved so onCreate can restore it and load the playlist with a max
        // age of 0.
        if (null != pendingTrackInfoItem) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        // Save the dialog state.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save the media info scroll position
        if (showingTrackInfo && null != trackInfoView) {
            // The scroll offset is written only while the dialog shows. Otherwise onCreate reads
            // the default of 0.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Save the media info
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save the progress animation state.
        outState.putBoolean("StartProgressWhenActionReady", progressAnimating);

        // Track the refresh status.
        outState.putBoolean("NeedRefreshAction", refreshNeeded);

        // Track whether the playlist can be loaded or expanded or not.
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the text of the title field.
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Determine which player we're using.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!serviceBound && !bindRequested) {
            // bindRequested blocks a second bindService in the gap before onServiceConnected sets
            // serviceBound.
            bindRequested = true;
            Intent intent = new Intent("com.CalveNia.HindiSongsss7895.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE is always sent as 0.
            intent.putExtra("com.CalveNia.HindiSongsss7895.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Activity.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Activity.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null. onStop unregisters it and sets
        // it to null, which keeps registrations paired.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CalveNia.HindiSongsss7895.broadcast.STATE_CHANGED");
            filter.addAction("com.CalveNia.HindiSongsss7895.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CalveNia.HindiSongsss7895.broadcast.POSITION_CHANGED");
            filter.addAction("com.CalveNia.HindiSongsss7895.broadcast.TRACK_CHANGED");
            filter.addAction("com.CalveNia.HindiSongsss7895.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register the Ringtone broadcast receiver.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CalveNia.HindiSongsss7895.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CalveNia.HindiSongsss7895.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Register the Playlist broadcast receiver.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Update the UI.
        updatePlayerUi();
    }

    /**
     * Reloads or re-expands the playlist depending on the playlist manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only screens with a saved playlist reload. EXPANDED re-expands, SAVED loads with a
        // one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.onResume();

            PlaylistStatus status = Audio502164_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Saves the playlist, unbinds from the audio service and unregisters the broadcast receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist's current state.
        if (playlistExpandable) {
            // A save is skipped while the manager is still writing one.
            if (!Audio502164_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        // Cancel the cache synchronization task if it's running.
        if (null != cacheSyncTask) {
            // Cancelling keeps the task from redrawing the list after the activity stopped.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from the audio service.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            // Resetting bindRequested lets the next onStart bind again.
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Unregister the broadcast receivers.
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so the views are looked up again. A null seekBar also ends the progressUpdater
        // chain.
        titleView = null;
        seekBar = null;
        hideRefreshItem();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Handles a click on a list item.
     *
     * @param index The playlist index that was clicked on.
     * @see #playTrack(int)
     */
    @Override
    public final void onItemClick(int index) {
        // Negative indexes are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);

        String analyticsEvent = getAnalyticsEvent();
        if (null != analyticsEvent) {
            String activityTitle = getString(R.string.Audio502164_activity_title);
        }
    }

    /**
     * Handles a click on a button.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }

        // Play
        int id = view.getId();
        if (R.id.play == id) {
            if (null != audioService) {
                // Play always hands this playlist to the service, replacing what it held. It
                // starts at the playlist's current index, or at 0 without a playlist.
                audioService.setPlaylist(playlist);
                audioService.currentIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.CalveNia.HindiSongsss7895.extra.PLAYER_TYPE", 0);
                startService(intent);

                String analyticsEvent = getAnalyticsEvent();
                if (null != analyticsEvent) {
                    String activityTitle = getString(R.string.Audio502164_activity_title);
                }
            }
        }

        // Pause
        else if (R.id.pause == id) {
            if (null != audioService) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }

        // Stop
        else if (R.id.stop == id) {
            if (null != audioService) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }

        // Skip previous
        else if (R.id.prev == id) {
            // Previous and next go to the service only when it holds this playlist. Otherwise only
            // the local current index moves, and nothing plays.
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            }
            // Otherwise just move the current index in the displayed playlist
            // if one exists.
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        // Skip next
        else if (R.id.next == id) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            // Otherwise just move the current index in the displayed playlist
            // if one exists.
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        // Toggle shuffle
        else if (R.id.indicator_shuffle == id) {
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }

        // Cycle the repeat mode
        else if (R.id.indicator_repeat == id) {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Called by the system when the user selects a menu option.
     *
     * @return True if the menu item was handled.
     * @see AndromoActivity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means the item was handled here; false passes it on to
        // AndromoActivity.onOptionsItemSelected. The shuffle items are passed on even though they
        // are also handled here.
        boolean subclassMethodCalled = true; // true if the item was handled here

        switch (item.getItemId()) {
            case R.id.share: {
                String message = "";
                AudioItem serviceItem;

                // If the audio service has a track, get info from it.
                // Otherwise use the playlist.
                if ((null != audioService) && audioService.hasTrack()) {
                    String trackTitle = audioService.getTrackTitle();
                    if ((null != trackTitle) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                    serviceItem = audioService.getCurrentItem();
                    boolean hasEnclosure = (serviceItem != null) ? serviceItem.isStream() : false;
                    if (null != serviceItem && hasEnclosure) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += serviceItem.url;
                    }
                }
                else if ((null != playlist) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    message = formatNowPlaying(currentItem);
                }

                // An empty message means no source gave any text, so the activity name is shared
                // instead.
                if (message.length() == 0) { // Share the activity name instead.
                    message = getString(R.string.listening_to, Utils.getActivityNameForExternalUse(this, activityIndex));
                }

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(intent);
            }
            break;

            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                subclassMethodCalled = false;
            }
            break;

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                subclassMethodCalled = false;
            }
            break;

            case R.id.repeat_mode_off: {
                // The repeat items need a playlist; without one they are passed on.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    subclassMethodCalled = false;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    subclassMethodCalled = false;
                }
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    subclassMethodCalled = false;
                }
            }
            break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                String analyticsEvent = getAnalyticsEvent();
                if (null != analyticsEvent) {
                    String activityTitle = getString(R.string.Audio502164_activity_title);
                }
                break;

            case R.id.stop:
                if (null != audioService) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            default:
                subclassMethodCalled = false;
                break;
        }

        // If we handled the event here, then we can just return.
        return subclassMethodCalled ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Called when an item in the context menu is selected.
     *
     * @param item The menu item that was selected.
     * @return true if the context menu click event was handled here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The id equals the list position because onCreateItemContextMenu passed it as the item
        // id. -1 falls back to super.
        int position = item.getItemId(); // matches the index of the list item
        if (position == -1) { // item is not in the list
            return super.onContextItemSelected(item);
        }

        AudioItem audioItem;
        Intent intent = null; // share intent
        int groupId = item.getGroupId();

        // Track info only stores the item and shows the progress dialog. onPrepareDialog starts
        // the retrieval.
        if (groupId == 6) { // track info
            if (playlist != null) {
                audioItem = playlist.getItem(position);
                if (null != audioItem) {
                    audioItem.streamType.isLive();
                    pendingTrackInfoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }

        String analyticsEvent;

        switch (groupId) {
            case 1: // ringtone
                if (ringtoneMenuEnabled) {
                    // WRITE_SETTINGS is checked first. Once it is allowed,
                    // requestRingtonePermission asks for storage access and then sets the sound.
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                return true;

            case 2: // notification
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                return true;

            case 3: // alarm
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                return true;

            case 4: // share
                if (shareMenuEnabled) {
                    String message = null;

                    if (null != playlist) {
                        audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            message = formatNowPlaying(audioItem);
                            if (message.length() == 0) { // Share the activity name instead.
                                message = getString(R.string.listening_to, Utils.getActivityNameForExternalUse(this, activityIndex));
                            }
                        }
                        // Otherwise show a toast message about the failure.
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Otherwise show a toast message about the failure.
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (null != message) {
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    }

                    if (null != intent) {
                        startActivity(intent);
                    }
                }
                return true;

            case 11: // download and start playing
            {
                if (null != playlist) {
                    audioItem = playlist.getItem(position);
                    if ((null != audioItem) && audioItem.isCacheable() && !audioItem.streamType.isLive()) {
                        // Each call gets fresh request codes, so each PendingIntent stays
                        // separate. Intents that differ only in extras would otherwise resolve to
                        // one existing PendingIntent that still carries the first call's
                        // TRACK_INDEX.
                        int requestCode = IdGenerator.next();
                        String title = audioItem.title;

                        // The intent which plays the track once it is downloaded.
                        Intent playIntent = new Intent("com.CalveNia.HindiSongsss7895.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.PLAYER_TYPE", 0);
                        if (null != playlist) {
                            playIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.PLAYLIST_ID", playlist.playlistId);
                        }
                        playIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.PLAYLIST_MANAGER_PREFIX", Audio502164_PlaylistManager.getActionPrefix());
                        if ((null != title) && !title.isEmpty()) {
                            playIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.TITLE", title);
                        }

                        Intent loadIntent = Audio502164_PlaylistManager.createLoadIntent(this, "Audio502164_playlist.json");
                        playIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (null == autoPlayIntent) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }

                        // Tell the cache service to start a download.
                        if (null != audioCacheService) {
                            // With the cache service bound, the download starts directly.
                            // Otherwise the same request goes out as a DOWNLOAD intent with the
                            // URL, the autoplay flag and the autoplay PendingIntent.
                            audioCacheService.startDownload(audioItem.url, false, true, autoPlayIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.CalveNia.HindiSongsss7895.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI", audioItem.url);
                            downloadIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(downloadIntent);
                        }

                        analyticsEvent = getAnalyticsEvent();
                        if (null != analyticsEvent) {
                            String activityTitle = getString(R.string.Audio502164_activity_title);
                        }
                    }
                }
            }
            return true;

            case 12: // queue download
            {
                if (null != playlist) {
                    audioItem = playlist.getItem(position);
                    if ((null != audioItem) && audioItem.isCacheable() && !audioItem.streamType.isLive()) {
                        if (null != audioCacheService) {
                            audioCacheService.queueDownload(audioItem.url);
                        } else {
                            Intent downloadIntent = new Intent("com.CalveNia.HindiSongsss7895.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI", audioItem.url);
                            downloadIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
            }
            return true;

            case 13: // cancel download
            {
                if ((null != playlist) && (null != audioCacheService)) {
                    audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        String url = audioItem.url;
                        if (null != audioCacheService.cacheMap && null != url && url.length() > 0) {
                            CacheItem.CacheState status = audioCacheService.cacheMap.getState(url);
                            // Only queued or running downloads are cancelled. The cancel request
                            // carries the URL, the current time and the cache file name.
                            if ((status == CacheItem.CacheState.QUEUED) || (status == CacheItem.CacheState.DOWNLOADING)) {
                                // Cancel the download.
                                Intent cancelIntent = new Intent("com.CalveNia.HindiSongsss7895.FileDownloader.action.CANCEL", null, audioCacheService.getApplicationContext(), FileDownloader.class);
                                cancelIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI", url);
                                cancelIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.TIMESTAMP", System.currentTimeMillis());
                                cancelIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.AUDIO_CACHE_FILENAME", audioCacheService.currentFilename);
                                audioCacheService.startService(cancelIntent);
                            }
                        }
                    }
                }
            }
            return true;

            case 14:
            case 15:
                playTrack(position);
                analyticsEvent = getAnalyticsEvent();
                if (null != analyticsEvent) {
                    String activityTitle = getString(R.string.Audio502164_activity_title);
                }
                return true;

            case 16: // pause
            {
                // Pause and stop act only when this playlist is the service's and the position
                // holds a playable item.
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(position)) {
                    audioService.currentIndex = 0;
                    audioService.setAutoStart(false);
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            return true;

            case 17: // stop
            {
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(position)) {
                    audioService.currentIndex = 0;
                    audioService.setAutoStart(false);
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            return true;

            case 18: // reset progress
            {
                if (audioService != null && playlist != null) {
                    boolean reset = false;
                    int newPosition = 0;
                    // The player seeks only when the service plays this playlist. Otherwise only
                    // the stored progress of that URL goes to 0. The list is redrawn only when
                    // something was reset.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(position)) {
                        audioService.currentIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(newPosition);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUrlAt(position), newPosition);
                        }
                        reset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUrlAt(position), newPosition);
                        reset = true;
                    }
                    if (reset) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            return true;

            case 19: // delete
            {
                if (null != playlist) {
                    audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        if (null != audioCacheService) {
                            // With the cache service bound, the item is deleted directly.
                            // Otherwise a DELETE intent carries the URL.
                            audioCacheService.delete(audioItem.url);
                        } else {
                            Intent downloadIntent = new Intent("com.CalveNia.HindiSongsss7895.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FROM_URI", audioItem.url);
                            startService(downloadIntent);
                        }
                    }
                }
            }
            return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Shows a message using the toast kept in {@link #toast}.
     *
     * @param message The toast message.
     */
    private void showToast(String message) {
        if (null != message && message.length() > 0) {
            // One Toast is reused, so a new message replaces the showing text rather than creating
            // a second toast.
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Applies the primary and secondary colors to the music controls.
     *
     * @param color The primary color, or -1 to take it from the toolbar theme.
     */
    private void applyThemeColors(int color) {
        // With -1 the color comes from the toolbar theme. When the theme has none, primaryColor
        // keeps its previous value.
        if (color == -1) {
            int colorResid = ThemeUtils.findThemeAttr(this, R.attr.toolbar_theme);
            if (0 != colorResid) {
                color = ThemeUtils.toColor(ThemeUtils.resolveResource(this, colorResid));
                primaryColor = color;
            }
        } else {
            primaryColor = color;
        }

        // secondaryColor starts equal to primaryColor. It is then replaced by the toolbar theme
        // color, with primaryColor as the fallback.
        secondaryColor = primaryColor;
        int colorResid = ThemeUtils.findThemeAttr(this, R.attr.toolbar_theme);
        if (0 != colorResid) {
            colorResid = ThemeUtils.resolveResource(this, colorResid);
            secondaryColor = ThemeUtils.toColor(colorResid, primaryColor);
        }

        ImageView icon = findViewById(R.id.play);
        if (null != icon) {
            icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        icon = findViewById(R.id.pause);
        if (null != icon) {
            icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = findViewById(R.id.track_title);
        if (null != text) {
            text.setTextColor(primaryColor);
        }
        text = findViewById(R.id.time_current);
        if (null != text) {
            text.setTextColor(primaryColor);
        }
        icon = findViewById(R.id.prev);
        if (null != icon) {
            icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        icon = findViewById(R.id.next);
        if (null != icon) {
            icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        icon = findViewById(R.id.indicator_shuffle);
        if (null != icon) {
            icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        icon = findViewById(R.id.indicator_repeat);
        if (null != icon) {
            icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        text = findViewById(R.id.time_total);
        if (null != text) {
            text.setTextColor(primaryColor);
        }
    }

    /**
     * Continues a ringtone request after the user returned from the write settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used when requestWriteSettingsPermission opens the write settings
        // screen. The result code is ignored, and canWriteSettings is asked again instead.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the current time text.
     *
     * @param formattedString The text for the time field.
     */
    private void setCurrentTimeText(String formattedString) {
        // The view is looked up lazily and kept. Without it, the call does nothing.
        if (null == currentTimeView) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (null != currentTimeView) {
            currentTimeView.setText(formattedString);
        }
    }

    /**
     * Resets the seek bar and the current time.
     */
    private void resetSeekBar() {
        if (null == seekBar) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (null != seekBar) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Plays the given track.  The track is only played if the adapter has an item at the index
     * and the audio service is bound.
     *
     * @param playlistIndex The index of the track in the playlist.
     */
    private void playTrack(int playlistIndex) {
        if (null != playlist) {
            // The current index is set even when nothing plays afterwards.
            playlist.setCurrentIndex(playlistIndex);
        }

        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (null != adapter) {
            // The item is read from the adapter's playlist. Nothing plays when that has no item at
            // this index or the service is missing.
            audioItem = adapter.playlist != null ? adapter.playlist.getItem(playlistIndex) : null;
        }

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.currentIndex = 0;
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CalveNia.HindiSongsss7895.extra.TRACK_INDEX", playlistIndex);
            startService(intent);

            // Cleared so setTitleText looks the view up again.
            titleView = null;

            // Bind to the service if it isn't bound yet.
            if (!serviceBound) {
                // After a lost connection, the same play intent is used to bind again.
                bindRequested = true;
                bindService(intent, playerConnection, Activity.BIND_AUTO_CREATE);
            } else {
                updatePlayerUi();
            }
        }
    }

    /**
     * Sets a track as ringtone, notification sound or alarm sound using SetRingtoneService.
     *
     * @param playlistIndex The index of the item in the current playlist.
     * @param ringtoneType  The tone type to set: 1 ringtone, 2 notification sound, 4 alarm sound.
     * @see SetRingtoneService
     */
    private void setAsSound(int playlistIndex, int ringtoneType) {
        // Storage must be fully mounted; read-only counts as unavailable. ringtoneType must be 1,
        // 2 or 4, or getSoundTypeName throws while a message is built.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else if (null != playlist) {
            AudioItem audioItem = ((playlist.isValidIndex(playlistIndex)) ? playlist.getItem(playlistIndex) : null);
            if (null != audioItem) {
                if (audioItem.streamType.isLive()) {
                    String blocked = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                    Toast.makeText(this, blocked, Toast.LENGTH_LONG).show();
                } else {
                    // Only the ringtone needs a phone. Notification and alarm sounds are set
                    // without one.
                    if (!hasCellularService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CalveNia.HindiSongsss7895.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.CalveNia.HindiSongsss7895.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.CalveNia.HindiSongsss7895.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Converts a ringtone type code into a string.  Used for messages and toasts.
     *
     * @param ringtoneType The ringtone type.
     * @return The name of the ringtone, notification sound or alarm sound.
     * @throws IllegalArgumentException If the type is unknown.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resid;
        // 3 is not a valid type here. requestRingtonePermission turns request code 3 into type 4
        // before calling setAsSound.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resid = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resid = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resid = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resid);
    }

    /**
     * Sets the text of {@link #titleView} and keeps it in {@link #statusText}.
     *
     * @param text The text for the title field.
     */
    private void setTitleText(String text) {
        // statusText is kept even when the view is missing, so it can be saved and restored.
        statusText = text;
        if (null == titleView) {
            titleView = findViewById(R.id.track_title);
        }
        if (null != titleView) {
            titleView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from the track resources.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio502164_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audio502164/playlist_940822_650169_502164";
        expander.source = Playlist.Source.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.className = getClass().getName();
        // The pending playlist must be set before startService so the manager can find it. The
        // track arrays travel as resource ids.
        Audio502164_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILES_RES_ID", R.array.Audio502164_track_files);
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio502164_track_titles);
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio502164_track_descriptions);
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio502164_track_types);
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME", "Audio502164_playlist.json");
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The refresh progress stops on PLAYLIST_EXPANDED or ERROR_EXPANDING.
        updateRefreshVisibility();
    }

    /**
     * Asks the playlist manager to load the saved playlist.  Results are broadcast via Intents.
     *
     * @param maxAge The maximum age in milliseconds.
     */
    private void loadPlaylist(long maxAge) {
        // The result arrives as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast, handled
        // by PlaylistManagerReceiver.
        Intent intent = new Intent("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.action.LOAD", null, this, Audio502164_PlaylistManager.class);
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME", "Audio502164_playlist.json");
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Updates the RecyclerView with the current playlist, restores the list position and starts a pending auto-play.
     */
    private void refreshPlaylistAdapter() {
        if (null == recyclerView) {
            return;
        }

        // Set the adapter and scroll to the last position
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The adapter is created on the first call. Later calls only hand it the new playlist.
        if (adapter == null) {
            adapter = new PlaylistAdapter(this, this, this, playlist);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                ((PlaylistAdapter) adapter).setPlaylist(playlist);
            }
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (null != prefs) {
            // Scrolls to the position stored by savePlaybackState, or to 0 when none was stored.
            int index = prefs.getInt("listIndex", 0);
            if (null != layoutManager) {
                layoutManager.scrollToPosition(index);
            }
        }

        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so this plays when the service is preparing, or when
                // it is paused on another playlist.
                if (audioService.isPreparing() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrack(autoPlayTrackIndex);
                }
                // The index is cleared whether or not it played, so an auto-play request is tried
                // only once.
                autoPlayTrackIndex = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }

                // Start playing at the first position in the list.
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isPreparing() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Gets the shared preferences of the audio activities.
     *
     * @return The preferences object.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.CalveNia.HindiSongsss7895.AudioActivity", Activity.MODE_PRIVATE);
    }

    /**
     * Gets the current repeat mode from the prefs, the playlist or the audio service.
     *
     * @return The repeat mode.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences prefs = getAppPreferences();
        if (null != prefs) {
            // valueOf throws if the stored string is not a RepeatMode name. It never returns null,
            // so the fallbacks below apply only when the preferences object is null.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        if (null == mode) {
            if (null != playlist) {
                mode = playlist.repeatMode;
            } else if (null != audioService) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Gets the current shuffle mode from the prefs, the playlist or the audio service.
     *
     * @return The shuffle mode.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences prefs = getAppPreferences();
        if (null != prefs) {
            // valueOf throws if the stored string is not a ShuffleMode name. The fallbacks below
            // apply only when the preferences object is null.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        if (null == mode) {
            if (null != playlist) {
                mode = playlist.shuffleMode;
            } else if (null != audioService) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Sets the repeat mode for the player and the playlist and saves it.
     *
     * @param mode  The new repeat mode.
     * @param toast Text to display in a Toast when the mode has changed. (Omitted if NULL is passed in.)
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
        if (null != audioService) {
            audioService.setRepeatMode(mode);
        }
        if (null != playlist) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        // Write the mode to the settings
        SharedPreferences prefs = getAppPreferences();
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored under REPEAT_MODE, which getRepeatMode reads before it looks at any
                // playlist.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toast != null) && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        int color;
        ImageView repeatStatus = findViewById(R.id.indicator_repeat);
        if (null != repeatStatus) {
            switch (mode) {
                case OFF:
                    repeatStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;

                case ONE_TRACK:
                    repeatStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;

                case ALL_TRACKS:
                    repeatStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatStatus.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;

                default:
                    repeatStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
            }
            // ONE_TRACK and ALL_TRACKS end up tinted primaryColor and OFF secondaryColor.
            // ONE_TRACK also switches to the repeat-one drawable.
            repeatStatus.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows the refresh progress on the refresh menu item, or remembers to do so once the menu item exists.
     *
     * @see #hideRefreshItem()
     */
    private void updateRefreshVisibility() {
        boolean pending;
        // Without a menu item, the request is remembered in progressAnimating and carried out in
        // onCreateOptionsMenu. With one, the progress shows at once and the flag is cleared.
        if (null != refreshMenuItem) {
            refreshMenuItem.expandActionView();
            pending = false;
        } else {
            pending = true;
        }
        progressAnimating = pending;
    }

    /**
     * Hides the refresh progress of the refresh menu item.
     *
     * @see #updateRefreshVisibility()
     */
    private void hideRefreshItem() {
        if (null != refreshMenuItem) {
            refreshMenuItem.collapseActionView();
        }

        // Clearing the flag also drops a request that was remembered before the menu existed.
        progressAnimating = false;
    }

    /**
     * Updates the play/pause button visibilities in the main layout.
     *
     * @param playing True if music is playing, false if it is stopped or paused.
     */
    private void updatePlayPauseVisibility(boolean playing) {
        // Pause shows only while playing and only when this playlist is the service's; otherwise
        // Play shows.
        playing = playing && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates the seek bar, the times, the title and the play/pause buttons from the state of the player.
     */
    private void updatePlayerUi() {
        // Looked up on every call because onStop clears it.
        seekBar = findViewById(R.id.seekbar);
        if (null != seekBar) {
            // The controls are live only for the service's playlist. Every other case resets them.
            if ((audioService != null) && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // The maximum is the duration, in the same units as getPosition and seekTo.
                    seekBar.setMax(audioService.getDuration());

                    // Update the title text.
                    if ((null == titleView) || (null == statusText) || statusText.equals(getString(R.string.no_track))) {
                        // The track title replaces the text only when no title view was found yet,
                        // no text is set, or "no track" shows. Other text such as an error stays.
                        setTitleText(audioService.getTrackTitle());
                    }

                    // Set the current time (progress).
                    String text;
                    int position = audioService.getPosition();
                    if (-1 != position) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTimeText(text);

                    // Set the total time.
                    int duration = audioService.getDuration();
                    if (-1 != duration) {
                        text = TimeFormatter.format(duration);
                    } else {
                        text = "0:00";
                    }
                    setTotalTimeText(text);

                    // If it's still playing then continue updating the progress.
                    if (audioService.isPlaying()) {
                        // Starts the once-a-second updates while the player is playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                        // Only user drags seek, and only when this playlist is the service's. The
                        // time text follows the drag either way.
                        if (fromUser && (audioService != null)) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseVisibility(audioService.isPlaying());
            } // Reset the state of the seek bar.
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseVisibility(false);

                // Reset the time and title fields.
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTitleText(getString(R.string.no_track));
                stopTitleBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets total time text.
     *
     * @param text total time
     */
    private void setTotalTimeText(String text) {
        if (null == totalTimeView) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (null != totalTimeView) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to save the current playlist.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.action.SAVE", null, this, Audio502164_PlaylistManager.class);
        intent.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME", "Audio502164_playlist.json");
        // The pending playlist must be set before startService so the manager saves this playlist.
        Audio502164_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Gives the audio service the given playlist.  If the service plays another version of the playlist,
     * the current track of the service is looked up in the given playlist first.
     *
     * @param newPlaylist The playlist for the service.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. If the service's playlist is
        // neither equal to the local one nor matching the new one, the method returns before
        // setPlaylist and the service keeps its own list.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.reset();
                boolean areSame = false;
                // The playlists count as equal when they are the same object or when every listed
                // field is equal. The current track is then not looked up again.
                if (playlist == oldPlaylist) {
                    areSame = true;
                } else {
                    if (playlist instanceof Playlist) {
                        if (EqualityUtils.areEqual(oldPlaylist.name, playlist.name)
                                && EqualityUtils.areEqual(oldPlaylist.playlistId, playlist.playlistId)
                                && EqualityUtils.areEqual(oldPlaylist.source, playlist.source)
                                && EqualityUtils.areEqual(oldPlaylist.folder, playlist.folder)
                                && EqualityUtils.areEqual(oldPlaylist.shuffleMode, playlist.shuffleMode)
                                && EqualityUtils.areEqual(oldPlaylist.version, playlist.version)
                                && EqualityUtils.areEqual(oldPlaylist.repeatMode, playlist.repeatMode)
                                && EqualityUtils.areEqual(oldPlaylist.flags, playlist.flags)
                                && EqualityUtils.areEqual(oldPlaylist.items, playlist.items)
                                && EqualityUtils.areEqual(oldPlaylist.shuffleOrder, playlist.shuffleOrder)) {
                            areSame = true;
                        }
                    }
                }

                if (!areSame) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int findIndex = oldPlaylist.getCurrentIndex();
                    // The old playlist's current index is trusted only while it still points at
                    // the service's current track. Otherwise the track is searched in the new
                    // playlist, first with equals and then by URL ignoring case.
                    if (findIndex == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(findIndex), audioService.getCurrentItem())) {
                        // Look up the service's current item in the new playlist.
                        AudioItem currentItem = audioService.getCurrentItem();
                        findIndex = -1;
                        if (currentItem != null) {
                            if (newPlaylist.items != null) {
                                int urlCount = newPlaylist.items.size();
                                for (int urlIndex = 0; urlIndex < urlCount; ++urlIndex) {
                                    if (currentItem.equals(newPlaylist.items.get(urlIndex))) {
                                        findIndex = urlIndex;
                                        break;
                                    }
                                }
                            }

                            if (findIndex == -1) {
                                String currentUrl = currentItem.url;
                                if (newPlaylist.items != null && currentUrl != null) {
                                    int urlCount = newPlaylist.items.size();
                                    for (int urlIndex = 0; urlIndex < urlCount; ++urlIndex) {
                                        if (currentUrl.equalsIgnoreCase(newPlaylist.items.get(urlIndex).url)) {
                                            findIndex = urlIndex;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A track that is not found leaves findIndex at -1, and the new playlist's
                    // current index stays as it was.
                    if (newPlaylist.isValidIndex(findIndex)) {
                        newPlaylist.setCurrentIndex(findIndex);
                    }
                }

                // The new playlist takes over the service's playback state before it is handed to
                // the service.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.currentIndex = 0;
        }
    }

    /**
     * Determines if the current playlist is the one of the audio service.
     *
     * @return True if the playlist matches, otherwise false.
     */
    private boolean isCurrentPlaylistPlaying() {
        // True as soon as the playlists match, even while the player is stopped or paused.
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Determines if the app may write the system settings.  Always true below Android 6.
     *
     * @return True if changing settings is allowed, otherwise false.
     */
    private boolean canWriteSettings() {
        boolean written = true;

        // From API 23 on, writing system settings needs a separate grant by the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            written = Settings.System.canWrite(this);
        }

        return written;
    }

    /**
     * Determines if the device has a phone.
     *
     * @return True if the phone type is not NONE or unknown, otherwise false.
     */
    private boolean hasCellularService() {
        // Counts as present when no TelephonyManager is returned.
        boolean present = true;

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telMgr) {
            int phoneType = telMgr.getPhoneType();
            present = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }

        return present;
    }

    /**
     * Requests the external storage permission if needed and then sets the sound.
     *
     * @param requestCode 1 ringtone, 2 notification sound, 3 alarm sound.
     * @param trackIndex  The index of the track.
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private void requestRingtonePermission(int requestCode, int trackIndex) {
        // The type and index are kept in fields because the answer arrives later, in
        // onRequestPermissionsResult or in the dialog listeners. Every exit path resets both to
        // -1.
        pendingRequestType = requestCode;
        pendingTrackIndex = trackIndex;

        int permissionCheck = ContextCompat.checkSelfPermission(Audio502164.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audio502164.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // The pending type is used as the permission request code,
                                        // so onRequestPermissionsResult gets 1, 2 or 3.
                                        ActivityCompat.requestPermissions(Audio502164.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;

                                    case Dialog.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(Audio502164.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }

        // Request codes and sound types differ for the alarm: 1→1 ringtone, 2→2 notification
        // sound, 3→4 alarm sound.
        switch (requestCode) {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default: // do nothing
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Explains why the write settings permission is needed and opens its settings screen.
     *
     * @param requestCode 1 ringtone, 2 notification sound, 3 alarm sound.
     * @param trackIndex  The index of the track.
     * @see #onActivityResult(int, int, Intent)
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestType = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.CalveNia.HindiSongsss7895"));
                                startActivityForResult(intent, 50);
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Shows a message with a cancel button.
     *
     * @param message        The message.
     * @param clickListener  Receives the button clicks.
     * @param cancelListener Receives the cancellation of the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener);
        builder.setNegativeButton(android.R.string.cancel, clickListener);
        builder.setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Called when the user makes a selection in a permission dialog.  Sets the sound if the permission was granted.
     *
     * @param requestCode  The request code passed into ActivityCompat.requestPermissions().
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     * @see #requestRingtonePermission(int, int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Uses the same mapping of 1, 2, 3 to sound types 1, 2, 4. The pending values are cleared
        // afterwards for every request code, including codes passed on to super.
        boolean matched = false;
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                matched = true;
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                matched = true;
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                matched = true;
                break;
        }
        if (!matched) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Formats "Now Playing" text.  Includes artist, album and year if they exist, and the URL of streams.
     *
     * @param item The audio item to get the "now playing" title for.
     * @return "Now Playing" text.
     */
    private String formatNowPlaying(AudioItem item) {
        // Example: title "Song", artist "A" and year "1999" give "Song (A, 1999)", and a stream
        // also gets its URL after a space. Without a title the URL alone is used; a null item
        // gives an empty text. The result is wrapped in listening_to.
        String nowPlaying = "";

        if (null != item) {
            // CASE: Title exists.
            // Otherwise use the URL.
            if ((null != item.title) && (item.title.length() > 0)) {
                nowPlaying = item.title;

                // If artist and/or album and/or year exist, append those.
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = (null != artist) && (artist.length() > 0);
                boolean hasAlbum = (null != album) && (album.length() > 0);
                boolean hasYear = (null != year) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";

                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }

                    nowPlaying += ")";
                }

                if (item.isStream()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.url;
                }
            } else { // CASE: No title text.
                if ((null != item.url) && (item.url.length() > 0)) {
                    nowPlaying = item.url;
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Fills the track info fields from the item and its stream metadata.
     *
     * @param item     The item.
     * @param metadata The stream metadata, or the empty metadata.
     */
    private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcast;
        // Identity comparison with StreamMetadata.empty(). Only real metadata adds the genre,
        // after two line separators, and the listener lines. Album, artist and year are always
        // cleared, so those dialog sections stay hidden.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String br = System.getProperty("line.separator");
            if (metadata.getGenre().length() > 0) {
                trackInfoTitle = item.title + br + br + metadata.getGenre();
            } else {
                trackInfoTitle = item.title;
            }

            StringBuilder sb = new StringBuilder();
            // Any non-zero online value means online.
            sb.append(getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(br);
            sb.append(getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)).append(br);
            sb.append(getString(R.string.metadata_peak_listeners, metadata.peakListeners)).append(br);
            sb.append(getString(R.string.metadata_max_listeners, metadata.maxListeners)).append(br);
            sb.append(getString(R.string.metadata_bitrate, metadata.bitrate));
            shoutcast = sb.toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Shows the track info dialog on the UI thread.
     *
     * @param item     The item.
     * @param metadata The stream metadata, or the empty metadata.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // The task fields are cleared at once, so cancelling the progress dialog finds no task.
        // The UI work is posted to the main thread.
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    Audio502164.this.removeDialog(3);
                    setTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    // Save state to track dismissal of the dialog.
                    showingTrackInfo = true;
                    Audio502164.this.showDialog(2);
                    isNewHtml(item.url);
                }
            });
        }
    }

    /**
     * Shows the track info of an item with the metadata that a lookup found.
     */
    static void applyMetadata(Audio502164 activity, AudioItem item, StreamMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    /**
     * Ends the retrieval, as showTrackInfo does before it shows the dialog.
     */
    static void resetTrackInfoDialog(Audio502164 activity) {
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
    }

    /**
     * Drops the old dialog, so that showDialog(2) builds it anew from the fields just set.
     */
    static void fillTrackInfo(Audio502164 activity) {
        activity.removeDialog(2);
    }

    /**
     * Opens the dialog's text at the top.
     */
    static void prepareTrackInfoDialog(Audio502164 activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Starts blinking the current time field.
     */
    private void startTitleBlink() {
        if (titleBlinker != null) {
            // running keeps the blink runnable from being posted twice.
            if (!titleBlinker.running) {
                titleBlinker.handler.postDelayed(titleBlinker.blinkRunnable, titleBlinker.delay);
                titleBlinker.running = true;
            }
        }
    }

    /**
     * Stops blinking the current time field and makes it visible.
     */
    private void stopTitleBlink() {
        // Does nothing until the time view has been found.
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.handler.removeCallbacks(titleBlinker.blinkRunnable);
            titleBlinker.running = false;
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Determines if the given URL differs from the one stored in {@link #lastBadHtml}.
     *
     * @param url The URL to check.
     * @return True if the URL is not null and differs from {@link #lastBadHtml}.
     */
    private boolean isNewHtml(String url) {
        // A null URL never counts as new.
        return url != null && !url.equals(lastBadHtml);
    }

}
