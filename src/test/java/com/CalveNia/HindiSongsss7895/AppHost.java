package com.CalveNia.HindiSongsss7895;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/**
 * Does the host's part for the app under Robolectric, as a device would: creates the services
 * that the app binds and registers their binders, delivers the intents the app starts services
 * with, and stands in for the media decoder by giving every data source a length.
 */
final class AppHost {
    /**
     * The length of every track, in milliseconds.
     */
    static final int TRACK_LENGTH = 5000;

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService;
    final AudioCacheService cacheService;
    private final Intent audioIntent;
    private final Intent cacheIntent;
    private int startId;

    AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(TRACK_LENGTH, 0);
            }
        });
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        audioIntent = new Intent(audioService.getPlayAction().replace("PLAY", "START"), null, app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audioIntent,
                audioIntent.getComponent(), audioService.onBind(audioIntent));
        cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                cacheIntent.getComponent(), cacheService.onBind(cacheIntent));
    }

    /**
     * Starts the launcher activity and lets the screen settle.
     */
    Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Delivers started services and runs the main thread's work until nothing is left, waiting a
     * little for background tasks.
     */
    void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 10000L;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (null != next) {
                deliver(next);
                quiet = 0;
            } else {
                quiet++;
                sleep(20);
            }
        }
    }

    /**
     * Settles until the condition holds, for at most ten seconds.
     */
    boolean settleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one started intent in its service: the bound services take it in their running
     * instance, an IntentService handles it in a new instance. Robolectric also lists the intents
     * of bindService here; a bind starts nothing.
     */
    void deliver(Intent intent) {
        if (intent.filterEquals(audioIntent) || intent.filterEquals(cacheIntent)) {
            return;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (cls == AudioService.class) {
                audioService.onStartCommand(intent, 0, ++startId);
            } else if (cls == AudioCacheService.class) {
                cacheService.onStartCommand(intent, 0, ++startId);
            } else {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
