package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android.support.v4.content.LocalBroadcastManager: only the members this app calls.
 * Delivers in-process broadcasts to registered receivers on the main thread.
 */
public final class LocalBroadcastManager {

    /** The instance of the application. */
    private static LocalBroadcastManager instance;

    /** Guards the singleton. */
    private static final Object INSTANCE_LOCK = new Object();

    /** The application context handed to the receivers. */
    private final Context appContext;

    /** Posts deliveries onto the main thread. */
    private final Handler mainHandler;

    /** Registered receivers, parallel to {@link #filters}; guarded by itself. */
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    /** Filters of the registrations, parallel to {@link #receivers}. */
    private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the application's instance, created on first use from the application context.
     *
     * @param context any context of the application
     * @return the shared manager
     */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            Context app = context.getApplicationContext();
            if (null == app) {
                app = context;
            }
            if (null == instance || instance.appContext != app) {
                instance = new LocalBroadcastManager(app);
            }
            return instance;
        }
    }

    /**
     * Registers a receiver for the broadcasts matching a filter.
     *
     * @param receiver the receiver to call
     * @param filter the intents it wants
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.add(receiver);
            filters.add(filter);
        }
    }

    /**
     * Removes every registration of a receiver.
     *
     * @param receiver the receiver to remove
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            for (int i = receivers.size() - 1; i >= 0; i--) {
                if (receivers.get(i) == receiver) {
                    receivers.remove(i);
                    filters.remove(i);
                }
            }
        }
    }

    /**
     * Sends an intent to the matching receivers; they get it later on the main thread.
     *
     * @param intent the broadcast
     * @return true when at least one receiver matched
     */
    public boolean sendBroadcast(final Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
        synchronized (receivers) {
            for (int i = 0; i < receivers.size(); i++) {
                BroadcastReceiver receiver = receivers.get(i);
                if (!matched.contains(receiver) && filters.get(i).match(intent.getAction(),
                        intent.getType(), intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matched.add(receiver);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        for (final BroadcastReceiver receiver : matched) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean registered;
                    synchronized (receivers) {
                        registered = receivers.contains(receiver);
                    }
                    if (registered) {
                        receiver.onReceive(appContext, intent);
                    }
                }
            });
        }
        return true;
    }
}
