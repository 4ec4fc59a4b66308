/*
 * Supplies the shared transfer steps, used here and by SyncMLTransferTest: pair with an OldPhone,
 * open the data-type screen, pick rows, start the transfer screen, then poll its module rows or
 * read back what reached the contacts provider. Each helper returns the screen the next one takes,
 * so the usual chain is dataTypes, then start (or transfer for both at once), then ends or
 * allDone. All waits go through Until.holds, which keeps running the main looper while background
 * work goes on. The tests read the e250() phone's contacts, resume after a refused connect, check
 * the import mark on a later pairing and cancel a read part way.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.ListView;

import com.lorritor.providers.DeviceProviders;
import com.lorritor.service.DMIRWService;
import com.lorritor.service.ServiceHost;
import com.lorritor.standin.OldPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        DeviceProviders.install();
    }

    @After
    public void reset() {
        OldPhone.clear();
    }

    /** Pairs with the phone and opens the data-type screen. */
    static SelectDataTypeActivity dataTypes(OldPhone phone) throws Exception {
        PairActivity pair = PairTest.pairWith(phone);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it and consumes it.
        Until.holds(() -> shadowOf(pair).peekNextStartedActivity() != null, 40);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(SelectDataTypeActivity.class,
                shadowOf(pair).getNextStartedActivity()).setup().get();
    }

    /** Pairs with the phone, picks the data types at the given rows and starts the transfer screen. */
    static ReadWriteDataActivity transfer(OldPhone phone, int... rows) throws Exception {
        return start(dataTypes(phone), rows);
    }

    /** Picks the data types at the given rows and starts the transfer screen. */
    static ReadWriteDataActivity start(SelectDataTypeActivity types, int... rows) throws Exception {
        // The data-type list reuses the manufacturerList id; each row is clicked once in the order
        // given, so a row passed twice is clicked twice.
        ListView list = types.findViewById(com.lorritor.R.id.manufacturerList);
        for (int row : rows) {
            shadowOf(list).performItemClick(row);
        }
        types.nextButton.performClick();
        // The next button's click is what queues this intent; it is read once here and used for
        // both the manifest check and the built screen.
        Intent next = shadowOf(types).getNextStartedActivity();
        assertNotNull("declared in the manifest", types.getPackageManager().resolveActivity(next, 0));
        // The service is run through ServiceHost before the transfer screen is built from the
        // intent.
        ServiceHost.run(DMIRWService.class);
        return Robolectric.buildActivity(ReadWriteDataActivity.class, next).setup().get();
    }

    /** The given column of every contact data row of a kind, sorted. */
    static List<String> values(String mimeType, String column) {
        List<String> found = new ArrayList<String>();
        // Only rows whose mimetype matches are returned, ordered by _id; the sort afterwards makes
        // the result independent of insertion order, so names written as Bob then Alice still come
        // back as [Alice, Bob].
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, new String[] {column}, "mimetype = ?",
                new String[] {mimeType}, "_id")) {
            while (c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        java.util.Collections.sort(found);
        return found;
    }

    static OldPhone e250() {
        return new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250")
                .contact("Alice", "Smith", "5551234", "5550001", "5550002", "alice@example.com", "alice@work.example")
                .contact("Bob", "Jones", "5556789", "", "", "bob@example.com", "");
    }

    /** The transfer screen's row of a module, once the module ended with the given button state. */
    static void ends(ReadWriteDataActivity screen, int module, String button) throws InterruptedException {
        // Finds the row whose id equals module, not the row at that index, and waits up to 60
        // seconds for its button to read the given state, such as done or retry.
        Until.holds(() -> {
            for (java.util.HashMap<String, Object> row : screen.moduleList) {
                if ((Integer) row.get("id") == module && button.equals(row.get("button"))) {
                    return true;
                }
            }
            return false;
        }, 60);
    }

    /** Waits until every module of the transfer ended well, so that all it wrote is in place. */
    static ReadWriteDataActivity allDone(ReadWriteDataActivity screen) throws InterruptedException {
        // allMatch is true on an empty list, so without the isEmpty check a screen whose module
        // rows have not been added yet would pass at once; the wait is up to 90 seconds.
        Until.holds(() -> !screen.moduleList.isEmpty()
                && screen.moduleList.stream().allMatch(row -> "done".equals(row.get("button"))), 90);
        return screen;
    }

    @Test
    public void contactsReadWithAtCommandsArriveInContacts() throws Exception {
        ends(transfer(e250(), 0), 0, "done");
        assertEquals(List.of("Alice", "Bob"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals(List.of("Jones", "Smith"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals(List.of("5550001", "5550002", "5551234", "5556789"), values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(List.of("alice@example.com", "alice@work.example", "bob@example.com"), values(Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
    }

    @Test
    public void aConnectionRefusedOnceIsResumed() throws Exception {
        OldPhone phone = e250();
        SelectDataTypeActivity types = dataTypes(phone);
        // Set after pairing, so the single refusal falls on the transfer's connect.
        phone.refusals = 1;
        ReadWriteDataActivity screen = start(types, 0);
        // The refused connect is expected to show an alert with the UI_MSGBOX_CONN_FAILED message;
        // its positive button resumes the read.
        Until.holds(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 60);
        android.app.AlertDialog resume = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(com.lorritor.R.string.UI_MSGBOX_CONN_FAILED), shadowOf(resume).getMessage().toString());
        resume.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ends(screen, 0, "done");
        assertEquals(List.of("Alice", "Bob"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        // 0 shows the one refusal was used up and the resumed attempt connected.
        assertEquals(0, phone.refusals);
    }

    @Test
    public void theNextPairingMarksImportedContacts() throws Exception {
        ReadWriteDataActivity screen = transfer(e250(), 0);
        ends(screen, 0, "done");
        // The next button is clicked only once enabled, and the screen must be finishing before
        // the phone list is cleared.
        Until.holds(() -> screen.nextButton.isEnabled(), 30);
        screen.nextButton.performClick();
        Until.holds(screen::isFinishing, 30);
        OldPhone.clear();

        // The second pairing uses a newly built e250(), with the same name and address, after
        // OldPhone.clear().
        SelectDataTypeActivity again = dataTypes(e250());
        java.util.HashMap<?, ?> contacts = (java.util.HashMap<?, ?>) again.dataTypes.get(0);
        assertEquals(0, contacts.get("id"));
        // After one completed contacts import, the contacts entry (id 0) is expected to carry the
        // UI_IMPORTED string as its impMark.
        assertEquals(again.getString(com.lorritor.R.string.UI_IMPORTED), contacts.get("impMark"));
    }

    @Test
    public void cancelStopsTheModule() throws Exception {
        OldPhone phone = new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250");
        // 300 contacts make the read long enough for the cancel below to land while it is still
        // going.
        for (int i = 0; i < 300; i++) {
            phone.contact("Name" + i, "Family", "555" + i, "", "", "", "");
        }
        ReadWriteDataActivity screen = transfer(phone, 0);
        // Waiting until the command with range 11,20 has been sent ensures the read has started
        // before the cancel; the command with range 291,300 must never be sent.
        Until.holds(() -> phone.commands.contains("AT+SPBR=11,20"), 60);
        ListView rows = screen.findViewById(com.lorritor.R.id.manufacturerList);
        // A fresh row view from the adapter gives access to the module's operate button; the click
        // asks for confirmation, which the positive button gives.
        rows.getAdapter().getView(0, null, rows).findViewById(com.lorritor.R.id.operateButton).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // A cancelled module ends with retry, not done, and fewer than all 300 given names reach
        // the provider.
        ends(screen, 0, "retry");
        assertTrue(values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME).size() < 300);
        assertFalse(phone.commands.contains("AT+SPBR=291,300"));
    }
}
