package com.CalveNia.HindiSongsss7895;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the audio cache map registered under the FILENAME extra (AudioCacheService.getCache) to
 * that private file. It is started as a foreground service, so it shows a notification while it
 * works. Reports SAVED, CANCELLED or ERROR by local broadcast with the FILENAME extra.
 */
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST_PREFIX =
            "com.CalveNia.HindiSongsss7895.AudioCacheSaver.broadcast.";
    private static final String EXTRA_FILENAME = "com.CalveNia.HindiSongsss7895.extra.FILENAME";
    private static final String CHANNEL_ID = "audio_cache";

    /**
     * Id of the notification shown while saving; apart from the download notification, so that
     * removing this one leaves that one up.
     */
    private static final int NOTIFICATION_ID = 0x5a7e;

    /**
     * The signal of the save being handled, cancelled when the service is destroyed before it
     * starts writing.
     */
    private volatile CancelSignal cancelSignal;
    private LocalBroadcastManager broadcastManager;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        CancelSignal signal = cancelSignal;
        if (null != signal) {
            signal.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = (null != intent) ? intent.getStringExtra(EXTRA_FILENAME) : null;
        CancelSignal signal = new CancelSignalImpl();
        cancelSignal = signal;
        startForeground(NOTIFICATION_ID, buildNotification(this, filename));
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (null == map) {
                broadcast("ERROR", filename);
            } else if (signal.isCancelled()) {
                broadcast("CANCELLED", filename);
            } else {
                map.save(this, filename);
                broadcast("SAVED", filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("ERROR", filename);
        } finally {
            cancelSignal = null;
            stopForeground(true);
        }
    }

    private void broadcast(String result, String filename) {
        Intent msgIntent = new Intent(BROADCAST_PREFIX + result);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(msgIntent);
    }

    /**
     * The ongoing notification on the "audio_cache" channel, created here when the cache service
     * has not created it yet.
     */
    static Notification buildNotification(Context context, String filename) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != manager && null == manager.getNotificationChannel(CHANNEL_ID)) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.audio_manager_notification_channel),
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(null != filename ? filename : "")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .build();
    }
}
