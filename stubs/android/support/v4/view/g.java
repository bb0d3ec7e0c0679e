package android.support.v4.view;

import android.view.MenuItem;

/**
 * Stand-in for the obfuscated MenuItemCompat-like class android.support.v4.view.g: only the
 * members this app calls. The refresh item's progress is its expandable action view.
 */
public final class g {

    private g() {
    }

    /**
     * Shows the refresh progress by expanding the item's action view.
     *
     * @param item the refresh menu item
     * @return true when the view was expanded
     */
    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }

    /**
     * Hides the refresh progress by collapsing the item's action view.
     *
     * @param item the refresh menu item
     * @return true when the view was collapsed
     */
    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }
}
