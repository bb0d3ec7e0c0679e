/*
 * Runs each request on the IntentService worker thread, one at a time: onHandleIntent checks the
 * item and the type, maps the type to a public folder and takes a file name from the URL. It then
 * opens the source, either an asset or an HTTP stream, and writes the bytes out. From Android Q
 * on, the output is a media store row; before Q, it is a file that gets its media store row
 * afterwards. The resulting URI becomes the default sound. Every exit after a usable intent sends
 * exactly one broadcast, through sendError or the success broadcast.
 */
package com.CalveNia.HindiSongsss7895;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: copies the bundled asset
 * or downloads the remote file into the public folder of that sound type, registers it in the
 * media store and sets it with RingtoneManager. Reports RINGTONE_SET or ERROR by local broadcast,
 * both carrying the RINGTONE_TYPE extra; ERROR also carries ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Keys of the request extras: the AudioItem parcel, the asset folder and the sound type.
     */
    private static final String EXTRA_AUDIO_ITEM = "com.CalveNia.HindiSongsss7895.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = "com.CalveNia.HindiSongsss7895.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.CalveNia.HindiSongsss7895.SetRingtoneService.RINGTONE_TYPE";
    private static final String EXTRA_ERROR_MESSAGE = "com.CalveNia.HindiSongsss7895.SetRingtoneService.ERROR_MESSAGE";
    /**
     * Both result actions go out with CATEGORY_DEFAULT through LocalBroadcastManager, so only
     * receivers in this process get them.
     */
    private static final String ACTION_RINGTONE_SET = "com.CalveNia.HindiSongsss7895.SetRingtoneService.RINGTONE_SET";
    private static final String ACTION_ERROR = "com.CalveNia.HindiSongsss7895.SetRingtoneService.ERROR";

    /** Connect and read timeout of a download, in milliseconds. */
    private static final int TIMEOUT = 15000;

    /**
     * The name is given to the worker thread that handles the intents.
     */
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    /**
     * RINGTONE_TYPE is RingtoneManager.TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM (4);
     * any other value, a missing item or a live stream ends in ERROR.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        // A missing type becomes 0, which the switch below rejects; the item checks run first, so
        // a request missing both reports "No track to set".
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, 0);
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);

        if (null == item || null == item.url) {
            sendError(type, "No track to set");
            return;
        }
        // Checked before anything is opened, so a live stream starts no download here.
        if (item.streamType.isLive()) {
            sendError(type, "A live stream can't be set as a sound: " + item.url);
            return;
        }
        // The same folder constant serves as RELATIVE_PATH from Q on and as the public directory
        // before Q.
        String directoryType;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                directoryType = Environment.DIRECTORY_RINGTONES;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                directoryType = Environment.DIRECTORY_NOTIFICATIONS;
                break;

            case RingtoneManager.TYPE_ALARM:
                directoryType = Environment.DIRECTORY_ALARMS;
                break;

            default:
                sendError(type, "Invalid type: " + type);
                return;
        }
        String fileName = Uri.parse(item.url).getLastPathSegment();
        if (null == fileName || "".equals(fileName)) {
            sendError(type, "No file name in " + item.url);
            return;
        }

        // Declared outside the try so that the finally block can close whatever was opened, on
        // every path.
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        try {
            // An asset's path is relative to the playlist's folder.
            if (item.isAsset()) {
                String path = item.url;
                if (null != folder && !"".equals(folder)) {
                    // For example, folder "tracks" and url "song.mp3" open the asset
                    // "tracks/song.mp3"; a null or empty folder opens it from the asset root.
                    path = folder + "/" + path;
                }
                in = getAssets().open(path);
            } else {
                connection = (HttpURLConnection) new URL(item.url).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                // getResponseCode connects and reads the status; any code other than 200 becomes
                // an IOException, reported as ERROR with the code and URL.
                int code = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK != code) {
                    throw new IOException("HTTP " + code + " for " + item.url);
                }
                in = connection.getInputStream();
            }

            String mimeType = URLConnection.guessContentTypeFromName(fileName);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, item.title);
            values.put(MediaStore.Audio.Media.MIME_TYPE, (null != mimeType) ? mimeType : "audio/*");
            // The switch has already limited the type, so exactly one of the three flags is true.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            Uri uri = null;
            File file = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: _data may not be set; the media store makes the file in the
                // public folder, and the track is written through it.
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, directoryType);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (null == uri) {
                    throw new IOException("The media store did not take " + fileName);
                }
                // On this path the row exists before any byte is written, and uri already holds
                // the value that is set as the default.
                out = getContentResolver().openOutputStream(uri);
            } else {
                File directory = Environment.getExternalStoragePublicDirectory(directoryType);
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new IOException("Can't create " + directory);
                }
                file = new File(directory, fileName);
                out = new FileOutputStream(file);
            }
            // The copy runs until read returns -1, in chunks of up to 8192 bytes.
            byte[] buffer = new byte[8192];
            int n;
            while (-1 != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
            }
            // Closing before the media store step flushes the file, so file.length() counts every
            // byte; setting out to null keeps finally from closing it a second time.
            out.close();
            out = null;

            // file is set only on the path before Q; from Q on, the row was already inserted
            // above.
            if (null != file) {
                values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Audio.Media.SIZE, file.length());
                // getContentUriForPath chooses the internal or external audio table from the
                // file's path.
                Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // A row left from setting the same file before would clash with the new one.
                getContentResolver().delete(contentUri, MediaStore.Audio.Media.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
                uri = getContentResolver().insert(contentUri, values);
                if (null == uri) {
                    throw new IOException("The media store did not take " + file);
                }
            }
            // Needs the WRITE_SETTINGS permission; a refusal throws and ends in ERROR through the
            // catch.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

            // RINGTONE_SET is sent only after the default has been set.
            Intent result = new Intent(ACTION_RINGTONE_SET);
            result.addCategory(Intent.CATEGORY_DEFAULT);
            result.putExtra(EXTRA_RINGTONE_TYPE, type);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        } catch (Exception e) {
            // I/O, the media store and the settings (WRITE_SETTINGS) all fail the same way.
            e.printStackTrace();
            // String.valueOf turns a null exception message into "null", so the ERROR_MESSAGE
            // extra is never null.
            sendError(type, String.valueOf(e.getMessage()));
        } finally {
            // Runs on success and on failure; after a successful copy, out is already null.
            closeQuietly(in);
            closeQuietly(out);
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Broadcasts ERROR with the type and a message.
     */
    private void sendError(int type, String message) {
        // Uses the same category and RINGTONE_TYPE extra as the success broadcast, so a receiver
        // reads the type the same way from both.
        Intent error = new Intent(ACTION_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_RINGTONE_TYPE, type);
        error.putExtra(EXTRA_ERROR_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(error);
    }

    /**
     * Close errors are printed, not thrown, so a failure to close the input still lets the output
     * be closed and the connection dropped.
     */
    private static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
