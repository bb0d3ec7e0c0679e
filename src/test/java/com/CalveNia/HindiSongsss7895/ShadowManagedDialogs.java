package com.CalveNia.HindiSongsss7895;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets the platform's own managed dialogs (showDialog / removeDialog) run, as on a device: they
 * are prepared on every show, dismissed when removed, and saved and shown again when the activity
 * is recreated. Robolectric's stand-in for them does none of this. Set for every test in
 * robolectric.properties, so that all tests share one shadow of Activity.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Platform.class, real).showDialog(id, args);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(Platform.class, real).removeDialog(id);
    }

    /**
     * The platform's own code of the methods.
     */
    @ForType(Activity.class)
    interface Platform {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }
}
