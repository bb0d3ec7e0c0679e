/*
 * Tests the track info action, context group 6, which shows a progress dialog and then an info
 * dialog. For bundled tracks the info comes from file metadata; for live streams it comes from
 * HTTP replies. Live items are appended to the adapter's playlist and point at a local HttpServer
 * whose path picks the reply, so one server covers the online, failing and held-back cases.
 * showInfo is the shared path: it checks that the progress dialog appears first, then waits until
 * a showing AlertDialog that is not a ProgressDialog replaces it.
 */
package com.CalveNia.HindiSongsss7895;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private final AppHost host = new AppHost();

    @Test
    public void trackInfoShowsTitleDescriptionAndFileMetadata() throws Exception {
        // Turns every file descriptor into a key made only of its offset. The source built here
        // then matches any later one opened on the same asset, so the fake metadata below is
        // found.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "asset@" + offset;
            }
        });
        AssetFileDescriptor afd = host.app.getAssets().openFd("Audio502164/track1.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Classical");
        // 128000 bits per second is expected to show as 128 kbps.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
        Activity activity = host.launch();

        Dialog info = showInfo(activity, 0);
        // The title line is followed by a blank line and then the genre.
        assertEquals("Morning Raga\n\nClassical", text(info, R.id.title_text));
        assertEquals("A calm tune for the start of the day.", text(info, R.id.description_text));
        assertTrue(text(info, R.id.shoutcast_text).endsWith("Bitrate: 128 kbps"));
    }

    @Test
    public void liveStreamShowsShoutcastStatusOrOnlyTitleAndCancels() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = "<html><body>12,1,30,100,9,128,Raga Hour</body></html>".getBytes("UTF-8");
                // Requests under /slow block here until the latch is released, which keeps the
                // lookup running while the test cancels it.
                if (path.startsWith("/slow")) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Paths outside /live, such as /bad, get a 500 with no body.
                if (!path.startsWith("/live")) {
                    exchange.sendResponseHeaders(500, -1);
                } else if (path.endsWith("/7.html")) {
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    // Any other /live request gets only the icy-genre header and no body, which
                    // supplies the genre in the title.
                    exchange.getResponseHeaders().add("icy-genre", "Bollywood");
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
            }
        });
        server.start();
        try {
            Activity activity = host.launch();
            Playlist playlist = ((PlaylistAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).playlist;
            // Appended after the three bundled tracks, these land at positions 3, 4 and 5.
            for (String path : new String[]{"live", "bad", "slow"}) {
                String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
                playlist.items.add(new AudioItem(url, "City Radio", "Live from the city.", "live"));
            }

            Dialog info = showInfo(activity, 3);
            assertEquals("City Radio\n\nBollywood", text(info, R.id.title_text));
            assertEquals("Status: online\nListeners: 12 (9 unique)\nPeak listeners: 30\nMaximum listeners: 100\n"
                    + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
            ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.settle();

            // The failing server leaves only the title, hides the status view and still shows the
            // description.
            info = showInfo(activity, 4);
            assertEquals("City Radio", text(info, R.id.title_text));
            assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
            assertEquals("Live from the city.", text(info, R.id.description_text));

            select(activity, 5);
            Dialog progress = ShadowDialog.getLatestDialog();
            TrackInfoTask task = ((Audio502164) activity).trackInfoTask;
            // Cancelling the progress dialog while the request is held must cancel the task.
            progress.cancel();
            host.settle();
            assertTrue(task.isCancelled());
            release.countDown();
            assertTrue(host.settleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AsyncTask.Status.FINISHED == task.getStatus();
                }
            }));
            host.settle();
            // No dialog appears after the late reply: the latest is still the progress dialog,
            // which is no longer showing.
            assertSame(progress, ShadowDialog.getLatestDialog());
            assertFalse(progress.isShowing());
        } finally {
            // Counted down again so that a failed assertion does not leave a handler blocked when
            // the server stops without delay.
            release.countDown();
            server.stop(0);
        }
    }

    @Test
    public void recreatedScreenShowsTheInfoDialogAndTitleAgain() throws Exception {
        // setup() runs the activity through create, start and resume, and the controller is kept
        // for recreate.
        ActivityController<Audio502164> controller = Robolectric.buildActivity(Audio502164.class).setup();
        host.settle();
        Audio502164 activity = controller.get();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(1).performClick();
        host.settle();
        // Monsoon Song is now both the current track and the track shown in the open info dialog.
        Dialog info = showInfo(activity, 1);

        // With ShadowManagedDialogs in place, the managed info dialog is saved and shown again in
        // the new activity.
        controller.recreate();
        host.settle();
        Dialog again = ShadowDialog.getLatestDialog();
        // A different dialog object that is showing proves the dialog was rebuilt, not kept.
        assertTrue(again != info && again.isShowing());
        assertEquals("Monsoon Song", text(again, R.id.title_text));
        assertEquals("A song for the rainy season.", text(again, R.id.description_text));
        assertEquals("Monsoon Song", ((TextView) controller.get().findViewById(R.id.track_title)).getText().toString());
    }

    /**
     * Picks "Track info" in the context menu of the track at the position and waits for the info
     * dialog, after checking that the progress dialog shows first.
     */
    private Dialog showInfo(Activity activity, int position) throws Exception {
        select(activity, position);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must show first, because the info dialog appears only after the
        // lookup.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertTrue(host.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // ProgressDialog extends AlertDialog, so it is excluded here; otherwise the
                // progress dialog itself would satisfy the wait.
                return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
            }
        }));
        assertFalse(progress.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void select(Activity activity, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        // Group 6 selects the track info action, and the item id is the track position.
        item.setGroupId(6);
        activity.onContextItemSelected(item);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
