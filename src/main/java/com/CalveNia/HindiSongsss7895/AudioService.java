/*
 * Turns the start commands it receives into MediaPlayer calls for one playlist, and mirrors every
 * state change into the playlist's playerState and a local broadcast. A PLAY resumes a paused
 * player on the same track or starts a track through play. When no playlist is held yet and the
 * request carries a load intent, it fires that intent and waits, and the loaded playlist comes
 * back through the static playlistLoaded or playlistExpanded. play releases any old player, sets
 * its data source, broadcasts TRACK_CHANGED and NOW_PLAYING_TEXT_CHANGED, then prepares
 * asynchronously. onPrepared starts playback, and onCompletion moves through the playlist or
 * stops. Only one MediaPlayer is held at a time.
 */
package com.CalveNia.HindiSongsss7895;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with a MediaPlayer: bundled assets from the playlist's folder and
 * remote files or streams by URL. Clients bind to it for its state and send it the actions below;
 * it reports changes through local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * setState sends these names as the STATE extra through name(), so renaming a constant changes
     * what receivers get.
     */
    enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String ACTION_PREFIX = "com.CalveNia.HindiSongsss7895.audio.action.";
    private static final String BROADCAST_PREFIX = "com.CalveNia.HindiSongsss7895.broadcast.";
    /**
     * Extras are keyed as this prefix plus a name; for example TRACK_INDEX is read and sent as
     * "com.CalveNia.HindiSongsss7895.extra.TRACK_INDEX".
     */
    private static final String EXTRA_PREFIX = "com.CalveNia.HindiSongsss7895.extra.";

    /**
     * The running service, which a loaded or expanded playlist is handed to.
     */
    private static volatile AudioService runningService;

    /**
     * The index that a PLAY without TRACK_INDEX starts at.
     */
    int currentIndex;

    /**
     * Null until setPlaylist or a hand-over; PREV, NEXT and the repeat and shuffle accessors do
     * nothing while it is null, and play broadcasts an error.
     */
    private Playlist playlist;
    /**
     * Non-null exactly while a track is loaded; releasePlayer nulls it, and play always releases
     * the old one before creating a new one.
     */
    private MediaPlayer player;
    /**
     * The track that the player holds.
     */
    private AudioItem playerItem;
    /**
     * Kept in step with playlist.playerState by setState, which is the only place it changes.
     */
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * Set by onPrepared and cleared by releasePlayer; position, duration, seek and resume do
     * nothing (or give -1) while it is false.
     */
    private boolean prepared;
    /**
     * Set while a PLAY waits for its playlist to be loaded; clearing it drops that start.
     */
    private boolean autoStart;
    /**
     * Saved by a PLAY that had to load its playlist; handOver compares the loaded playlist's id
     * with it and then plays the saved index.
     */
    private String awaitedPlaylistId;
    private int awaitedTrackIndex;
    private LocalBroadcastManager broadcastManager;
    /**
     * handOver may be called from any thread; posting through this handler runs the field changes
     * and play on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hands a loaded playlist to the running service when it waits for one with that id.
     */
    static void playlistLoaded(Playlist playlist) {
        handOver(playlist);
    }

    /**
     * Hands an expanded playlist to the running service when it waits for one with that id.
     */
    static void playlistExpanded(Playlist playlist) {
        handOver(playlist);
    }

    /**
     * Does nothing unless the service still waits (autoStart set, no playlist) for exactly this
     * id, so a second load of the same playlist after playback began is ignored.
     */
    private static void handOver(final Playlist loaded) {
        final AudioService service = runningService;
        if (null == service || null == loaded) {
            return;
        }
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs rather than when it is posted, so a playlist set
                // or a wait dropped in between wins.
                if (service.autoStart && null == service.playlist && null != service.awaitedPlaylistId
                        && service.awaitedPlaylistId.equals(loaded.playlistId)) {
                    service.autoStart = false;
                    service.awaitedPlaylistId = null;
                    service.playlist = loaded;
                    // The saved index may name no track; play then falls back to the first one in
                    // play order.
                    service.play(service.awaitedTrackIndex);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Lets the static hand-over find this instance.
        runningService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Cleared only if still this instance, so a newer service that already registered is not
        // wiped.
        if (runningService == this) {
            runningService = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (null != intent) ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", currentIndex);
            String playlistId = intent.getStringExtra(EXTRA_PREFIX + "PLAYLIST_ID");
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT");
            // The load path needs all three: no playlist, a PLAYLIST_ID and a
            // PLAYLIST_LOAD_INTENT; with a missing extra the request falls through to play, which
            // broadcasts the no-playlist error.
            if (null == playlist && null != playlistId && null != loadIntent) {
                // The playlist is loaded first; the load hands it over through playlistLoaded.
                awaitedPlaylistId = playlistId;
                awaitedTrackIndex = index;
                autoStart = true;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled intent clears autoStart, so a later hand-over is ignored; no
                    // error is broadcast.
                    autoStart = false;
                }
            } else if (state == PlaybackState.Paused && null != playlist && AudioItem.isSameTrack(playlist.getItem(index), playerItem)) {
                resume();
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPrevAction().equals(action)) {
            // A track is started only when the playlist actually moved.
            if (null != playlist && playlist.previous()) {
                play(playlist.getCurrentIndex());
            }
        } else if (getNextAction().equals(action)) {
            if (null != playlist && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        }
        // The service is not restarted after being killed; a null intent is still handled, since
        // action is then null and nothing matches.
        return START_NOT_STICKY;
    }

    String getPlayAction() {
        return ACTION_PREFIX + "PLAY";
    }

    String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    String getPrevAction() {
        return ACTION_PREFIX + "PREV";
    }

    String getNextAction() {
        return ACTION_PREFIX + "NEXT";
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    AudioItem getCurrentItem() {
        return (null != playlist) ? playlist.getCurrentItem() : null;
    }

    PlaybackState getPlaybackState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isPreparing() {
        return state == PlaybackState.Preparing;
    }

    /**
     * True while a remote track plays.
     */
    boolean isStreaming() {
        AudioItem item = getCurrentItem();
        return isPlaying() && null != item && item.isStream();
    }

    /**
     * True while a track is loaded: preparing, playing or paused.
     */
    boolean hasTrack() {
        return null != player;
    }

    /**
     * The current track's title, or the "no track" text.
     */
    String getTrackTitle() {
        AudioItem item = getCurrentItem();
        if (null == item || !hasTrack()) {
            return getString(R.string.no_track);
        }
        return item.title;
    }

    /**
     * The play position in milliseconds, or -1 before the track is prepared.
     */
    int getPosition() {
        // MediaPlayer gives no valid position while preparing, hence the prepared check.
        return (null != player && prepared) ? player.getCurrentPosition() : -1;
    }

    /**
     * The track's length in milliseconds, or -1 before the track is prepared.
     */
    int getDuration() {
        return (null != player && prepared) ? player.getDuration() : -1;
    }

    void seekTo(int position) {
        if (null != player && prepared) {
            player.seekTo(position);
        }
    }

    Playlist.RepeatMode getRepeatMode() {
        return (null != playlist) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    void setRepeatMode(Playlist.RepeatMode mode) {
        if (null != playlist) {
            playlist.repeatMode = mode;
        }
    }

    Playlist.ShuffleMode getShuffleMode() {
        return (null != playlist) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Starts the track at the index; an index that names no track starts the first one in play
     * order.
     */
    private void play(int index) {
        if (null == playlist || playlist.size() == 0) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        if (!playlist.isValidIndex(index)) {
            // Resetting to -1 makes next pick the first track as the current shuffle mode orders
            // them.
            playlist.setCurrentIndex(-1);
            playlist.next(Playlist.AdvanceReason.MANUAL);
            index = playlist.getCurrentIndex();
        }
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getItem(index);
        // The previous player is released first, so at most one MediaPlayer holds resources.
        releasePlayer();
        player = new MediaPlayer();
        playerItem = item;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        try {
            if (item.isAsset()) {
                // Assets live below the playlist's folder; folder "songs" and url "a.mp3" give
                // "songs/a.mp3", and an empty folder uses the url as it is.
                String path = (null != playlist.folder && playlist.folder.length() > 0)
                        ? playlist.folder + "/" + item.url : item.url;
                AssetFileDescriptor afd = getAssets().openFd(path);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor may be closed once setDataSource returns.
                    afd.close();
                }
            } else {
                player.setDataSource(item.url);
            }
        } catch (IOException e) {
            // Only an IOException is caught here; the player is dropped, the state goes to Stopped
            // and the exception's message is broadcast.
            releasePlayer();
            setState(PlaybackState.Stopped);
            broadcastError(e.getMessage());
            return;
        }
        // The state goes to Preparing before the track broadcasts, so receivers see it when they
        // react to TRACK_CHANGED.
        setState(PlaybackState.Preparing);
        Intent changed = new Intent(BROADCAST_PREFIX + "TRACK_CHANGED");
        changed.putExtra(EXTRA_PREFIX + "TRACK_INDEX", index);
        send(changed);
        Intent text = new Intent(BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED");
        text.putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", item.title);
        send(text);
        // Completes through onPrepared or onError on this service.
        player.prepareAsync();
    }

    private void resume() {
        if (null != player && prepared) {
            player.start();
            setState(PlaybackState.Playing);
        }
    }

    private void pause() {
        if (null != player && state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (null != player) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * Plays the next track as the repeat and shuffle modes say, or stops after the last one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // next with COMPLETED applies the repeat and shuffle modes; false means the playlist is
        // finished.
        if (null != playlist && playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        setState(PlaybackState.Stopped);
        broadcastError("Playback error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Intent intent = new Intent(BROADCAST_PREFIX + "POSITION_CHANGED");
        intent.putExtra(EXTRA_PREFIX + "SEEK_POSITION", mp.getCurrentPosition());
        send(intent);
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (null != playlist) {
            // The playlist keeps its own copy of the state for code that holds only the playlist.
            playlist.playerState = newState;
        }
        Intent intent = new Intent(BROADCAST_PREFIX + "STATE_CHANGED");
        intent.putExtra(EXTRA_PREFIX + "STATE", newState.name());
        intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", 0);
        send(intent);
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(BROADCAST_PREFIX + "ERROR");
        intent.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", message);
        send(intent);
    }

    private void send(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
        // to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }
}
