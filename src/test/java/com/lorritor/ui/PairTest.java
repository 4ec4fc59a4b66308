/*
 * Drives the pairing screen after a real scan. pairWith runs the scan service, picks the single
 * phone found and presses Next. It then runs the pair-and-query service and builds PairActivity
 * from the intent that the scan page started. The tests wait for the screen to move on, then check
 * what the query stored (model, processing type, modules) or which dialog or page appears.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.lorritor.R;
import com.lorritor.service.DMIPairQueryService;
import com.lorritor.service.DMIPhone;
import com.lorritor.service.DMIScanService;
import com.lorritor.service.ServiceHost;
import com.lorritor.serializer.PolicyLoader;
import com.lorritor.standin.OldPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PairTest {

    @Before
    public void bluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
    }

    @After
    public void reset() {
        OldPhone.clear();
    }

    /** Scans, picks the phone and opens the pairing page, as the user does. */
    static PairActivity pairWith(OldPhone phone) throws Exception {
        // inRange makes the phone visible to the scan that the service then runs.
        phone.inRange();
        ServiceHost.run(DMIScanService.class);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Waits for exactly one device, the test phone, before clicking its row.
        Until.holds(() -> scan.devicesAround.size() == 1, 20);
        shadowOf(scan.deviceList).performItemClick(0);
        scan.nextButton.performClick();
        // The intent that the scan page started carries the chosen device into PairActivity.
        Intent next = shadowOf(scan).getNextStartedActivity();

        // Run before PairActivity is built, as the scan service was before ScanActivity.
        ServiceHost.run(DMIPairQueryService.class);
        return Robolectric.buildActivity(PairActivity.class, next).setup().get();
    }

    @Test
    public void pairingAndQueryOfAKnownModelOpenTheDataTypeScreen() throws Exception {
        OldPhone phone = new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250");
        PairActivity pair = pairWith(phone);

        // Waits until the screen starts its next activity, which comes once pairing and the model
        // query have ended.
        Until.holds(() -> shadowOf(pair).peekNextStartedActivity() != null, 40);
        Intent next = shadowOf(pair).getNextStartedActivity();
        assertEquals("com.lorritor.ui.SelectDataTypeActivity", next.getComponent().getClassName());
        // The phone accepts the 1234 that the app enters; AT+GMM is the standard request for the
        // model name.
        assertEquals("1234", phone.pinEntered);
        assertTrue(phone.commands.contains("AT+GMM"));

        DMIPhone found = (DMIPhone) pair.getValue("phone_info");
        assertEquals("SGH-E250", found.phoneModel);
        // The processing type, not the model name, selects the settings for the read, as the final
        // assertion shows with ATReadThread.
        assertEquals("SAMSUNG_AT", found.procType);
        assertEquals("Samsung,SGH-E250", found.cfgPhoneInfo);
        // contacts and calendar; SMS needs the message package on both phones
        assertEquals(2, found.modules.size());
        assertTrue(pair.getValue("opHistory") instanceof JsonMap);
        // the transfer reads the model's settings under the name the query reported
        assertEquals("com.lorritor.ATReadThread",
                PolicyLoader.getSettingType(pair, found.procType).getPhoneBook().getComClassName());
    }

    @Test
    public void anAndroidPhoneRunningThisAppIsKnownByItsObexInfo() throws Exception {
        // The phone reports HTC One, yet the query identifies it through its OBEX info as
        // "android" with type ANDROID.
        PairActivity pair = pairWith(OldPhone.androidPhone("One", "00:11:22:33:44:77", "HTC", "HTC One"));

        Until.holds(() -> shadowOf(pair).peekNextStartedActivity() != null, 40);
        DMIPhone found = (DMIPhone) pair.getValue("phone_info");
        assertEquals("android", found.phoneModel);
        assertEquals("ANDROID", found.procType);
    }

    @Test
    public void aModelWithoutSettingsOpensTheNotSupportedPage() throws Exception {
        // X100 has no settings, so the next page is the not-supported one.
        PairActivity pair = pairWith(new OldPhone("Old X", "00:11:22:33:44:66", "X100"));

        Until.holds(() -> shadowOf(pair).peekNextStartedActivity() != null, 40);
        Intent next = shadowOf(pair).getNextStartedActivity();
        assertEquals(NotSupportedModelActivity.class.getName(), next.getComponent().getClassName());

        NotSupportedModelActivity page = Robolectric.buildActivity(NotSupportedModelActivity.class, next).setup().get();
        // The tip text carries the reported model name as its argument.
        assertEquals(page.getString(R.string.UI_TIP_NoSuMo_1, "X100"), page.tipsText1.getText().toString());
    }

    @Test
    public void aFailedPairingShowsItsDialog() throws Exception {
        OldPhone phone = new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250");
        // A PIN other than the 1234 that the app enters makes pairing fail.
        phone.pin = "0000";
        PairActivity pair = pairWith(phone);

        Until.holds(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pair.getString(R.string.UI_MSGBOX_TITLE_PAIRING_FAILED), shadowOf(dialog).getTitle().toString());
        assertEquals(pair.getString(R.string.UI_MSGBOX_CONN_FAILED), shadowOf(dialog).getMessage().toString());
        // The app still entered 1234, so the failure comes from the mismatch.
        assertEquals("1234", phone.pinEntered);
    }

    @Test
    public void anotherDevicesBondRemovedAfterPairingIsNoPairFailure() throws Exception {
        PairActivity pair = pairWith(new OldPhone("My E250", "00:11:22:33:44:55", "SGH-E250"));
        // Waits until pairing is done, so the broadcast below arrives after it.
        Until.holds(() -> shadowOf(pair).peekNextStartedActivity() != null, 40);

        // the user forgets a headset in the system's Bluetooth settings
        pair.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE,
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99"))
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        // Idling the main looper delivers the broadcast before the check. The failure counter
        // under PAIR_Timeount must still read 0, since the bond change is for another address.
        shadowOf(Looper.getMainLooper()).idle();
        // no pair failure of the old phone is counted
        assertEquals(0, pair.getSharedPreferences("PAIR_Timeount", 0).getInt("runtime", 0));
    }
}
