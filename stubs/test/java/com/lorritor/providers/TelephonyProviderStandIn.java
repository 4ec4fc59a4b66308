// Stand-in (test side) for Android's telephony provider (authorities "sms" and "mms"), which
// Robolectric lacks.
package com.lorritor.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test side: stands in for Android's telephony provider (authorities "sms" and "mms"), which
 * Robolectric lacks. One SQLite table per authority (mms addresses and parts in their own), its
 * columns grown from what is inserted; read is 0 unless set, as in the real provider.
 */
public class TelephonyProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        String table = uri.getAuthority() + ("addr".equals(last) || "part".equals(last) ? "_" + last : "");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY, read INTEGER DEFAULT 0)");
        Set<String> columns = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(1));
            }
        }
        if (values != null) {
            for (String key : values.keySet()) {
                if (!columns.contains(key)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"");
                }
            }
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri, values), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri, null), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri, values), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri, null), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
