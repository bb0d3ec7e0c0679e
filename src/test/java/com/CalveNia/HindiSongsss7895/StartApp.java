/*
 * Launches the main screen under Robolectric and prints its action bar title and an indented tree
 * of the visible views in the content area. Each line gives a view's class, its resource entry
 * name and, for text views, its text.
 */
package com.CalveNia.HindiSongsss7895;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: runs the launcher screen in its host (Robolectric) and prints what it shows.
 * Not part of the test run; start it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch();
        StringBuilder out = new StringBuilder();
        out.append("Action bar title: ").append(activity.getActionBar().getTitle()).append('\n');
        // Starting at android.R.id.content skips the window decor, so only the app's own layout is
        // printed.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "", out);
        System.out.println(out);
    }

    private static void print(View view, String indent, StringBuilder out) {
        // Hidden or gone views are dropped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        // Views without an id get no name, since NO_ID has no resource entry.
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
