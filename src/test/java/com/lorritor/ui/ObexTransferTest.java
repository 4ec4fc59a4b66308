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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        DeviceProviders.install();
    }

    @After
    public void reset() {
        OldPhone.clear();
    }

    static OldPhone twoContacts(OldPhone phone) {
        return phone.contact("Alice", "Smith", "5551234", "5550001", "", "alice@example.com", "")
                .contact("Bob", "Jones", "5556789", "", "", "", "");
    }

    static void assertTwoContacts() throws Exception {
        Until.holds(() -> TransferTest.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER).size() == 3, 60);
        assertEquals(List.of("Alice", "Bob"), TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals(List.of("Jones", "Smith"), TransferTest.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals(List.of("5550001", "5551234", "5556789"), TransferTest.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(List.of("alice@example.com"), TransferTest.values(Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
    }

    @Test
    public void contactsReadOverIrmcObexArriveInContacts() throws Exception {
        OldPhone phone = twoContacts(new OldPhone("My K800i", "00:11:22:33:44:01", "K800i"));
        phone.uuids.add(OldPhone.IRMC);
        TransferTest.transfer(phone, 0);
        assertTwoContacts();
    }

    @Test
    public void contactsReadOverPbapArriveInContacts() throws Exception {
        OldPhone phone = twoContacts(new OldPhone("My iPhone", "00:11:22:33:44:02", "iPhone"));
        phone.uuids.clear();
        phone.uuids.add(OldPhone.PBAP);
        TransferTest.transfer(phone, 0);
        assertTwoContacts();
    }

    @Test
    public void contactsReadOverSharpObexArriveInContacts() throws Exception {
        OldPhone phone = twoContacts(new OldPhone("My SH905", "00:11:22:33:44:03", "SH905"));
        phone.obexStart = "AT*EOBEX";
        TransferTest.transfer(phone, 0);
        assertTwoContacts();
        assertTrue(phone.commands.contains("AT*EOBEX"));
    }

    @Test
    public void contactsReadOverSamsungMobexArriveInContacts() throws Exception {
        OldPhone phone = twoContacts(new OldPhone("My E1080", "00:11:22:33:44:04", "GT-E1080"));
        phone.obexStart = "AT+SYNCML=MOBEXSTART";
        TransferTest.transfer(phone, 0);
        assertTwoContacts();
    }
}
