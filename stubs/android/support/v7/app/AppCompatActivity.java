package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for android.support.v7.app.AppCompatActivity: a plain Activity with only the members
 * this app calls.
 */
public class AppCompatActivity extends Activity {

    /**
     * Returns the window's action bar.
     *
     * @return a wrapper around getActionBar(), or null when the window has none
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return null == bar ? null : new ActionBar(bar);
    }

    /**
     * Hook for keeping an object across a configuration change.
     *
     * @return the object to keep; null here
     */
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    /**
     * Hands the platform the object from {@link #onRetainCustomNonConfigurationInstance()}.
     *
     * @return the object to keep
     */
    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }
}
