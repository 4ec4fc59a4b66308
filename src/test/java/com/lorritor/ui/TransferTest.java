package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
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

    /** Pairs with the phone, picks the data types at the given rows and starts the transfer screen. */
    static ReadWriteDataActivity transfer(OldPhone phone, int... rows) throws Exception {
        PairActivity pair = PairTest.pairWith(phone);
        Until.holds(() -> shadowOf(pair).peekNextStartedActivity() != null, 40);
        SelectDataTypeActivity types = Robolectric.buildActivity(SelectDataTypeActivity.class,
                shadowOf(pair).getNextStartedActivity()).setup().get();
        ListView list = types.findViewById(com.lorritor.R.id.manufacturerList);
        for (int row : rows) {
            shadowOf(list).performItemClick(row);
        }
        types.nextButton.performClick();
        Intent next = shadowOf(types).getNextStartedActivity();
        ServiceHost.run(DMIRWService.class);
        return Robolectric.buildActivity(ReadWriteDataActivity.class, next).setup().get();
    }

    /** The given column of every contact data row of a kind, sorted. */
    static List<String> values(String mimeType, String column) {
        List<String> found = new ArrayList<String>();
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

    @Test
    public void contactsReadWithAtCommandsArriveInContacts() throws Exception {
        OldPhone phone = new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250")
                .contact("Alice", "Smith", "5551234", "5550001", "5550002", "alice@example.com", "alice@work.example")
                .contact("Bob", "Jones", "5556789", "", "", "bob@example.com", "");
        ReadWriteDataActivity screen = transfer(phone, 0);

        Until.holds(() -> values(Email.CONTENT_ITEM_TYPE, Email.ADDRESS).size() == 3, 60);
        assertEquals(List.of("Alice", "Bob"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals(List.of("Jones", "Smith"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals(List.of("5550001", "5550002", "5551234", "5556789"), values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(List.of("alice@example.com", "alice@work.example", "bob@example.com"), values(Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
    }
}
