/*
 * Robolectric tests that drive the launched screen through its context and options menus, then
 * check the default sounds written through RingtoneManager and MediaStore and the text handed to
 * ACTION_SEND. Each test starts with external storage mounted and WRITE_EXTERNAL_STORAGE granted
 * before launch. contextItem puts the action in the menu group and the track in the item id, then
 * settles the host before the caller asserts. The app-op mode, phone type or storage state is
 * changed before the menu pick it is meant to affect.
 */
package com.CalveNia.HindiSongsss7895;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SoundAndShareTest {
    private final AppHost host = new AppHost();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Mounted storage is the normal case here; the last part of the refusal test unmounts it
        // to get the storage error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = host.launch();
    }

    /** Picks a context menu entry: the group is the action, the id the track's position. */
    private void contextItem(int group, int position) {
        // The item id carries the track position. The group id set next picks the action: 1 to 3
        // are ringtone, notification and alarm, and 4 shares the track, as the tests use them.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        host.settle();
    }

    private void allowWriteSettings(boolean allowed) {
        // MODE_ERRORED denies WRITE_SETTINGS for this uid and package; MODE_ALLOWED grants it.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private String sharedText() {
        // getNextStartedActivity removes the intent it returns, so each share must be read once
        // and in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void setsTrackAsRingtoneNotificationAndAlarmSound() throws Exception {
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // Opened only for its byte length, which is still readable after close; position 1 in the
        // list plays this file.
        AssetFileDescriptor asset = activity.getAssets().openFd("Audio502164/track2.wav");
        asset.close();
        for (int i = 0; i < 3; i++) {
            // Group i+1 pairs with folders[i], flags[i] and types[i]; for example, i=1 is the
            // notification sound saved in the notifications folder.
            contextItem(i + 1, 1);
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
            try (Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
                assertTrue(row.moveToFirst());
                File file = new File(row.getString(row.getColumnIndex(MediaStore.Audio.Media.DATA)));
                assertEquals(folders[i], file.getParentFile().getName());
                assertTrue(file.getName().startsWith("track2"));
                // Equal lengths show that the whole asset was copied.
                assertEquals(asset.getLength(), file.length());
                for (String flag : flags) {
                    // Only the flag for the current type is 1; for example, the alarm row has
                    // IS_ALARM 1 and the other two flags 0.
                    assertEquals(flag.equals(flags[i]) ? 1 : 0, row.getInt(row.getColumnIndex(flag)));
                }
            }
        }
    }

    @Test
    public void asksForWriteSettingsAndRefusesWhatCannotBeSet() throws Exception {
        allowWriteSettings(false);
        // Group 2 on track 0 asks for the notification sound while the permission is denied, which
        // shows a dialog whose positive button opens the settings screen.
        contextItem(2, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals(50, request.requestCode);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        allowWriteSettings(true);
        // Granting first and then delivering the result makes the pending notification sound get
        // set.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        host.settle();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));

        Playlist playlist = ((PlaylistAdapter) ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).playlist;
        // Appended after the three bundled tracks, so it sits at position 3.
        playlist.items.add(new AudioItem("http://127.0.0.1/live", "Radio", "", "live"));
        contextItem(3, 3);
        assertEquals("A live stream can't be set as the alarm sound.", ShadowToast.getTextOfLatestToast());

        // With no phone, the ringtone is refused, but the alarm sound on the same track is still
        // set.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        contextItem(1, 0);
        assertEquals("This device has no phone, so a ringtone can't be set.", ShadowToast.getTextOfLatestToast());
        contextItem(3, 0);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        contextItem(2, 0);
        assertEquals("Unable to set the notification sound: no external storage is available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesScreenCurrentTrackAndChosenTrack() throws Exception {
        // Before any track is picked, the shared text names the app.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals("Listening to Hindi Songs", sharedText());

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(1).performClick();
        // The click on row 1 makes Monsoon Song the current track, which the next share uses.
        host.settle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals("Listening to Monsoon Song", sharedText());

        // Group 4 shares the track at position 2, which is not the current one.
        contextItem(4, 2);
        assertEquals("Listening to Evening Bhajan", sharedText());
    }
}
