package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Telephony;

import com.lorritor.providers.DeviceProviders;
import com.lorritor.standin.OldPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

/** Calendar events and SMS read from a Samsung phone over AT commands arrive in this device's providers. */
@RunWith(RobolectricTestRunner.class)
public class AtCalendarSmsTransferTest {
    /**
     * Captured when the test instance is created, before any test changes the default zone, so
     * that reset() can restore it.
     */
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        DeviceProviders.install();
    }

    @After
    public void reset() {
        OldPhone.clear();
        java.util.TimeZone.setDefault(zone);
    }

    /** Each row of a query, its columns joined by "|", sorted. */
    static List<String> rows(Uri uri, String... columns) {
        List<String> found = new ArrayList<String>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    // StringBuilder.append writes a null column as the text null, which is why an
                    // empty location and a missing rule read back as null below.
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                found.add(row.toString());
            }
        }
        // Sorting makes the result independent of provider order, so Dentist comes before Team
        // meeting.
        java.util.Collections.sort(found);
        return found;
    }

    @Test
    public void eventsWithRepeatAndReminderArriveInCalendar() throws Exception {
        // Per the assertions, repeat code 2 comes back as a weekly rule ending 20240430, reminder
        // -1 as no alarm, and 90 as a 90-minute reminder; repeat 0 with an empty end date gives no
        // rule.
        OldPhone phone = new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250")
                .event("Team meeting", "Room 4, 2nd floor", "202403050900", "202403051000", -1, 2, "20240430")
                .event("Dentist", "", "202403071430", "202403071530", 90, 0, "");
        TransferTest.allDone(TransferTest.transfer(phone, 1));

        // Waits for the reminder row, which the checks below need, not just for the events.
        Until.holds(() -> rows(CalendarContract.Reminders.CONTENT_URI, "minutes").size() == 1, 60);
        List<String> events = rows(CalendarContract.Events.CONTENT_URI, "title", "eventLocation", "rrule", "hasAlarm");
        assertEquals(2, events.size());
        assertEquals("Dentist|null|null|1", events.get(0));
        // The .* lets the UNTIL value carry a time after the date.
        assertTrue(events.get(1), events.get(1).matches("Team meeting\\|Room 4, 2nd floor\\|FREQ=WEEKLY;UNTIL=20240430.*\\|0"));
        assertEquals(List.of("90"), rows(CalendarContract.Reminders.CONTENT_URI, "minutes"));
        // no account on this device: the events go where "This phone" puts them, a calendar of no account
        assertEquals(List.of("null|null"), rows(CalendarContract.Calendars.CONTENT_URI, "account_name", "account_type"));
    }

    @Test
    public void repeatsEastOfUtcKeepTheirDays() throws Exception {
        // Asia/Kolkata is UTC+5:30, so midnight of Monday 6 May 2024 there is 18:30 UTC on Sunday
        // 5 May; a day taken from the UTC date would give SU instead of MO.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        OldPhone phone = new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250")
                .event("Class", "", "202405061830", "202405062000", -1, 2, "20240624")
                .event("Dinner", "", "202405121900", "202405122100", -1, 4, "");
        TransferTest.allDone(TransferTest.transfer(phone, 1));

        List<String> events = rows(CalendarContract.Events.CONTENT_URI, "title", "rrule");
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).matches("Class\\|FREQ=WEEKLY;.*BYDAY=MO"));
        // Repeat code 4 comes back as a yearly rule on the start date's day of the month, the
        // 12th.
        assertTrue(events.get(1), events.get(1).matches("Dinner\\|FREQ=YEARLY;.*BYMONTHDAY=12.*"));
    }

    @Test
    public void eachModuleOfTheQueriedPhoneNamesAPolicyOfTheAtEngine() throws Exception {
        SelectDataTypeActivity types = TransferTest.dataTypes(new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250"));
        // Guards the loop below, which would pass on an empty list.
        assertTrue(!types.phone.modules.isEmpty());
        for (com.lorritor.service.DMIPhone.DMIPhoneModule module : types.phone.modules) {
            // the parse thread's first parser takes the module's policy
            assertEquals(module.profileName, 0, new com.lorritor.atengine.CATParser().prepare(types, 0, module.profileName));
        }
    }

    @Test
    public void smsOfEachFolderArriveWhileTheAppHoldsTheSmsRole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Berlin is ahead of UTC in March, so the final check can tell a UTC time stamp from a
        // local one.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        PackageInfo messaging = new PackageInfo();
        messaging.packageName = "com.asus.message";
        shadowOf(app.getPackageManager()).installPackage(messaging);
        // Another messaging app holds the SMS role before the transfer, so the app has to ask for
        // the role and hand it back.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.asus.message");
        StringBuilder longText = new StringBuilder();
        // Twenty parts of 23 or 24 characters give 470 characters, more than the 160 of a single
        // SMS.
        for (int i = 0; i < 20; i++) {
            longText.append("Part of a long text ").append(i).append(". ");
        }
        OldPhone phone = new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250")
                .sms(0, "+4915112345678", "240305101500", "Hello from the inbox")
                .sms(1, "5550001", "", "A draft")
                .sms(2, "5550002", "", "Waiting to go")
                .sms(3, "5550003", "", "Sent it @ 5")
                .sms(0, "5550004", "240306080000", longText.toString());
        TransferTest.transfer(phone, 2);

        // The system's part: each request to change the default SMS app is granted, noting how
        // many messages were stored when it came.
        List<String> requests = new ArrayList<String>();
        // Polls the started activities. Each change-default request is granted by making the named
        // package the default, and the number of SMS stored at that moment is noted.
        Until.holds(() -> {
            Intent asked = shadowOf(app).getNextStartedActivity();
            if (asked != null && Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(asked.getAction())) {
                String pkg = asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME);
                requests.add(pkg + " after " + rows(Uri.parse("content://sms"), "_id").size());
                ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
            }
            return requests.size() == 2;
        }, 60);
        // The app takes the role before storing anything and returns it to the previous app once
        // all five messages are stored.
        assertEquals(List.of("com.lorritor after 0", "com.asus.message after 5"), requests);
        // Rows sort by type: folder 0 arrives as type 1, folder 3 as type 2, folder 1 as type 3
        // and folder 2 as type 4.
        assertEquals(List.of("1|+4915112345678|Hello from the inbox", "1|5550004|" + longText,
                "2|5550003|Sent it @ 5", "3|5550001|A draft", "4|5550002|Waiting to go"),
                rows(Uri.parse("content://sms"), "type", "address", "body"));
        // the service centre's time stamp, 10:15 UTC, whatever this device's zone
        assertEquals(List.of(String.valueOf(java.time.Instant.parse("2024-03-05T10:15:00Z").toEpochMilli())),
                rows(Uri.parse("content://sms/inbox"), "date").subList(0, 1));
    }
}
