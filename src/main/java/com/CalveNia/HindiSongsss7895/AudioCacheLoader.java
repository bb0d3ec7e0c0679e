package com.CalveNia.HindiSongsss7895;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads an audio cache map from the file named in the FILENAME extra and stores it in
 * AudioCacheService. Reports LOADED, CANCELLED, FILE_NOT_FOUND or ERROR by local broadcast, and
 * every reply copies the request's extras.
 */
public class AudioCacheLoader extends IntentService
{
    private CancelSignal cancelSignal;
    private LocalBroadcastManager broadcastManager;
    
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Cancels a load that is still running when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        if (this.cancelSignal != null) {
            this.cancelSignal.cancel();
            this.cancelSignal = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        final String stringExtra = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME");
        if (stringExtra != null && stringExtra.length() > 0) {
            // Each intent gets a new signal, and onStartCommand and onDestroy cancel whichever one
            // is current. The worker keeps its own reference, since onDestroy clears the field.
            final CancelSignal cancelSignal = new CancelSignalImpl();
            this.cancelSignal = cancelSignal;
            try {
                final AudioCacheMap audioCacheMap = new AudioCacheMap(null);
                audioCacheMap.load(this, stringExtra, cancelSignal);
                // Cancellation is checked only after load returns. A cancelled load is never
                // cached, even if data was read.
                if (cancelSignal.isCancelled()) {
                    final Intent intent2 = new Intent();
                    intent2.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.CANCELLED");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    if (intent != null) {
                        intent2.putExtras(intent.getExtras());
                    }
                    // FILENAME is set again after copying the request extras, so it always matches
                    // the file that was loaded.
                    intent2.putExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME", stringExtra);
                    this.broadcastManager.sendBroadcast(intent2);
                }
                else {
                    // The cache is stored before the LOADED broadcast so receivers can fetch it at
                    // once.
                    AudioCacheService.putCache(stringExtra, audioCacheMap);
                    final Intent intent3 = new Intent();
                    intent3.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.LOADED");
                    intent3.addCategory("android.intent.category.DEFAULT");
                    if (intent != null) {
                        intent3.putExtras(intent.getExtras());
                    }
                    this.broadcastManager.sendBroadcast(intent3);
                }
                return;
            }
            catch (FileNotFoundException ex) {
                final Intent intent4 = new Intent();
                intent4.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
                intent4.addCategory("android.intent.category.DEFAULT");
                if (intent != null) {
                    intent4.putExtras(intent.getExtras());
                }
                this.broadcastManager.sendBroadcast(intent4);
                return;
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                final Intent intent5 = new Intent();
                intent5.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.ERROR");
                intent5.addCategory("android.intent.category.DEFAULT");
                if (intent != null) {
                    intent5.putExtras(intent.getExtras());
                    this.broadcastManager.sendBroadcast(intent5);
                }
                else {
                    this.broadcastManager.sendBroadcast(intent5);
                }
                return;
            }
        }
        // A missing or empty filename gives ERROR without any load attempt.
        final Intent intent6 = new Intent();
        intent6.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.ERROR");
        intent6.addCategory("android.intent.category.DEFAULT");
        if (intent != null && intent.getExtras() != null) {
            intent6.putExtras(intent.getExtras());
            this.broadcastManager.sendBroadcast(intent6);
        }
        else {
            this.broadcastManager.sendBroadcast(intent6);
        }
    }
    
    /**
     * CANCEL is handled here on the main thread so it can stop a load in progress. The CANCEL
     * intent is still queued, and if it has no FILENAME extra it later ends in an ERROR broadcast.
     */
    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.CalveNia.HindiSongsss7895.AudioCacheLoader.action.CANCEL")) {
                if (this.cancelSignal != null) {
                    this.cancelSignal.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, n, n2);
    }
}
