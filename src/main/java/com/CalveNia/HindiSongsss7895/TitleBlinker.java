package com.CalveNia.HindiSongsss7895;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action every {@link #delay} milliseconds on the main thread while {@link #running} is
 * set. The owner starts it by posting {@link #blinkRunnable} and stops it by removing it.
 */
final class TitleBlinker {
    boolean running;
    final Handler handler = new Handler(Looper.getMainLooper());
    final long delay = 500L;
    final Runnable blinkRunnable;

    TitleBlinker(final Runnable action) {
        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    action.run();
                    handler.postDelayed(this, delay);
                }
            }
        };
    }
}
