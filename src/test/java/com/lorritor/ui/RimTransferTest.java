package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lorritor.providers.DeviceProviders;
import com.lorritor.service.DMIPhone;
import com.lorritor.standin.OldPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A BlackBerry read with the desktop framing (RIMReadThread). Its requests after the greeting are
 * blanked constants, so the read cannot get the phone's records: the screen reports the module
 * failed and nothing is written.
 */
@RunWith(RobolectricTestRunner.class)
public class RimTransferTest {

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        DeviceProviders.install();
    }

    @After
    public void reset() {
        OldPhone.clear();
    }

    @Test
    public void blackBerryContactsReadStopsAtTheBlankedRequestsAndIsReportedFailed() throws Exception {
        OldPhone phone = new OldPhone("My 8520", "00:11:22:33:44:85", "BlackBerry 8520")
                .contact("Alice", "Smith", "5551234", "", "", "", "");
        ReadWriteDataActivity screen = TransferTest.transfer(phone, 0);
        DMIPhone.DMIPhoneModule contacts = screen.phone.findModule(0);
        Until.holds(() -> contacts.syncMode != 3, 120);
        assertNotEquals(1, contacts.syncMode);
        assertEquals(List.of(), TransferTest.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
    }
}
