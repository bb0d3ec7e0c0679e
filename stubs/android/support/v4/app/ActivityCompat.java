package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for android.support.v4.app.ActivityCompat: only the members this app calls.
 * Runtime permissions exist from API 23; below that these do nothing.
 */
public final class ActivityCompat {

    private ActivityCompat() {
    }

    /**
     * Tells whether to explain why a permission is needed.
     *
     * @param activity the asking activity
     * @param permission the permission name
     * @return the activity's answer on API 23+, false before
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Asks the user for permissions (API 23+).
     *
     * @param activity the asking activity, which gets onRequestPermissionsResult
     * @param permissions the permission names
     * @param requestCode the code passed back to the activity
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
