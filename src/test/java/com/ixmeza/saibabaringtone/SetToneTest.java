/*
 * Robolectric tests for making the first listed tone the default ringtone, alarm tone or
 * notification tone. Each test confirms the matching option's dialog, and assertDefault checks the
 * copy on external storage, exactly one MediaStoreStub row flagged for that use, the system
 * setting pointing at that row's URI, the toast and a normal ringer mode. Other tests cover
 * storage being requested and then granted, the write-settings screen opening when that app-op is
 * denied, and the dialog's negative button.
 */
package com.ixmeza.saibabaringtone;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** A tone as default ringtone, alarm tone or notification tone. */
@RunWith(RobolectricTestRunner.class)
public class SetToneTest extends PlayerScreen {

    /**
     * Holds the rows the player inserts during a test, so an empty map means nothing was inserted.
     */
    MediaStoreStub media;

    /**
     * Runs after PlayerScreen.start. It registers the media authority before open(0), so the
     * player's inserts reach it.
     */
    @Before
    public void registerMediaStore() {
        media = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        open(0);
    }

    /**
     * Grants only storage. Write-settings access is left as Robolectric gives it by default.
     */
    void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    /** The copy, its one MediaStore row with that flag, the setting pointing at it, the toast, a ringer that sounds. */
    void assertDefault(String setting, String flag, String toast) throws Exception {
        // The copy is named after the raw resource, so tone 0 becomes sai_tone_1.mp3.
        File copy = new File(Environment.getExternalStorageDirectory(), "Sai Baba Ringtones/sai_tone_1.mp3");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/sai_tone_1.mp3")), Files.readAllBytes(copy.toPath()));
        // Exactly one row, so no duplicate row for the same file may remain.
        assertEquals(1, media.rows.size());
        Map.Entry<Long, ContentValues> row = media.rows.entrySet().iterator().next();
        assertEquals(copy.getAbsolutePath(), row.getValue().getAsString(MediaStore.MediaColumns.DATA));
        // The flag column, such as IS_ALARM, must be stored as true.
        assertTrue(row.getValue().getAsBoolean(flag));
        // For example, if the row id is 1, the setting must equal the media URI for the copy's
        // path with /1 appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()), row.getKey()).toString(),
                Settings.System.getString(activity.getContentResolver(), setting));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, activity.getSystemService(AudioManager.class).getRingerMode());
    }

    @Test
    public void setsTheDefaultRingtone() throws Exception {
        grantStorage();
        choose(R.id.linearlayout_ringtone, BUTTON_POSITIVE);
        assertDefault(Settings.System.RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, "Sai Tone 1 is now your default ringtone.");
    }

    @Test
    public void setsTheAlarmTone() throws Exception {
        grantStorage();
        choose(R.id.linearlayout_alarm, BUTTON_POSITIVE);
        assertDefault(Settings.System.ALARM_ALERT, MediaStore.Audio.Media.IS_ALARM, "Sai Tone 1 is now your Alarm tone.");
    }

    @Test
    public void setsTheNotificationTone() throws Exception {
        grantStorage();
        choose(R.id.linearlayout_notification, BUTTON_POSITIVE);
        assertDefault(Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.Media.IS_NOTIFICATION, "Sai Tone 1 is now your Alert tone.");
    }

    @Test
    public void storageIsRequestedAndGrantingItCompletesTheJob() throws Exception {
        // Storage is not granted, so the tap only requests WRITE_EXTERNAL_STORAGE and inserts no
        // row.
        choose(R.id.linearlayout_alarm, BUTTON_POSITIVE);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertTrue(media.rows.isEmpty());

        grantStorage();
        // The answer goes through the activity, which forwards it to the fragment. Granting
        // finishes the alarm job without a second tap.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertDefault(Settings.System.ALARM_ALERT, MediaStore.Audio.Media.IS_ALARM, "Sai Tone 1 is now your Alarm tone.");
    }

    @Test
    public void withoutWriteSettingsItsScreenOpensAndNothingChanges() {
        grantStorage();
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Denies the write-settings app-op for this app's uid and package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(R.id.linearlayout_ringtone, BUTTON_POSITIVE);
        // Instead of writing, the player opens the system write-settings screen for this package,
        // and no setting or row changes.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        assertEquals("package:com.ixmeza.saibabaringtone", started.getDataString());
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void noChangesNothing() {
        grantStorage();
        // The negative button leaves the setting unset and inserts no row.
        choose(R.id.linearlayout_notification, BUTTON_NEGATIVE);
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertTrue(media.rows.isEmpty());
    }
}
