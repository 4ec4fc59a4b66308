/*
 * Robolectric tests that hand one record at a time to DataWriter, keyed by a type number, and then
 * read back what reached the device's content providers or settings. setUp installs the providers
 * before each test. Each test calls write(), which makes two calls on the writer: one with the
 * record and a closing one with a null record. Each data kind has its own test: bookmarks, tasks
 * with alerts, alarms, SMS, contacts, settings and the phone's photo count. Most records carry a
 * whole JSON object in a single field, while SMS and the birthday contact use separate fields.
 * rows() turns a query into "a|b|c" strings so that the results can be compared as lists.
 */
package com.lorritor.calendar;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.lorritor.data.ItemRecord;
import com.lorritor.providers.DeviceProviders;
import com.lorritor.service.DMIPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks, tasks, alarms, settings, SMS and contacts from an old phone reach this device through the
 * writer that WriteThread calls (DataWriter.write), each record as the Android parser hands it;
 * the photo count comes from the phone's picture folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DataWriterTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // Runs before each test, so every test writes into providers that start empty.
        DeviceProviders.install();
    }

    /** A record as parser/androidParser stores it: the whole JSON object in one field. */
    static ItemRecord record(int field, String json) {
        ItemRecord record = new ItemRecord();
        record.addStringField(field, json);
        return record;
    }

    /**
     * Returns the result of the record call. The closing call with a null record and true must
     * return 0, and the test fails there before that result is checked.
     */
    int write(int type, ItemRecord record) {
        DataWriter writer = new DataWriter(RuntimeEnvironment.getApplication(), type);
        int result = writer.write(type, record, false);
        assertEquals(0, writer.write(type, null, true));
        return result;
    }

    List<String> rows(String uri, String... columns) {
        List<String> found = new ArrayList<String>();
        // Sorting by _id keeps the rows in insertion order. Each column is read as a string, so
        // numbers appear as text and a null column appears as "null".
        try (Cursor c = resolver.query(Uri.parse(uri), columns, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    // The first column gets no leading "|", so two columns give "title|url".
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                found.add(row.toString());
            }
        }
        return found;
    }

    @Test
    public void bookmarkArrivesInBrowser() {
        assertEquals(0, write(3, record(10000, "{\"_id\":\"-1\",\"title\":\"Example\",\"url\":\"http://example.com/\"}")));
        // The record's "_id" of "-1" does not appear among the checked columns; only the title and
        // url are compared.
        assertEquals(List.of("Example|http://example.com/"), rows("content://browser/bookmarks", "title", "url"));
    }

    @Test
    public void taskArrivesWithItsAlert() {
        assertEquals(0, write(6, record(5500, "{\"Title\":\"Buy milk\",\"DueDate\":\"1710000000000\",\"Complete\":\"0\","
                + "\"ReminderSet\":1,\"TaskAlert\":{\"alarmTime\":\"1709990000000\",\"state\":\"0\"}}")));
        // The task row gets AccountId 1 and TaskListId 1, and its alert row points at task_Id 1,
        // the first task row.
        assertEquals(List.of("Buy milk|1710000000000|1|1"), rows("content://com.htc.task.dm/TodoTask", "Title", "DueDate", "AccountId", "TaskListId"));
        assertEquals(List.of("1|1709990000000"), rows("content://com.htc.task.dm/TaskAlert", "task_Id", "alarmTime"));
    }

    @Test
    public void alarmArrivesInAlarmClock() {
        assertEquals(0, write(8, record(10000, "{\"hour\":\"7\",\"minutes\":\"30\",\"daysofweek\":\"31\",\"enabled\":\"1\","
                + "\"vibrate\":\"1\",\"message\":\"Wake up\",\"snoozed\":\"0\",\"alarmtime\":\"0\"}")));
        assertEquals(List.of("7|30|31|1|Wake up"), rows("content://com.htc.android.alarmclock/alarm", "hour", "minutes", "daysofweek", "enabled", "message"));
    }

    @Test
    public void smsToNumbersSeparatedBySemicolonAndCommaReachesEachNumber() {
        ItemRecord sms = new ItemRecord();
        sms.addIntField(2, 1); // inbox
        sms.addStringField(7, "Meeting at 5");
        // One address field holds three numbers separated by ";" and ","; each number must get its
        // own row with the same body.
        sms.addStringField(3, "5550100;5550101,5550102");
        assertEquals(0, write(2, sms));
        assertEquals(List.of("5550100|Meeting at 5", "5550101|Meeting at 5", "5550102|Meeting at 5"),
                rows("content://sms", "address", "body"));
    }

    @Test
    public void contactNumberWithoutTypeOrLabelTakesNoneFromTheNumberBefore() {
        assertEquals(0, write(0, record(10000, "{\"number\":[{\"data1\":\"5550100\",\"data2\":3,\"data3\":\"Work\"},"
                + "{\"data1\":\"5550101\"}]}")));
        // The second number has no data2 or data3, so it must get 0 and an empty label rather than
        // the 3 and "Work" of the number before it. An empty string is expected, not "null".
        assertEquals(List.of("5550100|3|Work", "5550101|0|"),
                rows("content://com.android.contacts/data", "data1", "data2", "data3"));
    }

    @Test
    public void birthdayWithoutYearIsNotStoredAsAnotherDate() {
        ItemRecord contact = new ItemRecord();
        contact.addStringField(1, "Ann");
        // "--04-15" has a month and a day but no year. The assertion lists every data row, so the
        // name row must be the only one and no date row is allowed.
        contact.addStringField(4003, "--04-15"); // vCard birthday with no year
        assertEquals(0, write(0, contact));
        assertEquals(List.of("vnd.android.cursor.item/name|Ann"), rows("content://com.android.contacts/data", "mimetype", "data2"));
    }

    /**
     * The host's WallpaperManager can't initialise (its android-all lacks a class it names): this
     * one has no wallpaper set.
     */
    @Implements(android.app.WallpaperManager.class)
    public static class NoWallpaper {
        /**
         * The empty static initializer skips the real class set-up of WallpaperManager.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected android.app.WallpaperInfo getWallpaperInfo() {
            // null means that no live wallpaper is set.
            return null;
        }
    }

    @Test
    @Config(shadows = NoWallpaper.class)
    public void settingsAreApplied() {
        // Both keys come under "system" in the JSON, but auto_time is read back from
        // Settings.Global and screen_off_timeout from Settings.System.
        assertEquals(0, write(7, record(10000, "{\"system\":{\"screen_off_timeout\":\"60000\",\"auto_time\":\"0\"}}")));
        assertEquals("60000", Settings.System.getString(resolver, "screen_off_timeout"));
        assertEquals("0", Settings.Global.getString(resolver, "auto_time"));
    }

    @Test
    public void photoCountIsTheFilesInThePhonesPictureFolder() throws Exception {
        // One file sits in Camera and one in its parent folder, and the expected count of 2 means
        // both are counted.
        File folder = new File(Environment.getExternalStorageDirectory(), "SamsungSGH-E250DCIM/Camera");
        folder.mkdirs();
        new File(folder, "a.jpg").createNewFile();
        new File(folder.getParentFile(), "b.jpg").createNewFile();
        // This is static state read by the handler that DMIPhoneModule creates, so it must be set
        // before createHandler is called.
        BaseTask.folderPrefix = "Samsung,SGH-E250"; // as the query sets it from the phone's settings
        assertEquals(2, new DMIPhone.DMIPhoneModule(4).createHandler(RuntimeEnvironment.getApplication(), 4).getCount());
    }
}
