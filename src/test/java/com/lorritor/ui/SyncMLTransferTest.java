/*
 * Drives whole SyncML reads end to end: each test builds an OldPhone holding two contacts and two
 * events, pairs and starts a transfer through TransferTest's helpers, waits with Until.holds, then
 * checks what reached the contacts or calendar provider. Before each test Bluetooth is switched
 * off and DeviceProviders installed, and OldPhone.clear() runs after each one. Contacts are read
 * through transfer row 0 and events through row 1. The link-error tests set refusals on the phone
 * only after pairing, so only connects made once the read starts are refused.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.lorritor.providers.DeviceProviders;
import com.lorritor.standin.OldPhone;
import com.lorritor.standin.SyncMLPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Contacts and events read over SyncML from Nokia, Motorola and Samsung phones. */
@RunWith(RobolectricTestRunner.class)
public class SyncMLTransferTest {

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        DeviceProviders.install();
    }

    @After
    public void reset() {
        OldPhone.clear();
    }

    static OldPhone nokia(String model) {
        OldPhone phone = new OldPhone("My " + model, "00:11:22:33:44:66", model);
        // Both UUIDs are added to every phone this helper builds; the tests with other models
        // construct their OldPhone directly and add none.
        phone.uuids.add(SyncMLPhone.SYNCML_UUID);
        phone.uuids.add(SyncMLPhone.PC_SUITE_UUID);
        return phone;
    }

    static OldPhone withEntries(OldPhone phone) {
        // Each contact has three number slots and two address slots; the assertions in
        // contactsArrive expect four numbers and one address from these two, so the empty strings
        // must add no rows.
        return phone.contact("Jörg", "Müller", "5551234", "5550001", "", "joerg@example.com", "")
                .contact("Bob", "Jones", "5556789", "", "5550002", "", "")
                .event("Dentist", "Main St", "202401051000", "202401051100", -1, 0, "")
                .event("Meeting", "", "202401061400", "202401061500", -1, 0, "");
    }

    static List<String> events() {
        List<String> found = new ArrayList<String>();
        // No selection is given, so every event row in the provider is returned and counted.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, new String[] {CalendarContract.Events.TITLE,
                        CalendarContract.Events.DTSTART, CalendarContract.Events.EVENT_LOCATION}, null, null, null)) {
            while (c.moveToNext()) {
                // An empty location comes back from getString as null, and string concatenation
                // turns it into "@null", as the expected Meeting entry shows; the sort afterwards
                // removes any dependence on the provider's row order.
                found.add(c.getString(0) + "@" + c.getLong(1) + "@" + c.getString(2));
            }
        }
        java.util.Collections.sort(found);
        return found;
    }

    private void contactsArrive(OldPhone phone) throws Exception {
        TransferTest.allDone(TransferTest.transfer(withEntries(phone), 0));
        // Waits up to 60 seconds until exactly two given names are present before the equality
        // checks run.
        Until.holds(() -> TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME).size() == 2, 60);
        assertEquals(List.of("Bob", "Jörg"), TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals(List.of("Jones", "Müller"), TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals(List.of("5550001", "5550002", "5551234", "5556789"), TransferTest.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(List.of("joerg@example.com"), TransferTest.values(Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
    }

    private void eventsArrive(OldPhone phone) throws Exception {
        TransferTest.allDone(TransferTest.transfer(withEntries(phone), 1));
        Until.holds(() -> events().size() == 2, 60);
        // DTSTART is compared in epoch milliseconds: 1704448800000 and 1704549600000 are the
        // stamps 202401051000 and 202401061400 read as UTC, and they differ by 100800000 ms, the
        // 28 hours between those stamps.
        assertEquals(List.of("Dentist@1704448800000@Main St", "Meeting@1704549600000@null"), events());
    }

    @Test
    public void nokiaS40ContactsOverSyncML12() throws Exception {
        contactsArrive(nokia("6700"));
    }

    /**
     * Opens the data-type page, then has the phone fail its next connects with a link error the
     * user is not asked about, and starts the contacts read.
     */
    private static ReadWriteDataActivity contactsReadWithLinkErrors(OldPhone phone, int failures) throws Exception {
        SelectDataTypeActivity types = TransferTest.dataTypes(phone);
        // Set after dataTypes() has paired, so pairing is not affected; the next failures connects
        // of the read each fail with this message.
        phone.refusals = failures;
        phone.refusal = "Host is down";
        return TransferTest.start(types, 0);
    }

    @Test
    public void nokiaS40ContactsAfterAConnectionThatFailedAreReadOnTheRetry() throws Exception {
        OldPhone phone = withEntries(nokia("6700"));
        // three failures fail the first cycle's connect
        TransferTest.allDone(contactsReadWithLinkErrors(phone, 3));
        // allDone has already returned, so the retry got through within its wait; refusals back at
        // 0 shows that all three were used up.
        assertEquals(List.of("Bob", "Jörg"), TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals(0, phone.refusals);
    }

    @Test
    public void nokiaS40ContactsReadEndsWhenThePhoneNeverTakesTheConnection() throws Exception {
        OldPhone phone = withEntries(nokia("6700"));
        // 1000 refusals are far more than the read will attempt, so it never connects.
        ReadWriteDataActivity screen = contactsReadWithLinkErrors(phone, 1000);
        // five cycles of three connect attempts, ten seconds apart
        Until.holds(() -> "retry".equals(screen.moduleList.get(0).get("button")), 180);
        // Worked count: 5 cycles × 3 attempts = 15 refusals used, leaving 985 of the 1000, so the
        // read gave up rather than trying again.
        assertEquals(1000 - 5 * 3, phone.refusals);
    }

    @Test
    public void nokiaS60ContactsOverSyncMLSne() throws Exception {
        contactsArrive(nokia("N73"));
    }

    @Test
    public void nokiaS60EventsOverSyncML11() throws Exception {
        OldPhone phone = nokia("N73");
        // Version 1.1 is set before the transfer; the same model reads contacts in
        // nokiaS60ContactsOverSyncMLSne without it.
        phone.syncml = "1.1";
        eventsArrive(phone);
    }

    @Test
    public void motorolaContactsOverMsync() throws Exception {
        OldPhone phone = new OldPhone("My V3", "00:11:22:33:44:77", "V3");
        phone.syncml = "1.1";
        contactsArrive(phone);
    }

    @Test
    public void samsungEventsOverAtSyncml() throws Exception {
        OldPhone phone = new OldPhone("My D900", "00:11:22:33:44:88", "SGH-D900");
        phone.syncml = "1.1";
        eventsArrive(phone);
    }
}
