package com.CalveNia.HindiSongsss7895;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status of a live Shoutcast stream: the server's status page
 * {@code <stream url>/7.html} ("current,status,peak,max,unique,bitrate,title") and the
 * {@code icy-genre} header of the stream itself. Any failure gives StreamMetadata.empty().
 */
class MetadataTask extends TrackInfoTask<String> {
    /**
     * Receives the metadata of a stream, or an error text and code.
     */
    interface TrackCallback {
        void onMetadata(StreamMetadata metadata);

        void onError(String text, int code);
    }

    /** Connect and read timeout of each request, in milliseconds. */
    private static final int TIMEOUT = 5000;

    /**
     * Most bytes read of the status page. It is a single short line; the cap keeps a server that
     * answers with the stream itself from being read forever.
     */
    private static final int MAX_PAGE_SIZE = 4096;

    MetadataTask(TrackInfoTask.Callback callback) {
        super(callback);
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        if (null == urls || urls.length < 1 || null == urls[0]) {
            return StreamMetadata.empty();
        }
        String streamUrl = AudioItem.normalizeUrl(urls[0]);
        try {
            // The page may be wrapped in HTML tags; only the text between them is the data.
            String page = readStatusPage(streamUrl + "/7.html");
            String text = page.replaceAll("<[^>]*>", "").trim();
            // The title is last and may itself contain commas.
            String[] values = text.split(",", 7);
            if (values.length < 6) {
                return StreamMetadata.empty();
            }
            StreamMetadata metadata = new StreamMetadata();
            metadata.currentListeners = Integer.parseInt(values[0].trim());
            metadata.online = Integer.parseInt(values[1].trim());
            metadata.peakListeners = Integer.parseInt(values[2].trim());
            metadata.maxListeners = Integer.parseInt(values[3].trim());
            metadata.uniqueListeners = Integer.parseInt(values[4].trim());
            metadata.bitrate = Integer.parseInt(values[5].trim());
            metadata.genre = readGenre(streamUrl);
            return metadata;
        } catch (IOException e) {
            return StreamMetadata.empty();
        } catch (RuntimeException e) {
            // A malformed page or URL.
            return StreamMetadata.empty();
        }
    }

    /**
     * Fetches the status page.
     *
     * @throws IOException On a network failure or an HTTP status other than 200.
     */
    private String readStatusPage(String pageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A Shoutcast v1 server serves the page only to a browser; others get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != code) {
                throw new IOException("HTTP " + code + " for " + pageUrl);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while (out.size() < MAX_PAGE_SIZE && -1 != (n = in.read(buffer))) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the stream's {@code icy-genre} response header, without reading the stream.
     *
     * @return The genre, or "" when the header is missing.
     * @throws IOException On a network failure or an HTTP error status.
     */
    private String readGenre(String streamUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Icy-MetaData", "1");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + streamUrl);
            }
            String genre = connection.getHeaderField("icy-genre");
            return (null != genre) ? genre.trim() : "";
        } finally {
            // Closes the connection without reading the stream's body.
            connection.disconnect();
        }
    }
}
