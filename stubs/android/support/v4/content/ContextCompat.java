package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

/**
 * Stand-in for android.support.v4.content.ContextCompat: only the members this app calls.
 */
public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * Checks whether this process holds a permission.
     *
     * @param context any context
     * @param permission the permission name
     * @return PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Starts a service as a foreground service on API 26+, as a plain service before.
     *
     * @param context any context
     * @param intent the service intent
     */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
