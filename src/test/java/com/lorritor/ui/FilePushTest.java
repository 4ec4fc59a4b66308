/*
 * Walks a BlackBerry from the scan page to the push screen. It checks that the push screen shares
 * the helper APK through the system Bluetooth share activity, and that its next button goes on to
 * pairing.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.service.DMIScanService;
import com.lorritor.service.ServiceHost;
import com.lorritor.standin.OldPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A BlackBerry picked on the scan page first gets the sync helper pushed over the system's Bluetooth share. */
@RunWith(RobolectricTestRunner.class)
public class FilePushTest {

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        // Registers Bluetooth's share activity for ACTION_SEND so the share intent has an activity
        // to resolve to under Robolectric.
        Intent send = new Intent(Intent.ACTION_SEND);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.android.bluetooth";
        share.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, share);
    }

    @After
    public void reset() {
        OldPhone.clear();
    }

    @Test
    public void blackBerryPicksThePushScreenWhichSharesTheApkThenGoesOnToPairing() throws Exception {
        // The maker stored in the info preferences; with BlackBerry, the next button opens the
        // push screen, as asserted below.
        RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                .putString("m_phoneMaker", "BlackBerry").commit();
        new OldPhone("My 8520", "00:11:22:33:44:85", "BlackBerry 8520").inRange();
        // Creates the scan service as in a fresh process and hands its binder to the scan page's
        // bindService.
        ServiceHost.run(DMIScanService.class);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Until.holds(() -> scan.devicesAround.size() == 1, 20);
        shadowOf(scan.deviceList).performItemClick(0);
        scan.nextButton.performClick();
        // The push screen receives the picked device as EXTRA_DEVICE.
        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(FilePushActivity.class.getName(), opened.getComponent().getClassName());
        BluetoothDevice device = opened.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        assertEquals("00:11:22:33:44:85", device.getAddress());

        FilePushActivity push = Robolectric.buildActivity(FilePushActivity.class, opened).setup().get();
        // On this screen the footer's back button starts the share, as the assertions below show.
        push.findViewById(R.id.footer_button_back).performClick();
        // Runs the work pending on the main looper so the share activity has been started before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(push).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.android.bluetooth", share.getComponent().getPackageName());
        Uri apk = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("BBSyncServer.apk", apk.getLastPathSegment());
        // The path of the stream Uri names a local file, which must hold the APK's bytes.
        assertTrue(new File(apk.getPath()).length() > 0);
        // The tip switches to the sending text once the share has started.
        assertEquals(push.getString(R.string.UI_TIPS_SENDING),
                ((TextView) push.findViewById(R.id.TextViewTips1)).getText().toString());

        push.findViewById(R.id.footer_button_next).performClick();
        assertEquals(PairActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
    }
}
