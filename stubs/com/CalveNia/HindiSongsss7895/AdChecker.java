package com.CalveNia.HindiSongsss7895;

import android.app.Activity;

/**
 * Stand-in for the ad network check: this build has no ad network.
 */
public final class AdChecker {

    private AdChecker() {
    }

    /**
     * @param activity the asking activity
     * @return the ad network to use; always null (none)
     */
    public static String getAdNetwork(Activity activity) {
        return null;
    }
}
