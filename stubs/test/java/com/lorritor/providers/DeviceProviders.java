// Stands in, for the tests, for this device's contacts, calendar, SMS, browser bookmark, alarm
// clock and task providers, which the Robolectric host does not have: each keeps its tables in an
// in-memory SQLite database, the table named by the Uri's first path segment (for tasks a second,
// numeric one names a row); the SMS boxes (content://sms/inbox ...) are the rows of table sms with that
// box's type.
package com.lorritor.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

public class DeviceProviders {

    public static void install() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(Sms.class, "sms");
        Robolectric.setupContentProvider(Browser.class, "browser");
        Robolectric.setupContentProvider(AlarmClock.class, "com.htc.android.alarmclock");
        Robolectric.setupContentProvider(Tasks.class, "com.htc.task.dm");
    }

    static class TableProvider extends ContentProvider {
        private final String[] schema;
        private SQLiteDatabase db;

        TableProvider(String... schema) {
            this.schema = schema;
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String statement : schema) {
                db.execSQL(statement);
            }
            return true;
        }

        String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        /**
         * Only the first path segment names the table, and this base where ignores any later one,
         * so a row id appended with ContentUris (…/events/5) does not narrow the call here, unlike
         * the real providers, which limit it to that row; only Tasks goes through whereRow for
         * that.
         */
        String where(Uri uri, String selection) {
            return selection;
        }

        /** A second, numeric path segment names a row (content://.../TodoTask/5). */
        String whereRow(Uri uri, String selection) {
            List<String> path = uri.getPathSegments();
            if (path.size() != 2 || !android.text.TextUtils.isDigitsOnly(path.get(1))) {
                return selection;
            }
            String row = "_id = " + path.get(1);
            return selection == null ? row : "(" + selection + ") AND " + row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, sort);
        }

        /** Adds the columns a write names that the table lacks, as the real providers have them all. */
        String columnsFor(String table, ContentValues values) {
            java.util.Set<String> columns = new java.util.HashSet<String>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    columns.add(c.getString(1));
                }
            }
            for (String key : values.keySet()) {
                if (!columns.contains(key)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"");
                }
            }
            return table;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(columnsFor(table(uri), values), null, values);
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(columnsFor(table(uri), values), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are removed outright here; the real contacts and calendar providers, when the
            // caller is not a sync adapter, only set deleted = 1 on raw contacts and events and
            // remove them later.
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            // Always null here; the real contacts and calendar providers give a MIME type for each
            // Uri they serve.
            return null;
        }
    }

    public static class Contacts extends TableProvider {
        public Contacts() {
            // Each non-deleted raw contact shows up in the contacts view as a contact with the
            // same _id; the real contacts provider aggregates raw contacts into contacts that have
            // ids of their own.
            super("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                    + " account_name TEXT, starred INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                    + " custom_ringtone TEXT)",
                    "CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                    + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                    + " data14 TEXT, data15 BLOB)",
                    "CREATE VIEW contacts AS SELECT _id, starred, custom_ringtone FROM raw_contacts"
                    + " WHERE deleted = 0",
                    "CREATE TABLE groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        }
    }

    public static class Calendar extends TableProvider {
        public Calendar() {
            super("CREATE TABLE calendars(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                    + " account_type TEXT, calendar_displayName TEXT)",
                    "CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                    + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                    + " duration TEXT, allDay INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0,"
                    + " rrule TEXT, eventTimezone TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                    + " account_type TEXT, account_name TEXT)",
                    "CREATE TABLE reminders(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                    + " minutes INTEGER, method INTEGER)");
        }
    }

    public static class Sms extends TableProvider {
        private static final List<String> boxes = Arrays.asList("", "inbox", "sent", "draft", "outbox");

        public Sms() {
            super("CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, type INTEGER,"
                    + " address TEXT, date INTEGER, body TEXT, read INTEGER NOT NULL DEFAULT 0,"
                    + " locked INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        String table(Uri uri) {
            return "sms";
        }

        private int box(Uri uri) {
            return uri.getPathSegments().isEmpty() ? 0 : Math.max(0, boxes.indexOf(uri.getPathSegments().get(0)));
        }

        @Override
        String where(Uri uri, String selection) {
            if (box(uri) == 0) {
                return selection;
            }
            String type = "type = " + box(uri);
            return selection == null ? type : "(" + selection + ") AND " + type;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (box(uri) != 0 && !values.containsKey("type")) {
                values.put("type", box(uri));
            }
            return super.insert(uri, values);
        }
    }

    public static class Browser extends TableProvider {
        public Browser() {
            super("CREATE TABLE bookmarks(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                    + " folder INTEGER NOT NULL DEFAULT 0, created INTEGER, bookmark INTEGER NOT NULL DEFAULT 1)");
        }
    }

    public static class AlarmClock extends TableProvider {
        public AlarmClock() {
            super("CREATE TABLE alarm(_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minutes INTEGER,"
                    + " daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT,"
                    + " alert TEXT, snoozed INTEGER)");
        }
    }

    /** The task store: a local account with its first list; each new task gets its alert row. */
    public static class Tasks extends TableProvider {
        public Tasks() {
            super("CREATE TABLE Account(_id INTEGER PRIMARY KEY AUTOINCREMENT, accountName TEXT, accountType TEXT,"
                    + " TaskSourceName TEXT, TaskSourceId INTEGER)",
                    "INSERT INTO Account(accountName, accountType) VALUES ('My task', 'com.htc.task')",
                    "CREATE TABLE TaskSource(_id INTEGER PRIMARY KEY AUTOINCREMENT, AccountType TEXT)",
                    "CREATE TABLE TaskList(_id INTEGER PRIMARY KEY AUTOINCREMENT, AccountId INTEGER, ListName TEXT)",
                    "INSERT INTO TaskList(AccountId, ListName) VALUES (1, 'List 1')",
                    "CREATE TABLE TodoTask(_id INTEGER PRIMARY KEY AUTOINCREMENT, AccountId INTEGER,"
                    + " TaskListId INTEGER, Title TEXT, Description TEXT, DueDate INTEGER, Complete INTEGER,"
                    + " Priority INTEGER)",
                    "CREATE TABLE TaskAlert(_id INTEGER PRIMARY KEY AUTOINCREMENT, task_Id INTEGER, alarmTime INTEGER,"
                    + " state INTEGER)",
                    "CREATE TRIGGER new_alert AFTER INSERT ON TodoTask BEGIN"
                    + " INSERT INTO TaskAlert(task_Id) VALUES (new._id); END",
                    "CREATE TABLE Place(POI TEXT, _id INTEGER PRIMARY KEY AUTOINCREMENT, last_update INTEGER)",
                    "CREATE TABLE Attendee(_id INTEGER PRIMARY KEY AUTOINCREMENT, task_Id INTEGER, name TEXT)");
        }

        @Override
        String where(Uri uri, String selection) {
            return whereRow(uri, selection);
        }
    }
}
