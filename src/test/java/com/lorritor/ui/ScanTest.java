/*
 * Checks the scan page in two cases. With the test phone in range, the scan lists the phone, the
 * back button switches to rescan, and Next opens pairing with the chosen device's address. With
 * the radio blocked, Bluetooth cannot be turned on and a dialog says so. radioBlocked is static,
 * so it is reset after each test along with the OldPhone state.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.lorritor.R;
import com.lorritor.service.DMIScanService;
import com.lorritor.service.ServiceHost;
import com.lorritor.standin.OldPhone;
import com.lorritor.standin.StandInBluetoothAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void bluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
    }

    @After
    public void reset() {
        OldPhone.clear();
        StandInBluetoothAdapter.radioBlocked = false;
    }

    @Test
    public void scanFindsTheOldPhoneAndNextOpensPairing() throws Exception {
        new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250").inRange();
        ServiceHost.run(DMIScanService.class);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();

        // Waits for both the found device and rescan mode, which the back button's ReScan label
        // then reflects.
        Until.holds(() -> scan.devicesAround.size() == 1 && scan.rescanMode, 20);
        assertEquals("My E250", scan.devicesAround.get(0));
        assertEquals(scan.getString(R.string.UI_BTN_ReScan), scan.backButton.getText().toString());

        shadowOf(scan.deviceList).performItemClick(0);
        // Picking the row leaves Next enabled.
        assertTrue(scan.nextButton.isEnabled());
        scan.nextButton.performClick();
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(PairActivity.class.getName(), next.getComponent().getClassName());
        // The chosen device is stored under m_rmtDevice with the phone's address.
        assertEquals("00:11:22:33:44:55", ((com.lorritor.service.DMIBTDevice) scan.getValue("m_rmtDevice")).address);
    }

    @Test
    public void bluetoothThatCannotBeTurnedOnShowsTheBluetoothOffDialog() throws Exception {
        // Set before the scan service runs, so its attempt to switch Bluetooth on fails.
        StandInBluetoothAdapter.radioBlocked = true;
        ServiceHost.run(DMIScanService.class);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();

        Until.holds(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scan.getString(R.string.UI_MSGBOX_CANNOT_TURNON_BT_V2),
                shadowOf(dialog).getMessage().toString());
    }
}
