/*
 * Plays one raw audio clip and lets the user make it the default ringtone, alarm tone or
 * notification tone, or one contact's ringtone. onCreateView reads the clip name and title from
 * the arguments, starts playback through PlaySong, and wires four option rows that each record
 * their target in the shared progress field before asking for confirmation. The three system tones
 * go through StartUpdate, which checks the system-settings and storage permissions before
 * setRingtone, setAlarm or setNotification copy the clip to external storage, register it in
 * MediaStore and pass the new URI to RingtoneManager. The contact path copies the clip in
 * setContactRingtone, opens the contact picker, and finishes in onActivityResult and SetContact
 * through the MP3Path and contentResolverContact fields. The mediaPlayer field is shared by the
 * play and pause buttons, the tone setters (which read its duration) and onDestroy.
 */
package com.ixmeza.saibabaringtone;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity must be a RingtoneListActivity, because onCreateView casts getActivity() to
 * it. The fragment must be created with an arguments Bundle holding the "fname" and "showname"
 * keys.
 */
public class PlayerFragment extends Fragment {

    TextView txtTitlePlayer;
    LinearLayout linearlayout_ringtone, linearlayout_alarm, linearlayout_notification, linearlayout_contact;
    ImageView imgbtnpause, imgbtnplay;
    /**
     * fname is the raw resource name without an extension. It is used as-is for getIdentifier and
     * with ".mp3" appended as the name of the copied file. showname is the title shown on screen
     * and stored as the MediaStore TITLE.
     */
    String fname, showname;
    /**
     * Appending fname gives an android.resource URI for the clip in the raw folder that the
     * content resolver can open. For example, fname "song1" gives the prefix followed by "song1".
     */
    private String fPAth = "android.resource://com.ixmeza.saibabaringtone/raw/";
    /**
     * progress holds the pending target: 1 ringtone, 2 alarm, 3 notification, 4 contact. Each
     * option row sets it, and onRequestPermissionsResult reads it to resume the chosen action
     * after the permission dialog returns.
     */
    int progress;
    /**
     * Only setContactRingtone and onActivityResult assign this field. The three tone setters
     * declare a local of the same name, so they leave it untouched.
     */
    File MP3Path;
    ContentResolver contentResolverContact;
    /**
     * Holds the current preview player. PlaySong releases it and replaces it with a new one on
     * every call.
     */
    MediaPlayer mediaPlayer;

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Both request codes equal 1, so the result of the multi-permission request from
     * checkAndRequestPermissions also enters the PERMISSION_REQUEST_CODE case in
     * onRequestPermissionsResult.
     */
    int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        ((RingtoneListActivity) getActivity()).setActionBarTitle("");


        // getArguments() must be non-null here; both strings may still be null if a key is absent.
        showname = getArguments().getString("showname");
        fname = getArguments().getString("fname");


        txtTitlePlayer = (TextView) view.findViewById(R.id.txtTitlePlayer);
        linearlayout_ringtone = (LinearLayout) view.findViewById(R.id.linearlayout_ringtone);
        linearlayout_alarm = (LinearLayout) view.findViewById(R.id.linearlayout_alarm);
        linearlayout_notification = (LinearLayout) view.findViewById(R.id.linearlayout_notification);
        linearlayout_contact = (LinearLayout) view.findViewById(R.id.linearlayout_contact);
        imgbtnpause = (ImageView) view.findViewById(R.id.imgbtnpause);
        imgbtnplay = (ImageView) view.findViewById(R.id.imgbtnplay);


