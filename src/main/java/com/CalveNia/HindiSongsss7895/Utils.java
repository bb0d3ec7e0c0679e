package com.CalveNia.HindiSongsss7895;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small helpers shared by the screens.
 */
final class Utils {
    private Utils() {
    }

    /**
     * Gives the name of a screen for messages sent outside the app: the label of the activity at
     * that index of the activity class list, or the app's name when the index names none.
     */
    static String getActivityNameForExternalUse(Context context, int activityIndex) {
        PackageManager pm = context.getPackageManager();
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        if (activityIndex >= 0 && activityIndex < classes.length) {
            try {
                ComponentName component = new ComponentName(context, context.getPackageName() + "." + classes[activityIndex]);
                return pm.getActivityInfo(component, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // Falls back to the app's name.
            }
        }
        return context.getApplicationInfo().loadLabel(pm).toString();
    }
}
