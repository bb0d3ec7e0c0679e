package com.CalveNia.HindiSongsss7895;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads the file at FROM_URI over HTTP to the local path TO_PATH, one request at a time.
 * ACCEPT_HEADER, when given, is sent as the Accept header; a response whose Content-Type is listed
 * in UNACCEPTABLE_MIME_TYPES is refused before anything is written. Every broadcast carries the
 * request's extras: DOWNLOADING, PROGRESS (PROGRESS_BYTES and TOTAL_BYTES, 0 when the size is
 * unknown), DOWNLOADED, CANCELLED or ERROR (ERROR_MESSAGE).
 *
 * CANCEL with FROM_URI is handled on the main thread in onStartCommand: it stops that URL's
 * download when it runs, and makes a queued request for it end in CANCELLED without downloading.
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL =
            "com.CalveNia.HindiSongsss7895.FileDownloader.action.CANCEL";
    private static final String BROADCAST_PREFIX =
            "com.CalveNia.HindiSongsss7895.FileDownloader.broadcast.";
    private static final String EXTRA_FROM_URI = "com.CalveNia.HindiSongsss7895.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.CalveNia.HindiSongsss7895.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER =
            "com.CalveNia.HindiSongsss7895.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.CalveNia.HindiSongsss7895.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_PROGRESS_BYTES =
            "com.CalveNia.HindiSongsss7895.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.CalveNia.HindiSongsss7895.extra.TOTAL_BYTES";
    private static final String EXTRA_ERROR_MESSAGE =
            "com.CalveNia.HindiSongsss7895.extra.ERROR_MESSAGE";

    /**
     * Shortest time between two PROGRESS broadcasts, in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 250;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Guards queuedUrls, cancelledUrls, currentUrl and currentSignal, which the main thread
     * (onStartCommand) and the worker thread (onHandleIntent) share.
     */
    private final Object lock = new Object();

    /**
     * URLs of the download requests started and not yet handled; one entry per request.
     */
    private final List<String> queuedUrls = new ArrayList<String>();

    /**
     * Queued URLs whose next request is to be skipped.
     */
    private final Set<String> cancelledUrls = new HashSet<String>();

    private String currentUrl;
    private CancelSignal currentSignal;
    private LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Stops a download still running when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        synchronized (lock) {
            if (null != currentSignal) {
                currentSignal.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Queues download requests and applies CANCEL at once. The CANCEL intent is queued too, so the
     * service stops once everything before it is handled; onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String url = intent.getStringExtra(EXTRA_FROM_URI);
            if (ACTION_CANCEL.equals(intent.getAction())) {
                synchronized (lock) {
                    if (null != url && url.equals(currentUrl) && null != currentSignal) {
                        currentSignal.cancel();
                    }
                    if (queuedUrls.contains(url)) {
                        cancelledUrls.add(url);
                    }
                }
            } else {
                synchronized (lock) {
                    queuedUrls.add(url);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_FROM_URI);
        CancelSignal signal = new CancelSignalImpl();
        boolean skip;
        synchronized (lock) {
            queuedUrls.remove(url);
            skip = cancelledUrls.remove(url);
            if (!skip) {
                currentUrl = url;
                currentSignal = signal;
            }
        }
        if (skip) {
            broadcast("CANCELLED", intent);
            return;
        }
        try {
            download(intent, url, signal);
        } finally {
            synchronized (lock) {
                currentUrl = null;
                currentSignal = null;
            }
        }
    }

    /**
     * Runs one request and sends its broadcasts. A partly written file is deleted when the
     * download is cancelled or fails; a file at TO_PATH is left alone until the body is written.
     */
    private void download(Intent request, String url, CancelSignal signal) {
        String toPath = request.getStringExtra(EXTRA_TO_PATH);
        if (null == url || url.length() == 0 || null == toPath || toPath.length() == 0) {
            broadcastError(request, "Nothing to download");
            return;
        }
        broadcast("DOWNLOADING", request);

        File outFile = new File(toPath);
        HttpURLConnection connection = null;
        OutputStream out = null;
        // Set once the file is opened for writing: only then is a left-over file partial.
        boolean started = false;
        boolean complete = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            String accept = request.getStringExtra(EXTRA_ACCEPT_HEADER);
            if (null != accept && accept.length() > 0) {
                connection.setRequestProperty("Accept", accept);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                broadcastError(request, "HTTP " + status + " " + connection.getResponseMessage()
                        + ": " + url);
                return;
            }
            String mimeType = baseMimeType(connection.getContentType());
            List<String> unacceptable =
                    request.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (null != unacceptable && mimeType.length() > 0) {
                for (String type : unacceptable) {
                    if (null != type && mimeType.equalsIgnoreCase(type.trim())) {
                        broadcastError(request, "Unacceptable content type " + mimeType + ": "
                                + url);
                        return;
                    }
                }
            }
            if (signal.isCancelled()) {
                broadcast("CANCELLED", request);
                return;
            }

            long total = Math.max(0, connection.getContentLength());
            File parent = outFile.getParentFile();
            if (null != parent) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            try {
                out = new FileOutputStream(outFile);
                started = true;
                byte[] buffer = new byte[8192];
                long bytes = 0;
                long lastProgressTime = SystemClock.elapsedRealtime();
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (signal.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    bytes += count;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastProgressTime >= PROGRESS_INTERVAL) {
                        lastProgressTime = now;
                        broadcastProgress(request, bytes, total);
                    }
                }
                out.close();
                out = null;
                if (signal.isCancelled()) {
                    broadcast("CANCELLED", request);
                    return;
                }
                broadcastProgress(request, bytes, Math.max(total, bytes));
            } finally {
                in.close();
            }
            complete = true;
            broadcast("DOWNLOADED", request);
        } catch (IOException e) {
            e.printStackTrace();
            String message = e.getMessage();
            broadcastError(request, (null != message && message.length() > 0)
                    ? message : e.getClass().getSimpleName());
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (null != connection) {
                connection.disconnect();
            }
            if (started && !complete && outFile.exists()) {
                outFile.delete();
            }
        }
    }

    /**
     * The type and subtype of a Content-Type value, without parameters, in lower case. For
     * example "text/html; charset=UTF-8" gives "text/html". Null gives "".
     */
    private static String baseMimeType(String contentType) {
        if (null == contentType) {
            return "";
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) {
            contentType = contentType.substring(0, semicolon);
        }
        return contentType.trim().toLowerCase(Locale.US);
    }

    private void broadcastProgress(Intent request, long bytes, long total) {
        Intent msgIntent = newBroadcast("PROGRESS", request);
        msgIntent.putExtra(EXTRA_PROGRESS_BYTES, bytes);
        msgIntent.putExtra(EXTRA_TOTAL_BYTES, total);
        broadcastManager.sendBroadcast(msgIntent);
    }

    private void broadcastError(Intent request, String message) {
        Intent msgIntent = newBroadcast("ERROR", request);
        msgIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastManager.sendBroadcast(msgIntent);
    }

    private void broadcast(String result, Intent request) {
        broadcastManager.sendBroadcast(newBroadcast(result, request));
    }

    /**
     * A broadcast of the given result carrying the request's extras.
     */
    private static Intent newBroadcast(String result, Intent request) {
        Intent msgIntent = new Intent(BROADCAST_PREFIX + result);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (null != request.getExtras()) {
            msgIntent.putExtras(request.getExtras());
        }
        return msgIntent;
    }
}
