/*
 * Each test clears the manager's static current playlist and records each manager broadcast in
 * events as the action's last part, plus ":" and its STATUS extra if present, so a whole sequence
 * can be checked as one string. Screens start through AppHost.launch or start, and the manager's
 * work runs only while the host settles. The status the manager persists is read back with
 * readStatus, and one test writes it straight into the manager's shared preferences.
 */
package com.CalveNia.HindiSongsss7895;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The playlist manager as the screen uses it: load, expand, save, refresh, and its error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of the manager's actions and broadcasts; without its last dot it is also the name of
     * the preferences that hold STATUS.
     */
    private static final String PREFIX = "com.CalveNia.HindiSongsss7895.Audio502164.PlaylistManager.";
    private static final String EXTRA_FILENAME = "com.CalveNia.HindiSongsss7895.PlaylistManager.extra.FILENAME";
    /**
     * The saved playlist in the app's files dir.
     */
    private static final String FILE = "Audio502164_playlist.json";

    private AppHost host;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        host = new AppHost();
        // The current playlist is static, so it is cleared to keep one test's playlist out of the
        // next.
        Audio502164_PlaylistManager.setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter();
        for (String result : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + result);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.STATUS");
                // Strips PREFIX and the 10 characters of "broadcast.", so an ERROR broadcast with
                // status ERROR_LOADING is kept as "ERROR:ERROR_LOADING".
                events.add(intent.getAction().substring(PREFIX.length() + 10) + (null != status ? ":" + status : ""));
            }
        }, filter);
    }

    private ActivityController<Audio502164> start() {
        // Builds the screen class directly instead of from the launch intent, and settles so the
        // manager's work is done on return.
        ActivityController<Audio502164> controller = Robolectric.buildActivity(Audio502164.class).setup();
        host.settle();
        return controller;
    }

    private void tapTrack(Activity activity, int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(index).performClick();
        host.settle();
    }

    @Test
    public void firstStartExpandsTheTrackArraysAndSavesThePlaylist() throws Exception {
        Activity activity = host.launch();

        // With no saved file the manager reports NOT_FOUND, expands the track arrays into a
        // three-row playlist and saves it.
        assertEquals("[PLAYLIST_NOT_LOADED:NOT_FOUND, PLAYLIST_EXPANDED, PLAYLIST_SAVED]", events.toString());
        assertTrue(host.app.getFileStreamPath(FILE).exists());
        assertEquals(3, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0)).getChildCount());
    }

    @Test
    public void stopSavesAndTheNextStartLoadsItUntilItIsStale() throws Exception {
        ActivityController<Audio502164> first = start();
        tapTrack(first.get(), 1);
        // Stopping the screen saves the playlist with track 1 current; clearing the static
        // playlist then makes the next start read the file.
        first.pause().stop();
        host.settle();
        events.clear();
        Audio502164_PlaylistManager.setCurrentPlaylist(null);

        start();
        assertEquals("PLAYLIST_LOADED", events.get(0));
        Playlist loaded = Audio502164_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, loaded.size());
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals("Monsoon Song", loaded.getCurrentItem().title);

        File file = host.app.getFileStreamPath(FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Moves savedAt back two days (2 * 86400000 ms), and the next start reports STALE and
        // expands afresh.
        json.put("savedAt", System.currentTimeMillis() - 2 * 86400000L);
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        events.clear();
        ActivityController<Audio502164> third = start();
        assertEquals("PLAYLIST_NOT_LOADED:STALE", events.get(0));
        assertEquals("PLAYLIST_EXPANDED", events.get(1));

        // No second save starts while one is running.
        host.app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), 0).edit().putString("STATUS", "SAVING").commit();
        third.pause().stop();
        for (Intent started = shadowOf(host.app).getNextStartedService(); null != started;
             started = shadowOf(host.app).getNextStartedService()) {
            assertFalse(started.getAction(), (PREFIX + "action.SAVE").equals(started.getAction()));
        }
    }

    @Test
    public void refreshShowsProgressUntilTheExpansionEnds() throws Exception {
        Activity activity = host.launch();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);

        // The refresh item's action view stays expanded while the work runs and collapses once
        // settling ends it, leaving SAVED.
        activity.onOptionsItemSelected(refresh);
        assertTrue(refresh.isActionViewExpanded());
        host.settle();
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(PlaylistStatus.SAVED, Audio502164_PlaylistManager.readStatus(activity));

        activity.onOptionsItemSelected(refresh);
        // An ERROR broadcast with ERROR_EXPANDING also collapses it; idling the main looper is
        // enough to deliver a local broadcast.
        Intent error = new Intent(PREFIX + "broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.CalveNia.HindiSongsss7895.PlaylistManager.extra.STATUS", "ERROR_EXPANDING");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(error);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void playWaitingForItsPlaylistStartsWhenTheManagerLoadsIt() throws Exception {
        host.launch();
        // A separate service told to play track 2, with a pending intent that starts the manager's
        // load; it has no playlist until that load runs during settle.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Intent play = new Intent(service.getPlayAction(), null, host.app, AudioService.class);
        play.putExtra("com.CalveNia.HindiSongsss7895.extra.TRACK_INDEX", 2);
        play.putExtra("com.CalveNia.HindiSongsss7895.extra.PLAYLIST_ID", "Audio502164/playlist_940822_650169_502164");
        play.putExtra("com.CalveNia.HindiSongsss7895.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(host.app, 1,
                Audio502164_PlaylistManager.createLoadIntent(host.app, FILE), PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(play, 0, 1);
        assertNull(service.getPlaylist());

        host.settle();
        assertTrue(service.isPlaying());
        assertEquals("Evening Bhajan", service.getCurrentItem().title);
    }

    @Test
    public void failedRequestsEndInTheirErrorStatus() throws Exception {
        // A LOAD with no filename extra ends in ERROR_LOADING.
        host.deliver(new Intent(PREFIX + "action.LOAD", null, host.app, Audio502164_PlaylistManager.class));
        host.settle();
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio502164_PlaylistManager.readStatus(host.app));

        // A SAVE while no current playlist is set ends in ERROR_SAVING.
        Intent save = new Intent(PREFIX + "action.SAVE", null, host.app, Audio502164_PlaylistManager.class);
        save.putExtra(EXTRA_FILENAME, FILE);
        host.deliver(save);
        host.settle();
        assertEquals(PlaylistStatus.ERROR_SAVING, Audio502164_PlaylistManager.readStatus(host.app));

        Intent cancel = new Intent(PREFIX + "action.CANCEL", null, host.app, Audio502164_PlaylistManager.class);
        Audio502164_PlaylistManager manager = Robolectric.buildIntentService(Audio502164_PlaylistManager.class, cancel).create().get();
        // CANCEL through onStartCommand marks this instance cancelled; work then handed to its
        // onHandleIntent ends cancelled, a load leaving the playlist null.
        manager.onStartCommand(cancel, 0, 1);
        manager.onHandleIntent(Audio502164_PlaylistManager.createLoadIntent(host.app, FILE));
        host.settle();
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio502164_PlaylistManager.readStatus(host.app));
        assertNull(Audio502164_PlaylistManager.getCurrentPlaylist());
        // An empty playlist is set before the EXPAND, which still ends CANCELLED_EXPANDING.
        Audio502164_PlaylistManager.setCurrentPlaylist(new Playlist());
        manager.onHandleIntent(new Intent(PREFIX + "action.EXPAND"));
        host.settle();
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio502164_PlaylistManager.readStatus(host.app));
        // Each failure and cancel comes as an ERROR broadcast carrying its status, in request
        // order.
        assertEquals("[ERROR:ERROR_LOADING, ERROR:ERROR_SAVING, ERROR:CANCELLED_LOADING, ERROR:CANCELLED_EXPANDING]",
                events.toString());
    }
}
