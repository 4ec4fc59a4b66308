package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A Nokia phone read over FBus (Phonet frames): contacts, calendar events and SMS. */
@RunWith(RobolectricTestRunner.class)
public class FBusTransferTest {

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        DeviceProviders.install();
        PackageInfo messages = new PackageInfo();
        messages.packageName = "com.asus.message";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messages);
    }

    @After
    public void reset() {
        OldPhone.clear();
    }

    /** The given column of every row of a table, sorted. */
    static List<String> rows(String uri, String column) {
        List<String> found = new ArrayList<String>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(uri), new String[] {column}, null, null, null)) {
            // A null cursor, as from a URI no provider serves, yields an empty list.
            while (c != null && c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        Collections.sort(found);
        return found;
    }

    static OldPhone nokia() {
        // Two contacts with three numbers and one e-mail address between them, two events, and one
        // received (folder 0) and one sent (folder 3) SMS.
        return new OldPhone("My 6300", "00:11:22:33:44:63", "6300")
                .contact("Alice", "Smith", "5551234", "5550001", "", "alice@example.com", "")
                .contact("Bob", "", "5556789", "", "", "", "")
                .event("Dentist", "", "201103140930", "201103141000", -1, 0, "")
                .event("Lunch", "", "201103151200", "201103151300", -1, 0, "")
                .sms(0, "+4915551234", "110314080500", "See you at noon")
                .sms(3, "5556789", "110314080600", "On my way");
    }

    @Test
    public void contactsArrive() throws Exception {
        TransferTest.allDone(TransferTest.transfer(nokia(), 0));
        // Alice has two numbers and Bob has one, hence three.
        Until.holds(() -> TransferTest.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER).size() == 3, 60);
        assertEquals(List.of("5550001", "5551234", "5556789"), TransferTest.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(List.of("alice@example.com"), TransferTest.values(Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
        assertEquals(List.of("Alice Smith", "Bob"), TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
    }

    @Test
    public void eventsArrive() throws Exception {
        TransferTest.allDone(TransferTest.transfer(nokia(), 1));
        Until.holds(() -> rows("content://com.android.calendar/events", "title").size() == 2, 60);
        assertEquals(List.of("Dentist", "Lunch"), rows("content://com.android.calendar/events", "title"));
    }

    /** The user accepts the app's request to become the default SMS app. */
    static void acceptSmsRole() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Until.holds(() -> {
            // getNextStartedActivity takes intents off the queue, so other started activities are
            // passed over until the change-default request appears.
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(started.getAction());
        }, 30);
        // Grants the role by making the app's own package the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    /** The received message keeps its time stamp; the sent one, which has none, is dated when it is stored. */
    @Test
    public void smsArrive() throws Exception {
        long before = System.currentTimeMillis();
        // Another app holds the role first, so the transfer has to ask for it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.asus.message");
        TransferTest.transfer(nokia(), 2);
        acceptSmsRole();
        Until.holds(() -> ObexTransferTest.messages().size() == 2, 60);
        List<String> found = ObexTransferTest.messages();
        // 1300089900000 ms is 08:05 UTC on 14 March 2011, the phone's time stamp 110314080500.
        assertEquals("1 +4915551234 See you at noon 1300089900000", found.get(0));
        // Splits before the trailing run of digits, separating the date from the type, address and
        // body.
        String[] sent = found.get(1).split(" (?=\\d+$)");
        assertEquals("2 5556789 On my way", sent[0]);
        // The sent message's date is the time it was stored, so it lies between the start of the
        // test and now.
        assertTrue(Long.parseLong(sent[1]) >= before && Long.parseLong(sent[1]) <= System.currentTimeMillis());
    }
}
