package com.CalveNia.HindiSongsss7895;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: this build has no ad network, so it shows no ads.
 */
public final class AdManager {

    private AdManager() {
    }

    /**
     * Shows no banner.
     *
     * @param activity the activity
     * @param layout the banner container, left untouched
     */
    public static void loadBanner(Activity activity, LinearLayout layout) {
    }

    /** Does nothing. */
    public static void onResume() {
    }
}
