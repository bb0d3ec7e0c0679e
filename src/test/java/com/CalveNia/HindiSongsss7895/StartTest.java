/*
 * Launches the main screen and checks its title, the empty-player labels, and that the list shows
 * exactly three rows in order.
 */
package com.CalveNia.HindiSongsss7895;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherScreenShowsControlsAndTracks() throws Exception {
        Activity activity = new AppHost().launch();

        assertEquals("Hindi Songs", activity.getActionBar().getTitle().toString());
        // With no track chosen yet, the title reads No track and the total time reads 0:00.
        assertEquals("No track", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
        assertEquals("0:00", ((TextView) activity.findViewById(R.id.time_total)).getText().toString());
        // The recycler's first child holds the track rows, and each row's item_title is read in
        // order.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0);
        String[] titles = {"Morning Raga", "Monsoon Song", "Evening Bhajan"};
        // Comparing counts first keeps an extra or missing row from passing.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
