package com.CalveNia.HindiSongsss7895;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base class of the app's screens. It sets the screen's layout, loads the ads where the screen
 * shows them and applies the theme colours once the screen's views exist.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Whether a screen shows ads, worked out once.
     */
    public static class AdState {
        boolean checked;
        boolean showAds;

        public AdState() {
        }
    }

    /**
     * Sets the screen's content view.
     */
    protected abstract void setContentLayout();

    /**
     * Tells whether the screen shows ads.
     */
    protected abstract boolean shouldShowAds();

    /**
     * Gives the class names of the app's screens.
     */
    public abstract String[] getActivityClasses();

    protected abstract String getActivityTypeName();

    protected abstract String getActivityTitle();

    /**
     * Applies a background colour (-1 keeps the current one) and the theme's primary colour.
     */
    protected abstract void onApplyColors(int color, int themeColor);

    /**
     * Loads the screen's ads. Subclasses add their banners.
     */
    public void reloadAds() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectivityChecker.init(getApplicationContext());
        // The content view is set before the subclass looks up its views.
        setContentLayout();
        if (shouldShowAds()) {
            reloadAds();
        }
    }

    /**
     * Runs after the subclass's onCreate, so its views exist when the colours are applied.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onApplyColors(-1, ThemeUtils.resolveColor(this, R.attr.colorPrimary));
    }

    /**
     * Ends the subclass's options menu creation.
     */
    protected boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
