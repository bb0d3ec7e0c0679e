/*
 * Drives the audio cache against a local HTTP server: requests go to the AppHost's cache service
 * as intents, the downloads they start run as the host settles, and a local receiver records each
 * cache, downloader and loader broadcast in got. Each test then checks the item state the service
 * keeps per URL together with the broadcasts and files left behind. The two latches let one test
 * hold a download halfway through, so a cancel meets a download that is still running.
 */
package com.CalveNia.HindiSongsss7895;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.CalveNia.HindiSongsss7895.CacheItem.CacheState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefix of every action and extra name used here; names are built by concatenation, e.g. P +
     * "extra.FROM_URI".
     */
    private static final String P = "com.CalveNia.HindiSongsss7895.";
    /**
     * The body served for every path: 20000 zero bytes, so a full download makes a file of exactly
     * that length.
     */
    private static final byte[] SONG = new byte[20000];
    private final List<Intent> got = new ArrayList<Intent>();
    /**
     * Counted down by the server once a "/slow" response has sent its first half.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * The server waits on this after that first half; counting it down lets the response finish.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * A cached pool, so a slow response waiting on release does not keep other requests from being
     * served.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;
    private AppHost host;
    /**
     * Notification and item state captured at the latest PROGRESS broadcast, while the download is
     * still running.
     */
    private Notification note;
    private CacheState progressState;

    /** Records the app's broadcasts, and the notification and item state at each PROGRESS. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent);
            if (intent.getAction().endsWith("PROGRESS")) {
                // Read at the moment of the broadcast, because once settle returns the item has
                // moved on to its final state.
                note = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotification(R.id.audio_download_notification);
                progressState = item(intent.getStringExtra(P + "extra.FROM_URI")).state;
            }
        }
    };

    /** Serves audio; "*.html" as text/html; "/slow*" stops halfway until released. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base below reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                boolean slow = path.startsWith("/slow");
                // The type follows the path: "page.html" answers as text/html, any other path as
                // audio/wav.
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "audio/wav");
                // The declared length is always the full 20000 bytes, also for slow responses,
                // which stay 10000 bytes short until released.
                exchange.sendResponseHeaders(200, SONG.length);
                OutputStream out = exchange.getResponseBody();
                out.write(SONG, 0, slow ? SONG.length / 2 : SONG.length);
                out.flush();
                if (slow) {
                    started.countDown();
                    try {
                        // Waits at most ten seconds; if interrupted, as shutdownNow in tearDown
                        // does, the handler returns without sending the rest.
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    out.write(SONG, 0, SONG.length / 2);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        host = new AppHost();
        IntentFilter filter = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        for (String action : new String[] {"DOWNLOADED", "DELETED", "ERROR"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addAction(P + "AudioCacheLoader.broadcast.CANCELLED");
        filter.addAction(P + "AudioCacheLoader.broadcast.ERROR");
        // Lets broadcasts carrying CATEGORY_DEFAULT match, since an intent matches only when the
        // filter holds each of its categories.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(receiver, filter);
    }

    /** Stops the server; the cache service stops listening, so later tests do not meet it. */
    @After
    public void tearDown() {
        host.cacheService.onDestroy();
        server.stop(0);
        // Interrupts a handler still waiting on release.
        pool.shutdownNow();
    }

    @Test
    public void downloadsToCacheThenDeletes() throws Exception {
        String url = base + "song.wav";
        // A system broadcast with the action "autoplay", handed to the service along with
        // AUTOPLAY.
        PendingIntent autoplay = PendingIntent.getBroadcast(host.app, 0, new Intent("autoplay"), PendingIntent.FLAG_IMMUTABLE);
        host.deliver(cacheIntent("DOWNLOAD", url).putExtra(P + "extra.AUTOPLAY", true)
                .putExtra(P + "extra.AUTOPLAY_INTENT", autoplay));
        // Delivery only queues the item; the download itself runs while the host settles.
        assertEquals(CacheState.QUEUED, item(url).state);
        host.settle();

        // Checked at a PROGRESS broadcast, so mid-download; the notification's maximum equals the
        // 20000-byte content length.
        assertEquals(CacheState.DOWNLOADING, progressState);
        assertEquals(SONG.length, note.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        String path = item(url).filePath;
        assertEquals(CacheState.DOWNLOADED, item(url).state);
        assertTrue(item(url).pinned);
        assertEquals(path, last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(SONG.length, new File(path).length());
        // The autoplay pending intent shows up as the first broadcast the app sent through the
        // system.
        assertEquals("autoplay", shadowOf(host.app).getBroadcastIntents().get(0).getAction());
        // A request for a cached file ends at once and takes its notification down.
        host.deliver(cacheIntent("DOWNLOAD", url));
        assertTrue(shadowOf(host.cacheService).isForegroundStopped());

        // A cached file is deleted offline too.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The delete ends with the item back at READY, its file removed and its pin dropped.
        host.deliver(cacheIntent("DELETE", url));
        waitFor(url, CacheState.READY);
        assertFalse(new File(path).exists());
        assertFalse(item(url).pinned);
        assertEquals(path, last("DELETED").getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void refusedUnreachableAndCancelledDownloadsEndSo() throws Exception {
        // Binding and then closing a socket gives a port on the server's address with no listener,
        // so a request to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress());
        closed.close();
        // Both the page served as text/html and the refused connection must end in ERROR with no
        // file left and an ERROR broadcast naming the URL with a message.
        for (String url : new String[] {base + "page.html", "http://127.0.0.1:" + closed.getLocalPort() + "/a.wav"}) {
            host.deliver(cacheIntent("DOWNLOAD", url));
            waitFor(url, CacheState.ERROR);
            assertFalse(new File(item(url).filePath).exists());
            assertEquals(url, last("ERROR").getStringExtra(P + "extra.FILE"));
            assertNotNull(last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        }

        String slow = base + "slow.wav";
        host.deliver(cacheIntent("DOWNLOAD", slow));
        // The downloader request is taken from the started list instead of settled, so the test
        // holds the downloader instance and can send it CANCEL itself.
        Intent request = shadowOf(host.app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, request).create().get();
        // Starts the download and waits until the server has sent half, so the cancel below meets
        // a running download.
        downloader.onStartCommand(request, 0, 1);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // The cache service switches to another cache while the download runs; the checks below
        // still read the slow item through the service.
        host.cacheService.selectCache("other.dat", false);
        downloader.onStartCommand(new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", slow), 0, 2);
        // Released only after the cancel has been sent.
        release.countDown();
        waitFor(slow, CacheState.CANCELLED);
        assertFalse(host.cacheService.isPending(slow));
        assertTrue(shadowOf(host.cacheService).isForegroundStopped());
    }

    @Test
    public void savedCacheLoadsInAnotherServiceAndMissingFileFails() throws Exception {
        String url = base + "kept.wav";
        // The item is set up by hand with no download, so the saved file carries these exact
        // values.
        host.cacheService.setPinned(url, true);
        host.cacheService.setProgress(url, 1234);
        host.cacheService.setStatus(url, CacheState.DOWNLOADED);
        host.deliver(cacheIntent("SAVE_CACHE", null).putExtra(P + "extra.FILENAME", "saved.dat"));
        host.settle();
        assertTrue(host.app.getFileStreamPath("saved.dat").exists());

        // Drops the in-memory entry for saved.dat, so the values read below can only come from the
        // file.
        AudioCacheService.putCache("saved.dat", null);
        AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
        other.onStartCommand(cacheIntent("LOAD_CACHE", null).putExtra(P + "extra.FILENAME", "saved.dat"), 0, 1);
        host.settle();
        CacheItem loaded = AudioCacheService.getCache("saved.dat").getItem(url);
        assertTrue(loaded.pinned);
        assertEquals(1234, loaded.progress);
        assertEquals(CacheState.DOWNLOADED, loaded.state);

        // none.dat was never saved, so loading it must end in an AudioCache ERROR broadcast.
        other.onStartCommand(cacheIntent("LOAD_CACHE", null).putExtra(P + "extra.FILENAME", "none.dat"), 0, 2);
        host.settle();
        other.onDestroy();
        assertNotNull(last("ERROR"));

        // A loader destroyed while opening its file, then a CANCEL handed straight to
        // onHandleIntent; their CANCELLED and ERROR broadcasts arrive in that order once the main
        // looper runs during settle.
        Robolectric.buildIntentService(DestroyedWhileLoading.class).create().get()
                .onHandleIntent(new Intent().putExtra(P + "extra.FILENAME", "saved.dat"));
        Robolectric.buildIntentService(AudioCacheLoader.class).create().get()
                .onHandleIntent(new Intent(P + "AudioCacheLoader.action.CANCEL"));
        host.settle();
        assertEquals(P + "AudioCacheLoader.broadcast.CANCELLED", got.get(got.size() - 2).getAction());
        assertEquals(P + "AudioCacheLoader.broadcast.ERROR", got.get(got.size() - 1).getAction());
    }

    /** A loader that the system destroys, as a CANCEL does, while it opens its file. */
    public static class DestroyedWhileLoading extends AudioCacheLoader {
        @Override
        public FileInputStream openFileInput(String name) throws FileNotFoundException {
            // Puts the loader in its destroyed state exactly mid-load; the open itself still goes
            // ahead.
            onDestroy();
            return super.openFileInput(name);
        }
    }

    @Test
    public void screenMergesItsCacheAndSyncsItems() throws Exception {
        // The screen's own cache: track2.wav pinned, with a path to "gone.wav", a file never
        // written.
        AudioCacheMap own = new AudioCacheMap(null);
        own.setFilePath("track2.wav", new File(host.app.getFilesDir(), "gone.wav").getPath());
        own.setPinned("track2.wav", true);
        own.save(host.app, "Audio502164_cache.dat");
        AudioCacheService.putCache("audio_cache.dat", null);

        Audio502164 activity = (Audio502164) host.launch();
        // After launch the service works on the shared audio_cache.dat, and the track2 entry from
        // the screen's cache counts as downloaded.
        assertEquals("audio_cache.dat", host.cacheService.currentFilename);
        assertTrue(host.cacheService.isDownloaded("track2.wav"));

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(0).performClick();
        host.settle();
        // A stop and restart makes the screen sync: track1 must read PLAYING, track2 lose its pin
        // and the screen's own cache file be gone.
        activity.onStop();
        activity.onRestart();
        activity.onStart();
        waitFor("track1.wav", CacheState.PLAYING);
        assertFalse(item("track2.wav").pinned);
        assertFalse(host.app.getFileStreamPath("Audio502164_cache.dat").exists());
    }

    /**
     * An explicit intent for the cache service; url may be null for actions that take a FILENAME
     * instead.
     */
    private Intent cacheIntent(String action, String url) {
        return new Intent(P + "AudioCache.action." + action, null, host.app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url);
    }

    /**
     * Null while the service knows nothing of the URL; waitFor allows for that.
     */
    private CacheItem item(String url) {
        return host.cacheService.getItem(url);
    }

    /**
     * The latest AudioCache broadcast with that action, or null if none came; loader and
     * downloader actions never match.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : got) {
            found = intent.getAction().equals(P + "AudioCache.broadcast." + action) ? intent : found;
        }
        return found;
    }

    /**
     * Settles for up to ten seconds until the URL's item reaches the state; a failure names the
     * URL.
     */
    private void waitFor(final String url, final CacheState state) throws Exception {
        assertTrue(url, host.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return null != item(url) && state == item(url).state;
            }
        }));
    }
}
