package com.ixmeza.saibabaringtone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (authority "com.android.contacts"), which
 * Robolectric does not have; the tests register it with Robolectric.setupContentProvider and add
 * contacts to it. It answers a query on a picked phone row, a PhoneLookup query by number, and an
 * update of CUSTOM_RINGTONE on a contact's lookup URI.
 */
public class ContactsStub extends ContentProvider {

    /** One row a contact, with its phone number, under the column names that the code reads. */
    final List<ContentValues> rows = new ArrayList<>();

    /** Adds a contact and returns its phone row, as the phone picker hands it back. */
    Uri add(String name, String number, String lookupKey) {
        ContentValues row = new ContentValues();
        row.put(PhoneLookup._ID, rows.size() + 1);
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        row.put(PhoneLookup.LOOKUP_KEY, lookupKey);
        rows.add(row);
        return ContentUris.withAppendedId(Phone.CONTENT_URI, rows.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean byNumber = uri.getPathSegments().get(0).equals(PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment());
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
        for (ContentValues row : rows) {
            if (byNumber ? PhoneNumberUtils.compare(uri.getLastPathSegment(), row.getAsString(Phone.NUMBER))
                    : row.getAsLong(PhoneLookup._ID) == ContentUris.parseId(uri)) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : cursor.getColumnNames()) {
                    builder.add(row.get(column));
                }
            }
        }
        return cursor;
    }

    /** The URI is a contact's lookup URI: .../contacts/lookup/<lookup key>/<id>. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (ContentValues row : rows) {
            if (row.getAsString(PhoneLookup.LOOKUP_KEY).equals(uri.getPathSegments().get(2))) {
                row.put(Contacts.CUSTOM_RINGTONE, values.getAsString(Contacts.CUSTOM_RINGTONE));
                count++;
            }
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, unlike the real contacts provider, which adds the row
        // and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
