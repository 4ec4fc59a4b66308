/*
 * Drives Bluetooth discovery for the UI. A scan request starts a ScanWorker thread, which checks
 * airplane mode, turns the adapter on, cancels any discovery already running and calls
 * startDiscovery. The receiver registered in init_module turns system Bluetooth broadcasts into
 * numbered messages for the UI handler through SendMsg, and keeps m_btDeviceList of the named
 * devices found in the current scan. is_Scanning is written by the caller, the worker and the
 * receiver. The scan worker and the close thread both lock on TAG, so closing Bluetooth and
 * starting a scan run one at a time. set_service_handler must come before init_module, because
 * registering the receiver goes through the service.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.lorritor.config.Logger;

import java.util.ArrayList;

public class DMIBTScanModule extends DMIFunctionModule {

    /**
     * Serves as the log tag and also as the monitor that ScanWorker and the close thread lock on.
     * Because it is a string literal, that monitor is shared by every instance. It hides the
     * inherited TAG, so the base class helpers log under the other tag.
     */
    String TAG = "DMI Service - Scan";

    /**
     * Set on a scan request and on ACTION_DISCOVERY_STARTED. Cleared when discovery finishes, when
     * the adapter goes off, when the worker gives up, and on dmi_bt_stop_scan.
     */
    private boolean is_Scanning = false;

    /**
     * Counts airplane-mode notices on API 17 and later. The worker sends DMI_BT_AIRPLANE_ACTION
     * only while this is 0, then raises it, so a repeated request goes on to open_bt instead. It
     * is public, so a caller can reset it to 0 to show the notice again.
     */
    public int AIRPLANE_MODE_SHOWTIMES = 0;

    /**
     * Resolver used to read the airplane mode setting. If it is null, isAirplaneModeOn takes it
     * from the service on first use.
     */
    public ContentResolver mCR = null;

    BluetoothAdapter m_localBT = BluetoothAdapter.getDefaultAdapter();
    /**
     * Holds the devices accepted in the current scan and is cleared when discovery starts.
     * contains and indexOf go through DMIBTDevice.equals, and the duplicate handling below depends
     * on that.
     */
    ArrayList<DMIBTDevice> m_btDeviceList = new ArrayList<DMIBTDevice>();

    // fail open
    public static final int DMI_BT_OPEN_FAIL_ACTION = 101;

    // start/stop find
    public static final int DMI_SCAN_START_ACTION = 102;    //ACTION_DISCOVERY_STARTED
    public static final int DMI_DEVICE_FOUND_ACTION = 103;  //ACTION_FOUND
    public static final int DMI_SCAN_END_ACTION = 104;      //ACTION_DISCOVERY_FINISHED, bt state change -> off
    public static final int DMI_NAME_CHANGED_ACTION = 105; //ACTION_NAME_CHANGED
    public static final int DMI_BT_CLOSE_START_ACTION = 106; // indicate bt start turn off process
    public static final int DMI_BT_CLOSE_END_ACTION = 107;

    /**
     * Sent by the worker just before startDiscovery, once any earlier discovery has stopped. It is
     * sent whether or not one was running.
     */
    public static final int DMI_EXISTING_DISV_FINISHED_ACTION = 108;

    /**
     * Sent by the worker when airplane mode stops the scan from going ahead.
     */
    public static final int DMI_BT_AIRPLANE_ACTION = 109;

    public DMIBTScanModule() { }

    public DMIBTScanModule(ContentResolver cr) {
        this.mCR = cr;
    }

    public boolean dmi_bt_is_scanning() {
        return this.is_Scanning;
    }

    @Override
    public void init_module() {
        // Covers the five actions that the receiver's branches handle. Any other action only
        // reaches its log-only else branch.
        IntentFilter i = new IntentFilter();
        i.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        i.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        i.addAction(BluetoothDevice.ACTION_FOUND);
        i.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        i.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(m_scanRec, i);
    }

    @Override
    public void finalize_module() {
        // Setting this also releases a ScanWorker that is waiting for an earlier discovery to
        // stop.
        m_bstopped = true;
        unregisterReceiver(m_scanRec);
    }

    /**
     * Calls enable only when the adapter is fully off. In any other state, such as
     * STATE_TURNING_ON, it just waits. It returns false if enable refuses, if the sleep is
     * interrupted, or if the adapter is still not STATE_ON after polling.
     */
    boolean open_bt() {
        Logger.pli(TAG, "turn on BT; current status: " + m_localBT.getState());
        boolean bOpen = true;

        if (m_localBT.getState() == BluetoothAdapter.STATE_OFF) {
            bOpen = m_localBT.enable();
        }

        if (bOpen) {
            // Polls at most 20 times, 500 ms apart, which is about 10 seconds before giving up.
            for (int i=20; i>0 && m_localBT.getState()!=BluetoothAdapter.STATE_ON; i--) {
                try {
                    Thread.sleep(500);
                }
                catch (Exception e)
                {
                    return false;
                }
            }
        }
        else {
            Logger.plw(TAG, "can not turn on bluetooth (aircaraft mode?)");
            return false;
        }
        return m_localBT.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Polls every 500 ms with no limit until the adapter reports STATE_OFF. If the first disable
     * call returned false, it is repeated on each pass. Exceptions end the wait silently, and the
     * result is true on every path.
     */
    boolean close_bt() {
        Logger.pli(TAG, "turn off BT; current status: " + m_localBT.getState());
        if (m_localBT.getState() != BluetoothAdapter.STATE_OFF)
        {
            boolean bClose;
            bClose = m_localBT.disable();
            try {
                while (m_localBT.getState() != BluetoothAdapter.STATE_OFF) {
                    Thread.sleep(500);
                    // Below API 17, the wait stops as soon as airplane mode is on, even if the
                    // adapter is not yet off.
                    if (android.os.Build.VERSION.SDK_INT < 17
                            && isAirplaneModeOn())
                        return true;

                    if (!bClose)
                        bClose = m_localBT.disable();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Returns at once. Start and end messages bracket the close, and the TAG lock makes it wait
     * for any running ScanWorker.
     */
    public void dmi_bt_close_bt()
    {
        Thread d = new Thread()
        {
            @Override
            public void run() {
                synchronized (TAG) {
                    SendMsg(DMI_BT_CLOSE_START_ACTION);
                    close_bt();
                    SendMsg(DMI_BT_CLOSE_END_ACTION);
                }
            }
        };
        d.start();
    }

    /**
     * Returns false only if starting the thread throws. Airplane mode, open and discovery failures
     * arrive later as messages.
     */
    public boolean dmi_bt_start_scan() {
        boolean bReturn = true;
        // Set before the worker runs, so it reads true as soon as a scan is requested. It is
        // cleared when the scan ends, fails or is stopped.
        is_Scanning = true;
        try {
            new ScanWorker().start();
        } catch (Exception e) {
            e.printStackTrace();
            is_Scanning = false;
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Clears is_Scanning at once. When a discovery is cancelled, ACTION_DISCOVERY_FINISHED later
     * sends DMI_SCAN_END_ACTION as well. This does not stop a ScanWorker that is already running.
     */
    public boolean dmi_bt_stop_scan() {
        if(m_localBT.isDiscovering())
        {
            m_localBT.cancelDiscovery();
        }
        is_Scanning = false;
        return true;
    }

    public boolean dmi_bt_is_open() {
        return (m_localBT.isEnabled());
    }

    /**
     * Reads Settings.System below API 17 and Settings.Global from 17 on. A missing setting falls
     * back to 0, which counts as off.
     */
    boolean isAirplaneModeOn() {
        if(this.mCR == null)
            this.mCR = this.m_service.getContentResolver();
        if (android.os.Build.VERSION.SDK_INT < 17)
            return Settings.System.getInt(this.mCR,
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        else
            return Settings.Global.getInt(this.mCR,
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Set true when discovery finishes or the module is finalized. The worker sets it false before
     * cancelling an earlier discovery, then waits for it to turn true.
     */
    boolean m_bstopped = false;

    //listen for the device list
    BroadcastReceiver m_scanRec = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            intent = new Intent(intent);
            String action = intent.getAction();
            Logger.pld(TAG, "coming action: " + action);

            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                Logger.pld(TAG, "scan started");
                // Clearing here means each scan reports every device afresh, including devices
                // seen in earlier scans.
                m_btDeviceList.clear();
                is_Scanning = true;
                SendMsg(DMI_SCAN_START_ACTION);
            } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Logger.pld(TAG, "scan completed");
                is_Scanning = false;
                SendMsg(DMI_SCAN_END_ACTION);
                // Ends the worker's wait for an earlier discovery to stop.
                m_bstopped = true;
            } else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
                try {
                    Logger.pld(TAG, "device found");
                    BluetoothDevice rmtBT = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (rmtBT != null) {
                        BluetoothClass bc = rmtBT.getBluetoothClass();
                        if(bc == null)
                            Logger.plw(TAG, "BluetoothClass is null!!!!!");
                        else
                        {
                            int iCategory = bc.getMajorDeviceClass();
                            final String devName = rmtBT.getName();
                            final String devAddress = rmtBT.getAddress();

                            if (devAddress != null) {
                                Logger.pli(TAG,
                                        String.format("device major class:%d, address: %s, name: %s",
                                                iCategory, devAddress, devName));

                                // 512, 256 and 0 are the values of
                                // BluetoothClass.Device.Major.PHONE, COMPUTER and MISC. Devices
                                // without a name are skipped here, but the name-change branch can
                                // add them later.
                                if ((iCategory == 512
                                        || iCategory == 256
                                        || iCategory == 0) &&
                                        (devName != null && devName.length() != 0)) {
                                    DMIBTDevice btDevice = new DMIBTDevice(rmtBT, devName, devAddress);
                                    // A device reported twice is re-dispatched as a name change.
                                    // The stored entry then takes the current name and
                                    // DMI_NAME_CHANGED_ACTION is sent instead of a second found
                                    // message.
                                    if (!m_btDeviceList.contains(btDevice)) {
                                        m_btDeviceList.add(btDevice);
                                        SendMsg(DMI_DEVICE_FOUND_ACTION, btDevice);
                                    } else {
                                        Logger.pli(TAG, "duplicate DEVICE ADD message -> update name (BT issue)");
                                        Intent intentNameChange = new Intent();
                                        intentNameChange.setAction(BluetoothDevice.ACTION_NAME_CHANGED);
                                        intentNameChange.putExtra(BluetoothDevice.EXTRA_DEVICE, rmtBT);
                                        // The recursion ends in one step, because indexOf uses the
                                        // same equals as contains and so finds the entry.
                                        onReceive(context, intentNameChange);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    // Any exception while reading the device drops only that device.
                    Logger.ple(TAG, "BluetoothDevice.ACTION_FOUND Exception !!!!!!!!!!!");
                }
            } else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_NAME_CHANGED)) {
                Logger.pld(TAG, "name changed");
                BluetoothDevice rmtBT = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (rmtBT != null) {
                    if (rmtBT.getName() != null && rmtBT.getName().length() != 0) {
                        DMIBTDevice btDevice = new DMIBTDevice(rmtBT, rmtBT.getName(), rmtBT.getAddress());
                        // A fresh DMIBTDevice is built only as a lookup key. The match depends on
                        // equals, not on identity.
                        int idx = m_btDeviceList.indexOf(btDevice);
                        if (-1 != idx) {
                            Logger.pld(TAG, "name change" + m_btDeviceList.get(idx).m_name + " -> " + rmtBT.getName());
                            // The stored entry is renamed in place, while the message carries the
                            // new key object rather than the stored one.
                            m_btDeviceList.get(idx).m_name = rmtBT.getName();
                            SendMsg(DMI_NAME_CHANGED_ACTION, btDevice);
                        } else {
                            Logger.pli(TAG, "DEVICE name change message -> add device");
                            // An unknown device is re-dispatched as ACTION_FOUND, so it passes the
                            // class and name filter first. For example, a device of class 1024 is
                            // filtered out there, and the found branch only recurses when the
                            // device is already listed, so the two branches cannot loop.
                            Intent intentNameChange = new Intent();
                            intentNameChange.setAction(BluetoothDevice.ACTION_FOUND);
                            intentNameChange.putExtra(BluetoothDevice.EXTRA_DEVICE, rmtBT);
                            onReceive(context, intentNameChange);
                        }
                    }
                }

            } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Integer.MIN_VALUE marks a missing extra and matches no adapter state.
                int i_preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);
                int i_newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                Logger.pld(TAG, "bt status changed" + i_preState + " - > " + i_newState);
                if (i_preState == BluetoothAdapter.STATE_TURNING_ON
                        && i_newState == BluetoothAdapter.STATE_OFF) {
                    Logger.plw(TAG, "open bt failed");
                }
                switch (i_newState) {
                    // Any switch to STATE_OFF reports the scan as ended, even when no scan was
                    // running.
                    case BluetoothAdapter.STATE_OFF:
                        is_Scanning = false;
                        SendMsg(DMI_SCAN_END_ACTION);
                        Logger.pld(TAG, "off");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.pld(TAG, "on");
                        break;
                }

            } else {
                Logger.pld(TAG, "igonre action: " + action);
            }
        }
    };

    /**
     * Runs under the TAG lock. Below API 17, airplane mode ends the request at once. From API 17,
     * the first request made while airplane mode is on and the adapter is off only sends the
     * airplane notice. Otherwise the adapter is opened, any earlier discovery is cancelled and
     * awaited, and discovery is started.
     */
    class ScanWorker extends Thread {
        public void run() {
            synchronized (TAG) {
                // Logs true when the adapter is off, not the numeric state.
                Logger.pli(TAG, "BT status:" + (m_localBT.getState() == BluetoothAdapter.STATE_OFF));
                Logger.pli(TAG, "AIRPLANE_MODE_SHOWTIMES = " + AIRPLANE_MODE_SHOWTIMES);
                if (android.os.Build.VERSION.SDK_INT < 17 && isAirplaneModeOn()) {
                    Logger.pli(TAG, "send msg:" + "DMI_BT_AIRPLANE_ACTION ");
                    SendMsg(DMI_BT_AIRPLANE_ACTION);
                    is_Scanning = false;
                    return;
                }
                // For example, on the first request in airplane mode with the adapter off, the
                // count goes from 0 to 1 and only the notice is sent. On the next request the
                // count is 1, so open_bt tries to enable the adapter.
                if (isAirplaneModeOn() && m_localBT.getState() == BluetoothAdapter.STATE_OFF && AIRPLANE_MODE_SHOWTIMES == 0) {
                    AIRPLANE_MODE_SHOWTIMES++;
                    is_Scanning = false;
                    Logger.pli(TAG, "send msg:" + "DMI_BT_AIRPLANE_ACTION ");
                    SendMsg(DMI_BT_AIRPLANE_ACTION);
                } else if (!open_bt()) {
                    is_Scanning = false;
                    SendMsg(DMI_BT_OPEN_FAIL_ACTION);
                } else {
                    Logger.pld(TAG, "BlueTooth on");

                    if (m_localBT.isDiscovering()) {
                        Logger.plw(TAG, "cancel existing disovering");
                        // Reset before cancelling, so the wait below ends on the finished
                        // broadcast or when isDiscovering turns false. It checks once a second.
                        m_bstopped = false;
                        // The finished broadcast for this cancel also clears is_Scanning and sends
                        // DMI_SCAN_END_ACTION. The started broadcast of the new discovery then
                        // sets is_Scanning again.
                        m_localBT.cancelDiscovery();

                        while (!m_bstopped && m_localBT.isDiscovering()) {
                            Logger.pld(TAG, "wait for existing discovering process stop");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    SendMsg(DMI_EXISTING_DISV_FINISHED_ACTION);
                    // Retried once; if the retry also fails, no scan is in progress.
                    if(! m_localBT.startDiscovery()) {
                        Logger.pli(TAG, "retry start discovery ");
                        if (!m_localBT.startDiscovery()) {
                            is_Scanning = false;
                            // A discovery that fails to start is reported with the same code as a
                            // failed open.
                            SendMsg(DMI_BT_OPEN_FAIL_ACTION);
                        }
                    }
                }
            }
        }
    }
}
