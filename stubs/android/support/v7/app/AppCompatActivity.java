package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for android.support.v7.app.AppCompatActivity: a plain Activity with only the members
 * this app calls.
 */
public class AppCompatActivity extends Activity {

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