        // Pause calls stop() rather than pause(), so the player cannot simply resume. The play
        // button therefore goes through PlaySong to build a fresh player that starts from the
        // beginning.
        imgbtnpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                imgbtnpause.setVisibility(View.GONE);
                imgbtnplay.setVisibility(View.VISIBLE);
                mediaPlayer.stop();
            }
        });

        imgbtnplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // PlaySong releases the stopped player before creating the new one, so only one
                // player exists at a time.
                PlaySong(fname);
                imgbtnpause.setVisibility(View.VISIBLE);
                imgbtnplay.setVisibility(View.GONE);
            }
        });

        txtTitlePlayer.setText(showname);
        // Playback starts as soon as the view is created, with the pause button visible by
        // default.
        PlaySong(fname);


        // Each row stores its target in progress before the dialog opens, because StartUpdate and
        // the later permission callback both act on that value.
        linearlayout_ringtone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                progress = 1;

                // The negative button has a null listener, so "No" only dismisses the dialog and
                // leaves playback running.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Set it as your default Ringtone?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The preview stops before the copy begins, but the player is not
                        // released, so setRingtone can still read its duration.
                        mediaPlayer.stop();
                        imgbtnpause.setVisibility(View.GONE);
                        imgbtnplay.setVisibility(View.VISIBLE);
                        StartUpdate(fname, progress, showname);
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();

            }
        });

        linearlayout_alarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // 2 selects setAlarm in StartUpdate and in onRequestPermissionsResult.
                progress = 2;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Set it as Alarm tone?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mediaPlayer.stop();
                        imgbtnpause.setVisibility(View.GONE);
                        imgbtnplay.setVisibility(View.VISIBLE);
                        StartUpdate(fname, progress, showname);
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();

            }
        });

        linearlayout_notification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // 3 selects setNotification in StartUpdate and in onRequestPermissionsResult.
                progress = 3;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Set it as Alert tone?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mediaPlayer.stop();
                        imgbtnpause.setVisibility(View.GONE);
                        imgbtnplay.setVisibility(View.VISIBLE);
                        StartUpdate(fname, progress, showname);
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();

            }
        });


        linearlayout_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // StartUpdate and onRequestPermissionsResult have no branch for 4. The contact
                // path runs only from this dialog.
                progress = 4;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Assign Ringtone to a Caller?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // When any of the four storage or contact permissions is missing, this
                        // requests them and returns false. Nothing here runs afterwards, so the
                        // user has to tap the row again once the permissions are granted.
                        if (checkAndRequestPermissions()) {
                            mediaPlayer.stop();
                            imgbtnpause.setVisibility(View.GONE);
                            imgbtnplay.setVisibility(View.VISIBLE);
                            // The first argument already carries ".mp3" and becomes the copied
                            // file name. The second is the full resource URI to read the clip
                            // from.
                            setContactRingtone(fname + ".mp3", fPAth + fname);
                        }


                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();

            }
        });

        return view;
    }


    /**
     * This is the request code passed to the contact picker. onActivityResult matches it to find
     * that picker's result.
     */
    final int PICK_CONTACT = 2015;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker or any other request code falls through with no action.
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            // The picker was opened on the phone-number table, so the returned row has NUMBER and
            // DISPLAY_NAME columns.
            Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String phoneNumber = cursor.getString(phoneIndex);
            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            cursor.close();
            // A fragment recreated while the picker was open has not run setContactRingtone.
            MP3Path = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name), fname + ".mp3");
            contentResolverContact = getActivity().getContentResolver();
            // The display name is only used in the confirmation toast.
            SetContact(phoneNumber, contactName);
        }

    }


    /**
     * This depends on MP3Path and contentResolverContact, which setContactRingtone assigns and
     * onActivityResult assigns again.
     */
    public void SetContact(String numbertomatch, String contactName) {

        //delete old files
        Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(MP3Path.getAbsolutePath());
        // This removes any MediaStore row already pointing at the copied file, so the insert below
        // does not leave two rows for the same path. getContentUriForPath picks the internal or
        // external audio table from the path.
        contentResolverContact.delete(mediaUri, MediaStore.MediaColumns.DATA + "=?", new String[]{MP3Path.getAbsolutePath()});


        // PhoneLookup matches the picked number against stored numbers while ignoring formatting
        // differences, and returns the contact that owns it.
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, numbertomatch);

        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY};

        Cursor cursor = getActivity().getContentResolver().query(phoneUri, projection, null, null, null);
        // When no contact matches, the method returns after a toast. The old MediaStore row has
        // already been deleted by then, and nothing is inserted.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            Toast.makeText(getActivity(), "No Data Found.", Toast.LENGTH_LONG).show();
            return;
        }

        cursor.moveToFirst();
        // Column 0 is _ID and column 1 is LOOKUP_KEY, following the order of the projection above.
        long contactId = cursor.getLong(0);
        String lookupKey = cursor.getString(1);
        // A lookup URI combines the id with the lookup key, so the update can still find the
        // contact if its row id has changed.
        Uri contactLookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);


        // The capacity of 3 is only the initial size. The map grows to four values here and to
        // five when CUSTOM_RINGTONE is added.
        ContentValues content = new ContentValues(3);
        content.put(MediaStore.MediaColumns.DATA, MP3Path.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, showname);
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        // The insert registers the copied file as a ringtone and returns its content URI, or null
        // when the provider rejects it. A null result skips the contact update and the toast.
        Uri newUri = contentResolverContact.insert(mediaUri, content);

        if (newUri != null) {
            // The contact update reuses the same ContentValues, so it carries the media columns
            // put above together with CUSTOM_RINGTONE set to the new media URI.
            content.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
            contentResolverContact.update(contactLookupUri, content, null, null);
            Toast.makeText(getActivity(), "Ringtone assigned to " + contactName + ".", Toast.LENGTH_LONG).show();
        }
        // The cursor is closed whether or not the insert returned a URI; the early return above
        // closes it on its own path.
        cursor.close();

    }


    /**
     * getIdentifier returns 0 for an unknown name, and MediaPlayer.create returns null for a
     * resource it cannot open, so start() would then throw. Each call releases the previous player
     * and replaces the mediaPlayer field with a new one.
     */
    public void PlaySong(String fname) {
        // Resolves the raw resource by name at runtime. For example, "song1" finds the id of the
        // raw resource named song1 in this package.
        int resID = getResources().getIdentifier(fname, "raw", getActivity().getPackageName());
        // Releasing the old player frees its native resources before the field is overwritten;
        // without this step, the old player would remain unreleased.
        if (mediaPlayer != null) mediaPlayer.release();
        // create() prepares the player synchronously, so start() can follow at once.
        mediaPlayer = MediaPlayer.create(getActivity(), resID);
        mediaPlayer.start();
        // The listener does nothing, so when the clip ends the pause button stays visible until it
        // is tapped.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            }
        });

    }


    /**
     * Copies the clip to external storage, then opens the contact picker; the work continues in
     * onActivityResult. Its fname parameter already includes ".mp3" and hides the field of the
     * same name.
     */
    public void setContactRingtone(String fname, String fpath) {


        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        // Switches the device out of silent or vibrate mode as a side effect of assigning the
        // tone.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);


        // With app_name "X" and fname "song1.mp3", the file is the external storage root followed
        // by X/song1.mp3. onActivityResult rebuilds exactly this path.
        MP3Path = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name), fname);
        // mkdirs also creates any missing parent folders. Its boolean result is not checked.
        if (!MP3Path.getParentFile().exists()) {
            MP3Path.getParentFile().mkdirs();
        }
        // createNewFile only makes an empty file. The FileOutputStream below truncates any
        // existing content and writes the clip over it.
        if (!MP3Path.exists()) {
            try {
                MP3Path.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri mediaPath = Uri.parse(fpath);
        contentResolverContact = getActivity().getContentResolver();

        AssetFileDescriptor videoAsset = null;
        try {
            videoAsset = contentResolverContact.openAssetFileDescriptor(mediaPath, "r");
        } catch (FileNotFoundException e) {
        }
        try {
            // The copy runs in 1024-byte chunks until read returns -1, and only n bytes are
            // written each time because the last chunk may be short. A 2500-byte clip, for
            // instance, is written as 1024, 1024 and 452 bytes.
            int n = 0;
            byte[] buffer = new byte[1024];
            FileInputStream fin = videoAsset.createInputStream();
            FileOutputStream fout = new FileOutputStream(MP3Path);


            while ((n = fin.read(buffer)) != -1) {
                fout.write(buffer, 0, n);
            }
            fout.close();
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file exists whenever createNewFile or the output stream created it, even if no bytes
        // were copied. The else branch is reached only when neither could create it.
        if (MP3Path.exists()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // Calling startActivityForResult on the fragment routes the picker's result back to
            // this fragment's onActivityResult.
            startActivityForResult(intent, PICK_CONTACT);
        } else {
            Toast.makeText(getActivity(), "File does not exist", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Returns true only when all four permissions are already granted. Otherwise it requests just
     * the missing ones and returns false. For example, with only the two contact permissions
     * missing, the request array holds those two, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int readStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readContacts = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        int writeContacts = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (writeContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // The array is sized to the list, so toArray fills it directly instead of allocating a
            // new one.
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }


    /**
     * target selects the tone to set: 1 the ringtone, 2 the alarm, 3 the notification. Any other value
     * falls through every branch and does nothing.
     */
    public void StartUpdate(String fname, int target, String showname) {
        try {
            // When the setting is off, checkSystemWritePermission has already opened the settings
            // screen, so this call does nothing further.
            if (checkSystemWritePermission()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23, the storage permission must also be granted at runtime. If it
                    // is missing, requestPermission asks for it, and onRequestPermissionsResult
                    // resumes using progress.
                    if (checkPermission()) {
                        if (Settings.System.canWrite(getActivity())) {
                            if (target == 1) {
                                setRingtone(fname + ".mp3", fPAth + fname, showname);
                            } else if (target == 2) {
                                setAlarm(fname + ".mp3", fPAth + fname, showname);
                            } else if (target == 3) {
                                setNotification(fname + ".mp3", fPAth + fname, showname);
                            }
                        } else {
                            startActivity((new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)).setData(Uri.parse("package:" + getActivity().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    } else {
                        requestPermission();
                    }
                } else {
                    // Below API 23 permissions are granted at install time, so the setters run
                    // directly.
                    if (target == 1) {
                        setRingtone(fname + ".mp3", fPAth + fname, showname);
                    } else if (target == 2) {
                        setAlarm(fname + ".mp3", fPAth + fname, showname);
                    } else if (target == 3) {
                        setNotification(fname + ".mp3", fPAth + fname, showname);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "unable to set as ringtone ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the user has denied the permission before, shouldShowRequestPermissionRationale returns
     * true and only a toast is shown, without a new request dialog.
     */
    private void requestPermission() {


        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getActivity(), "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            // The request uses PERMISSION_REQUEST_CODE, so onRequestPermissionsResult resumes the
            // action stored in progress.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE, which is the one permission StartUpdate needs from API
     * 23.
     */
    private boolean checkPermission() {
        //Check if Permissions are Granted or not
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            return false;

        }
    }


    /**
     * Copies the clip to external storage, registers it in MediaStore as a ringtone, and makes it
     * the system default ringtone. The fPAth parameter is the full resource URI and hides the
     * prefix field.
     */
    private void setRingtone(String audioName, String fPAth, String fileDescription) {


        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // This local hides the MP3Path field, so the contact path's state is left unchanged. The
        // location is the same one setContactRingtone uses for the same clip.
        File MP3Path = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name), audioName);
        if (!MP3Path.getParentFile().exists()) {
            MP3Path.getParentFile().mkdirs();
        }
        if (!MP3Path.exists()) {
            try {
                MP3Path.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri mediaPath = Uri.parse(fPAth);
        ContentResolver resolver = getActivity().getContentResolver();

        AssetFileDescriptor videoAsset = null;
        try {
            videoAsset = resolver.openAssetFileDescriptor(mediaPath, "r");
        } catch (FileNotFoundException e) {
        }
        try {
            int n = 0;
            byte[] buffer = new byte[1024];
            FileInputStream fin = videoAsset.createInputStream();

            FileOutputStream fout = new FileOutputStream(MP3Path);


            while ((n = fin.read(buffer)) != -1) {
                fout.write(buffer, 0, n);
            }
            fout.close();
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, MP3Path.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileDescription);
        // SIZE is read after the copy, so it reflects the bytes actually written.
        values.put(MediaStore.MediaColumns.SIZE, MP3Path.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        // The duration in milliseconds comes from the preview player, which was created from the
        // same fname and is stopped but not released by the dialog handler.
        values.put(MediaStore.Audio.Media.DURATION, mediaPlayer.getDuration());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(MP3Path.getAbsolutePath());
            // Deleting the row for this path before inserting keeps repeated assignments from
            // piling up duplicate rows for one file.
            getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{MP3Path.getAbsolutePath()});
            Uri uri1 = getActivity().getContentResolver().insert(uri, values);
            // This writes a system setting and needs the write-settings permission that
            // StartUpdate checks first.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri1);
            Toast.makeText(getActivity(), fileDescription + " is now your default ringtone.", Toast.LENGTH_LONG).show();


        } catch (final Throwable t) {
            Toast.makeText(getActivity(), "Unable to update. Please write us on support@ringtones.example", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Follows the same steps as setRingtone, but flags the row with IS_ALARM and sets TYPE_ALARM.
     * Because it uses the same file path as setRingtone for the same clip, its delete removes a
     * row that setRingtone may have inserted.
     */
    public void setAlarm(String audioName, String fPAth, String fileDescription) {


        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        File MP3Path = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name), audioName);
        if (!MP3Path.getParentFile().exists()) {
            MP3Path.getParentFile().mkdirs();
        }
        if (!MP3Path.exists()) {
            try {
                MP3Path.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri mediaPath = Uri.parse(fPAth);
        ContentResolver resolver = getActivity().getContentResolver();

        AssetFileDescriptor videoAsset = null;
        try {
            videoAsset = resolver.openAssetFileDescriptor(mediaPath, "r");
        } catch (FileNotFoundException e) {
        }
        try {
            int n = 0;
            byte[] buffer = new byte[1024];
            FileInputStream fin = videoAsset.createInputStream();

            FileOutputStream fout = new FileOutputStream(MP3Path);


            while ((n = fin.read(buffer)) != -1) {
                fout.write(buffer, 0, n);
            }
            fout.close();
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, MP3Path.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileDescription);
        values.put(MediaStore.MediaColumns.SIZE, MP3Path.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION, mediaPlayer.getDuration());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(MP3Path.getAbsolutePath());
            getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{MP3Path.getAbsolutePath()});
            Uri uri1 = getActivity().getContentResolver().insert(uri, values);
            // TYPE_ALARM makes this the default alarm sound, separate from the ringtone setting.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri1);
            Toast.makeText(getActivity(), fileDescription + " is now your Alarm tone.", Toast.LENGTH_LONG).show();

        } catch (final Throwable T) {
            Toast.makeText(getActivity(), "Unable to update. Please write us on support@ringtones.example", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Follows the same steps as setRingtone, but flags the row with IS_NOTIFICATION and sets
     * TYPE_NOTIFICATION. The file path is again shared with the other two setters.
     */
    public void setNotification(String audioName, String fPAth, String fileDescription) {


        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        File MP3Path = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name), audioName);
        if (!MP3Path.getParentFile().exists()) {
            MP3Path.getParentFile().mkdirs();
        }
        if (!MP3Path.exists()) {
            try {
                MP3Path.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri mediaPath = Uri.parse(fPAth);
        ContentResolver resolver = getActivity().getContentResolver();

        AssetFileDescriptor videoAsset = null;
        try {
            videoAsset = resolver.openAssetFileDescriptor(mediaPath, "r");
        } catch (FileNotFoundException e) {
        }
        try {
            int n = 0;
            byte[] buffer = new byte[1024];
            FileInputStream fin = videoAsset.createInputStream();

            FileOutputStream fout = new FileOutputStream(MP3Path);


            while ((n = fin.read(buffer)) != -1) {
                fout.write(buffer, 0, n);
            }
            fout.close();
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, MP3Path.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileDescription);
        values.put(MediaStore.MediaColumns.SIZE, MP3Path.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION, mediaPlayer.getDuration());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(MP3Path.getAbsolutePath());
            getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{MP3Path.getAbsolutePath()});
            Uri uri1 = getActivity().getContentResolver().insert(uri, values);
            // TYPE_NOTIFICATION makes this the default sound for notifications.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, uri1);
            Toast.makeText(getActivity(), fileDescription + " is now your Alert tone.", Toast.LENGTH_LONG).show();

        } catch (final Throwable T) {
            Toast.makeText(getActivity(), "Unable to update. Please write us on support@ringtones.example", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both request codes are 1, so this case also receives the answer to the four-permission
        // request. Only grantResults[0], the first permission in that request, is checked.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults, which arrives when the request is interrupted, is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(getActivity())) {
                            // progress 4 matches no branch, so a grant after the contact request
                            // resumes nothing.
                            if (progress == 1) {
                                setRingtone(fname + ".mp3", fPAth + fname, showname);
                            } else if (progress == 2) {
                                setAlarm(fname + ".mp3", fPAth + fname, showname);
                            } else if (progress == 3) {
                                setNotification(fname + ".mp3", fPAth + fname, showname);
                            }
                        } else {

                            startActivity((new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)).setData(Uri.parse("package:" + getActivity().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
        }
    }


    /**
     * This returns false only when the setting is off; below API 23 there is no such setting.
     */
    private boolean checkSystemWritePermission() {

        // From API 23, a false result also opens the settings screen as a side effect, so callers
        // should not open it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getActivity())) {
                return true;
            } else {
                openAndroidPermissionsMenu();
                return false;
            }
        }
        return true;
    }

    /**
     * The "package:" data URI opens the write-settings page for this app directly, rather than the
     * general list of apps.
     */
    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            getActivity().startActivity(intent);
        }
    }


    @Override
    public void onDestroy() {
        // The player is stopped and released here so playback does not continue after the fragment
        // is gone.
        // This assumes onCreateView ran and PlaySong created a player.
        imgbtnpause.setVisibility(View.GONE);
        imgbtnplay.setVisibility(View.VISIBLE);
        mediaPlayer.stop();
        mediaPlayer.release();
        // super.onDestroy runs last, after the player has been stopped and released.
        super.onDestroy();
    }
}
