/*
 * Loads an audio cache map from a named file on a background worker and reports the outcome
 * through local broadcasts. onHandleIntent reads the filename extra and loads an AudioCacheMap
 * with a fresh cancel signal. On success it hands the map to AudioCacheService.putCache. Each
 * outcome (loaded, cancelled, file not found or error) gets its own broadcast, which carries the
 * request's extras. A CANCEL intent arriving through onStartCommand trips the current signal and
 * stops the service.
 */
package com.CalveNia.HindiSongsss7895;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheLoader extends IntentService
{
    /**
     * Signal for the intent being handled, or null. It is replaced for each intent and cleared by
     * onDestroy.
     */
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
    
    @Override
    public void onDestroy() {
        // Stopping the service cancels any load still in progress.
        if (this.cancelSignal != null) {
            this.cancelSignal.cancel();
            this.cancelSignal = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME");
        // A missing or empty filename skips loading and falls through to the ERROR broadcast at
        // the end.
        if (filename != null && filename.length() > 0) {
            // Each intent gets a new signal, and onStartCommand and onDestroy cancel whichever one
            // is current. The worker keeps its own reference, since onDestroy clears the field.
            final CancelSignal cancelSignal = new CancelSignalImpl();
            this.cancelSignal = cancelSignal;
            try {
                final AudioCacheMap audioCacheMap = new AudioCacheMap(null);
                // load receives the signal, and its outcome is checked only after load returns.
                audioCacheMap.load(this, filename, cancelSignal);
                if (cancelSignal.isCancelled()) {
                    final Intent cancelledIntent = new Intent();
                    cancelledIntent.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.CANCELLED");
                    cancelledIntent.addCategory("android.intent.category.DEFAULT");
                    if (intent != null) {
                        // The extras cannot be null here, because the filename extra was read from
                        // them. The filename is then put again explicitly.
                        cancelledIntent.putExtras(intent.getExtras());
                    }
                    cancelledIntent.putExtra("com.CalveNia.HindiSongsss7895.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(cancelledIntent);
                }
                else {
                    // Only a load that was not cancelled is stored under its filename, and it is
                    // stored before LOADED goes out.
                    AudioCacheService.putCache(filename, audioCacheMap);
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.LOADED");
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    if (intent != null) {
                        loadedIntent.putExtras(intent.getExtras());
                    }
                    this.broadcastManager.sendBroadcast(loadedIntent);
                }
                return;
            }
            catch (FileNotFoundException ex) {
                final Intent notFoundIntent = new Intent();
                notFoundIntent.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
                notFoundIntent.addCategory("android.intent.category.DEFAULT");
                if (intent != null) {
                    notFoundIntent.putExtras(intent.getExtras());
                }
                this.broadcastManager.sendBroadcast(notFoundIntent);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                final Intent errorIntent = new Intent();
                errorIntent.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.ERROR");
                errorIntent.addCategory("android.intent.category.DEFAULT");
                if (intent != null) {
                    errorIntent.putExtras(intent.getExtras());
                }
                this.broadcastManager.sendBroadcast(errorIntent);
                return;
            }
        }
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.CalveNia.HindiSongsss7895.AudioCacheLoader.broadcast.ERROR");
        errorIntent.addCategory("android.intent.category.DEFAULT");
        // On this path the extras may be absent, so they are checked for null before copying.
        if (intent != null && intent.getExtras() != null) {
            errorIntent.putExtras(intent.getExtras());
        }
        this.broadcastManager.sendBroadcast(errorIntent);
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread, so it can trip the signal of a load running on the worker.
            // The intent still goes to IntentService, and if it is handled and carries no
            // filename, onHandleIntent reports it as ERROR.
            if (action != null && action.equals("com.CalveNia.HindiSongsss7895.AudioCacheLoader.action.CANCEL")) {
                if (this.cancelSignal != null) {
                    this.cancelSignal.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
