package com.CalveNia.HindiSongsss7895;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online and whether downloads may start on their own. The callers
 * have no Context at hand, so the program hands the application context once through init.
 */
final class ConnectivityChecker {
    /**
     * The application context; null until init is called.
     */
    private static volatile Context appContext;

    private ConnectivityChecker() {
    }

    /**
     * Keeps the application context of the given context.
     */
    static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = (null != app) ? app : context;
    }

    /**
     * True when the active network is connected. False before init or without a network.
     */
    static boolean isConnected() {
        ConnectivityManager manager = getManager();
        if (null == manager) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }

    /**
     * True when the device is connected and the active network is not metered, so that downloads
     * may start without the user asking.
     */
    static boolean isAutoDownloadAllowed() {
        ConnectivityManager manager = getManager();
        return isConnected() && null != manager && !manager.isActiveNetworkMetered();
    }

    private static ConnectivityManager getManager() {
        Context context = appContext;
        if (null == context) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
