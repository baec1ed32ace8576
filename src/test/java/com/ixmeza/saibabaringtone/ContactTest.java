/*
 * Robolectric tests for setting a tone as one contact's custom ringtone through the player's
 * contact option. Before each test, MediaStoreStub and ContactsStub are registered under the media
 * and contacts authorities, two contacts are added, and the second tone is opened. A test grants
 * permissions, taps the option and confirms its dialog, then feeds the phone picker's result back
 * by hand. It checks the copied file, the contact's CUSTOM_RINGTONE, the toast and the ringer
 * mode. Other tests cover a recreated screen, an unknown number and missing contact permissions.
 */
package com.ixmeza.saibabaringtone;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A tone as one contact's ringtone. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends PlayerScreen {

    MediaStoreStub media;
    ContactsStub contacts;
    Uri meera;
    PlayerFragment player;
    /**
     * The tone is expected to be copied to external storage, in a "Sai Baba Ringtones" folder,
     * under the raw resource's file name.
     */
    File copy = new File(Environment.getExternalStorageDirectory(), "Sai Baba Ringtones/sai_tone_2.mp3");

    /**
     * JUnit runs PlayerScreen.start first, so the activity already exists here. The providers are
     * registered before open(1), so the player's queries reach them.
     */
    @Before
    public void registerProviders() {
        media = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        contacts = Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        contacts.add("Ravi", "+91 98450 12345", "ravi-key");
        // Ravi is row index 0 and gets _ID 1. Meera is index 1 and gets _ID 2, so meera is the
        // phone URI ending in /2.
        meera = contacts.add("Meera", "+91 98860 67890", "meera-key");
        player = open(1);
    }

    /**
     * Takes the row index in insertion order, 0 for Ravi and 1 for Meera, and gives null until an
     * update sets CUSTOM_RINGTONE.
     */
    String ringtoneOf(int contact) {
        return contacts.rows.get(contact).getAsString(Contacts.CUSTOM_RINGTONE);
    }

    @Test
    public void assignsTheToneToThePickedContact() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_CONTACTS, WRITE_CONTACTS);
        choose(R.id.linearlayout_contact, BUTTON_POSITIVE);
        // The resource path is relative to the working directory, so the test must run from the
        // module root.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/sai_tone_2.mp3")), Files.readAllBytes(copy.toPath()));
        // Confirming the dialog starts a phone picker for a result, an ACTION_PICK on
        // Phone.CONTENT_URI.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(meera));
        idle();
        // Keys come from LinkedHashMap insertion order, so this is the first MediaStore row
        // inserted. The expected value is that row's media URI for the copy's path.
        long row = media.rows.keySet().iterator().next();
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()), row).toString(), ringtoneOf(1));
        // ContactsStub.update matches rows by lookup key, so only Meera's row may change.
        assertNull(ringtoneOf(0));
        assertEquals("Ringtone assigned to Meera.", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, activity.getSystemService(AudioManager.class).getRingerMode());
    }

    @Test
    public void aPickThatReturnsToARecreatedScreenStillAssignsTheTone() {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_CONTACTS, WRITE_CONTACTS);
        choose(R.id.linearlayout_contact, BUTTON_POSITIVE);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The result goes to a new activity instance by request code, which shows that the pending
        // pick survives recreation.
        activity = controller.recreate().get();
        shadowOf(activity).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(meera));
        idle();
        assertEquals("Ringtone assigned to Meera.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNumberWithNoContactGivesNoDataFound() {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_CONTACTS, WRITE_CONTACTS);
        choose(R.id.linearlayout_contact, BUTTON_POSITIVE);
        // SetContact is called directly with a number that PhoneNumberUtils.compare matches to no
        // row, so no contact is found.
        player.SetContact("+1 555 0100", "Nobody");
        assertEquals("No Data Found.", ShadowToast.getTextOfLatestToast());
        assertNull(ringtoneOf(0));
        assertNull(ringtoneOf(1));
    }

    @Test
    public void aMissingPermissionIsRequestedAndTheTapDoesNothingMore() {
        // Only the storage permissions are granted, so the contact permissions are still missing.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        choose(R.id.linearlayout_contact, BUTTON_POSITIVE);
        assertArrayEquals(new String[]{READ_CONTACTS, WRITE_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request itself
        // No phone picker follows the request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Nothing is copied and the tone keeps playing.
        assertFalse(copy.exists());
        assertEquals(State.STARTED, shadowOf(player.mediaPlayer).getState());
    }
}
