/*
 * Runs each OBEX-based read path end to end. Each test builds an OldPhone with records and one way
 * of reaching OBEX: an IrMC or PBAP service, or an AT command that switches the serial link. It
 * then starts a transfer by row through the shared TransferTest helpers, polls the content
 * providers until the records land, and compares them. OldPhone state is cleared after every test,
 * so no test sees another's phones. The SMS tests also install the message package and make the
 * app the default SMS app, which transferSms arranges.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.lorritor.providers.DeviceProviders;
import com.lorritor.standin.OldPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The OBEX family of read threads, each run through the transfer screen against the stand-in phone. */
@RunWith(RobolectricTestRunner.class)
public class ObexTransferTest {

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        DeviceProviders.install();
    }

    @After
    public void reset() {
        // OldPhone keeps its phones in static state, so it is cleared after every test; otherwise
        // a phone from one test would still be present in the next.
        OldPhone.clear();
    }

    /**
     * Alice carries two numbers and an e-mail address, Bob one number, so three numbers and one
     * address are expected after the read.
     */
    static OldPhone twoContacts(OldPhone phone) {
        return phone.contact("Alice", "Smith", "5551234", "5550001", "", "alice@example.com", "")
                .contact("Bob", "Jones", "5556789", "", "", "", "");
    }

    static void assertTwoContacts() throws Exception {
        // Waits for the third number first because the write runs apart from the test thread;
        // comparing earlier could catch a half-written set.
        Until.holds(() -> TransferTest.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER).size() == 3, 60);
        assertEquals(List.of("Alice", "Bob"), TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        // The lists come back in sorted order, not insertion order: Jones precedes Smith although
        // Alice Smith was added first.
        assertEquals(List.of("Jones", "Smith"), TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals(List.of("5550001", "5551234", "5556789"), TransferTest.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(List.of("alice@example.com"), TransferTest.values(Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
    }

    @Test
    public void contactsReadOverIrmcObexArriveInContacts() throws Exception {
        OldPhone phone = twoContacts(new OldPhone("My K800i", "00:11:22:33:44:01", "K800i"));
        // Adds the IrMC service UUID on top of the phone's default services.
        phone.uuids.add(OldPhone.IRMC);
        TransferTest.allDone(TransferTest.transfer(phone, 0));
        assertTwoContacts();
    }

    @Test
    public void contactsReadOverPbapArriveInContacts() throws Exception {
        OldPhone phone = twoContacts(new OldPhone("My iPhone", "00:11:22:33:44:02", "iPhone"));
        // Clearing first leaves PBAP as the only advertised service, so the transfer can reach the
        // phone only through it.
        phone.uuids.clear();
        phone.uuids.add(OldPhone.PBAP);
        TransferTest.allDone(TransferTest.transfer(phone, 0));
        assertTwoContacts();
    }

    @Test
    public void contactsReadOverSharpObexArriveInContacts() throws Exception {
        OldPhone phone = twoContacts(new OldPhone("My SH905", "00:11:22:33:44:03", "SH905"));
        // No OBEX service UUID is added here, so the phone is switched to OBEX by this AT command;
        // the last assertion checks that it was sent.
        phone.obexStart = "AT*EOBEX";
        TransferTest.allDone(TransferTest.transfer(phone, 0));
        assertTwoContacts();
        assertTrue(phone.commands.contains("AT*EOBEX"));
    }

    @Test
    public void contactsReadOverSamsungMobexArriveInContacts() throws Exception {
        OldPhone phone = twoContacts(new OldPhone("My E1080", "00:11:22:33:44:04", "GT-E1080"));
        // This model uses the SyncML MOBEX start command; the calendar and SMS tests below set up
        // the same phone the same way.
        phone.obexStart = "AT+SYNCML=MOBEXSTART";
        TransferTest.allDone(TransferTest.transfer(phone, 0));
        assertTwoContacts();
    }

    @Test
    public void eventsReadOverSamsungMobexArriveInTheCalendar() throws Exception {
        OldPhone phone = new OldPhone("My E1080", "00:11:22:33:44:04", "GT-E1080")
                .event("Dentist", "Main St", "202401051000", "202401051100", -1, 0, "")
                .event("Gym", "", "202401060700", "202401060800", -1, 1, "20240131");
        phone.obexStart = "AT+SYNCML=MOBEXSTART";
        // Row 1 is the calendar in this phone's offered list; rows are positions in that list, not
        // data-type ids.
        TransferTest.allDone(TransferTest.transfer(phone, 1));
        Until.holds(() -> SyncMLTransferTest.events().size() == 2, 60);
        // Events come back in a fixed order with start times in epoch milliseconds; Gym was sent
        // with an empty location and reads back as null.
        assertEquals(List.of("Dentist@1704448800000@Main St", "Gym@1704524400000@null"), SyncMLTransferTest.events());
        // Only Gym was given the end date "20240131", and its stored recurrence rule carries that
        // date as UNTIL.
        try (android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                android.provider.CalendarContract.Events.CONTENT_URI, new String[] {"rrule"}, "title = ?", new String[] {"Gym"}, null)) {
            c.moveToFirst();
            assertEquals("FREQ=DAILY;UNTIL=20240131T000000;WKST=SU", c.getString(0));
        }
    }

    /** The messaging package that the query asks for before it offers SMS. */
    static void installMessagePackage() {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.asus.message";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the transfer of SMS (the row given), accepting when the app asks to become the default SMS app. */
    static void transferSms(OldPhone phone, int row) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Another package is made the default first, so the app has to ask through
        // ACTION_CHANGE_DEFAULT before it writes SMS.
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.messages");
        TransferTest.transfer(phone, row);
        // Polls the started activities until the change-default request shows up; any other
        // started intents are consumed on the way.
        Until.holds(() -> {
            android.content.Intent asked = shadowOf(app).getNextStartedActivity();
            return asked != null && android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(asked.getAction());
        }, 60);
        // Making the app itself the default stands in for the user accepting that request.
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    /** Type, address, body and date of each stored SMS, by date. */
    static List<String> messages() {
        List<String> found = new java.util.ArrayList<String>();
        // Sorting by date keeps the order fixed, since the test messages are ten minutes apart.
        try (android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                android.net.Uri.parse("content://sms"), new String[] {"type", "address", "body", "date"}, null, null, "date")) {
            while (c.moveToNext()) {
                // The type is Android's stored box number: 1 inbox, 2 sent, 3 draft, 4 outbox.
                found.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getLong(3));
            }
        }
        return found;
    }

    @Test
    public void smsReadOverSamsungMobexArriveInMessages() throws Exception {
        installMessagePackage();
        OldPhone phone = new OldPhone("My E1080", "00:11:22:33:44:04", "GT-E1080")
                .sms(0, "5551234", "110313070640", "Hello there")
                .sms(3, "5556789", "110313071640", "See you");
        phone.obexStart = "AT+SYNCML=MOBEXSTART";
        // With the message package installed, SMS is offered and sits at row 2 of this phone's
        // list.
        transferSms(phone, 2);
        Until.holds(() -> messages().size() == 2, 60);
        // The two phone timestamps differ by ten in the minutes field and the stored dates by
        // 600000 ms. Box 0 is stored as inbox (1) and box 3 as sent (2).
        assertEquals(List.of("1 5551234 Hello there 1300000000000", "2 5556789 See you 1300000600000"), messages());
    }

    /** A Nokia Series 40 phone: its PC Suite service besides the dial-up port. */
    static OldPhone nokia6700() {
        OldPhone phone = new OldPhone("My 6700", "00:11:22:33:44:05", "6700");
        // The PC Suite service is the only change from a plain OldPhone.
        phone.uuids.add(OldPhone.PCSUITE);
        return phone;
    }

    /** Each box of a Series 40 phone reaches its own type, at the time its file name gives, in a device zone other than UTC+8. */
    @Test
    public void smsReadFromNokiaS40FoldersArriveInMessages() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Berlin time would shift every date if the conversion used the default zone; the expected
        // values match the Samsung test's values for the same timestamps.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        try {
            installMessagePackage();
            OldPhone phone = nokia6700()
                    .sms(0, "5551234", "110313070640", "Hello there")
                    .sms(3, "5556789", "110313071640", "See you")
                    .sms(1, "5550001", "110313072640", "Not yet")
                    .sms(2, "5550002", "110313073640", "On its way");
            transferSms(phone, 2);
            // Each of the four boxes is stored as its own type, 1 to 4, and the dates are ten
            // minutes apart.
            Until.holds(() -> messages().size() == 4, 60);
            assertEquals(List.of("1 5551234 Hello there 1300000000000", "2 5556789 See you 1300000600000",
                    "3 5550001 Not yet 1300001200000", "4 5550002 On its way 1300001800000"), messages());
        } finally {
            // Restoring the zone in finally keeps later tests out of Berlin time even when an
            // assertion fails.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bookmarksReadFromNokiaS40ArriveInTheBrowser() throws Exception {
        OldPhone phone = nokia6700()
                .bookmark("Example", "http://www.example.com/")
                .bookmark("News", "http://news.example.org/");
        // Without the message package SMS is not offered, so on this phone row 2 is bookmarks.
        TransferTest.allDone(TransferTest.transfer(phone, 2));
        List<String> found = new java.util.ArrayList<String>();
        Until.holds(() -> {
            // Cleared on every poll so that repeated queries do not pile up rows.
            found.clear();
            try (android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                    .query(android.net.Uri.parse("content://browser/bookmarks"), new String[] {"title", "url"}, null, null, "_id")) {
                while (c.moveToNext()) {
                    found.add(c.getString(0) + " " + c.getString(1));
                }
            }
            // Sorted because the browser's _id order need not follow the order in which the
            // bookmarks were sent.
            java.util.Collections.sort(found);
            return found.size() == 2;
        }, 60);
        assertEquals(List.of("Example http://www.example.com/", "News http://news.example.org/"), found);
    }

    @Test
    public void photosReadFromNokiaS40AreSavedToStorageAndScanned() throws Exception {
        byte[] photo = "JFIF photo bytes".getBytes("US-ASCII");
        OldPhone phone = nokia6700().file("Images", "Beach.jpg", photo);
        // Storage is marked mounted before the screen is built, so the photo can be saved.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SelectDataTypeActivity types = TransferTest.dataTypes(phone);
        List<Object> offered = new java.util.ArrayList<Object>();
        for (Object type : types.dataTypes) {
            offered.add(((java.util.HashMap<?, ?>) type).get("id"));
        }
        // Ids and rows differ: photos have id 4 but sit at row 3, which is the row started next.
        assertEquals(List.of(0, 1, 3, 4), offered); // contacts, calendar, bookmarks, photos: no music
        TransferTest.allDone(TransferTest.start(types, 3));
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Nokia6700DCIM/Images/Beach.jpg");
        // Waits until the whole file is written before reading it back.
        Until.holds(() -> saved.length() == photo.length, 60);
        assertEquals("JFIF photo bytes", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "US-ASCII"));
        // A media scan request carrying the saved file's path must be broadcast for the photo to
        // be picked up.
        Until.holds(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && i.getData().getPath().equals(saved.getPath())), 20);
    }
}
