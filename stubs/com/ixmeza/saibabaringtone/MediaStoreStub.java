package com.ixmeza.saibabaringtone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's MediaStore (authority "media"), which Robolectric does not have; the
 * tests register it with Robolectric.setupContentProvider. It keeps the rows it is given, deletes
 * them by the "_data=?" selection that PlayerFragment sends, and answers getType with a row's
 * mime_type, without which RingtoneManager.setActualDefaultRingtoneUri ignores the row.
 */
public class MediaStoreStub extends ContentProvider {

    final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.put(nextId, new ContentValues(values));
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.values().removeIf(row -> selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always null here, unlike the real MediaStore, which returns a cursor of matching rows.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
