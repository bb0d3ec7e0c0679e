/*
 * Drives playback as a user would, reading results both from the screen's views and straight from
 * the host's AudioService. Taps go to rows of the recycler, and time passes only when the main
 * looper is idled for a duration, which moves playback through the 5000 ms that AppHost gives
 * every track. Rows 0, 1 and 2 are the tracks titled Morning Raga, Monsoon Song and Evening
 * Bhajan.
 */
package com.CalveNia.HindiSongsss7895;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Playback through the screen and the real AudioService: tapping a track, the music controls,
 * the seek bar, shuffle and repeat.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * JUnit makes a new instance per test, so each test gets fresh services.
     */
    private final AppHost host = new AppHost();
    private Activity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Settles after each click so the service's answer has reached the screen before the next
        // check.
        host.settle();
    }

    /**
     * The recycler's first child is a group holding the track rows; index is the row's position.
     */
    private View track(int index) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(index);
    }

    private void tapTrack(int index) throws Exception {
        // Launches only on the first tap; later taps reuse the same screen, so its state carries
        // over.
        activity = (null != activity) ? activity : host.launch();
        track(index).performClick();
        host.settle();
    }

    private int current() {
        return host.audioService.getPlaylist().getCurrentIndex();
    }

    /** Lets the playing track run to its end. */
    private void finishTrack() {
        // 5000 + 100 = 5100 ms of looper time, just past the end of the track, so completion
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.TRACK_LENGTH + 100));
        host.settle();
    }

    @Test
    public void tappingATrackPlaysIt() throws Exception {
        tapTrack(1);

        assertTrue(host.audioService.isPlaying());
        assertEquals("Monsoon Song", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertTrue(track(1).isSelected() && !track(0).isSelected());
        // The 5000 ms track length shown as minutes and seconds.
        assertEquals("0:05", text(R.id.time_total));
        // Stands in for the service's position broadcast at 3000 ms; the screen must move the seek
        // bar there and show "0:03".
        Intent position = new Intent("com.CalveNia.HindiSongsss7895.broadcast.POSITION_CHANGED");
        position.addCategory(Intent.CATEGORY_DEFAULT);
        position.putExtra("com.CalveNia.HindiSongsss7895.extra.SEEK_POSITION", 3000);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(position);
        host.settle();
        assertEquals(3000, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:03", text(R.id.time_current));
    }

    @Test
    public void pausePlayAndStop() throws Exception {
        tapTrack(1);
        // Two seconds of playback before the pause; after play resumes the position must still be
        // about 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertTrue(shown(R.id.play));
        // After 600 ms paused the current time is hidden; play shows it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        click(R.id.play);
        assertTrue(host.audioService.isPlaying());
        assertTrue(shown(R.id.pause) && shown(R.id.time_current));
        assertEquals(2000, host.audioService.getPosition(), 100);
        click(R.id.pause);

        // Stop from the options menu resets the bar to 0, the time to "0:00" and clears the title.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        host.settle();
        assertEquals(AudioService.PlaybackState.Stopped, host.audioService.getPlaybackState());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shown(R.id.play));
        assertTrue(shown(R.id.time_current));
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void aTrackTappedWhileAnotherIsPausedStartsFromTheBeginning() throws Exception {
        tapTrack(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        click(R.id.pause);
        tapTrack(1);
        assertTrue(host.audioService.isPlaying());
        assertEquals("Monsoon Song", text(R.id.track_title));
        // Starts at 0, within 100 ms, not at the 3000 ms where the other track paused.
        assertEquals(0, host.audioService.getPosition(), 100);
    }

    @Test
    public void aRefreshedPlaylistKeepsThePlayingTrackCurrent() throws Exception {
        tapTrack(2);
        // Refresh while track 2 plays; the reloaded playlist keeps index 2 current and row 2
        // selected.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh));
        host.settle();
        assertEquals(2, current());
        assertTrue(track(2).isSelected() && !track(0).isSelected());

        // Track 2 is the last of three; with repeat off, next leaves it current.
        click(R.id.next);
        assertEquals(2, current());
        assertEquals("Evening Bhajan", text(R.id.track_title));
    }

    @Test
    public void nextPreviousAndRepeatOnCompletion() throws Exception {
        tapTrack(0);
        click(R.id.next);
        assertEquals(1, current());
        assertEquals("Monsoon Song", text(R.id.track_title));
        click(R.id.prev);
        assertEquals(0, current());

        click(R.id.indicator_shuffle);
        // Fixes the shuffle order, so next from 2 goes to 0 and prev returns to 2.
        host.audioService.getPlaylist().shuffleOrder = Arrays.asList(2, 0, 1);
        tapTrack(2);
        click(R.id.next);
        assertEquals(0, current());
        click(R.id.prev);
        assertEquals(2, current());
        // Shuffle off again, so the repeat checks below use plain order.
        click(R.id.indicator_shuffle);

        tapTrack(2);
        // With repeat off, the end of the last track stops playback.
        finishTrack();
        assertEquals(AudioService.PlaybackState.Stopped, host.audioService.getPlaybackState());

        // The finished track starts again and stays current.
        click(R.id.indicator_repeat); // one track
        tapTrack(2);
        finishTrack();
        assertTrue(host.audioService.isPlaying());
        assertEquals(2, current());

        // With repeat on all tracks, the end of track 2 wraps to index 0.
        click(R.id.indicator_repeat); // all tracks
        finishTrack();
        assertTrue(host.audioService.isPlaying());
        assertEquals(0, current());
        assertEquals("Morning Raga", text(R.id.track_title));
    }

    @Test
    public void draggingTheSeekBarSeeks() throws Exception {
        tapTrack(1);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Calls the listener as a user drag (fromUser true) to 4000 ms; the service must seek
        // there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        host.settle();
        assertEquals(4000, host.audioService.getPosition(), 100);
        assertEquals("0:04", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatButtonsToggleAndPersist() throws Exception {
        activity = host.launch();
        ImageButton shuffle = (ImageButton) activity.findViewById(R.id.indicator_shuffle);
        ImageButton repeat = (ImageButton) activity.findViewById(R.id.indicator_repeat);
        // The button's filter while shuffle is off, compared against below.
        android.graphics.ColorFilter off = shuffle.getColorFilter();

        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertNotEquals(off, shuffle.getColorFilter());
        // Repeat cycles off, one track, all tracks and back to off; the icon changes for one and
        // for all.
        click(R.id.indicator_repeat);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        click(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // A second launch with the same services must show the kept shuffle and repeat settings.
        activity = host.launch();
        shuffle = (ImageButton) activity.findViewById(R.id.indicator_shuffle);
        assertNotEquals(off, shuffle.getColorFilter());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
        click(R.id.indicator_repeat);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(off, shuffle.getColorFilter());
    }
}
