/*
 * Handles session messages on the scan screen once setup has finished, keeping btDeviceList and
 * devicesAround index-aligned. Every add or rename touches both lists at the same index, which
 * DeviceListAdapter relies on when it shows names by position. The other messages drive the
 * scanning state, the Bluetooth-off and airplane-mode alerts, and a scan restart after the OS
 * settings screen.
 */
package com.lorritor.ui;

import android.os.Message;

import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIBTDevice;

class ScanMessageHandler implements MessageCallback
{
    final ScanActivity activity;

    ScanMessageHandler(ScanActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg)
    {
        LorriTorLog.logDebug(activity.logTag, "coming msg: " + msg.what);

        switch (msg.what)
        {
        default:
            break;

        case 103: // new device found
            DMIBTDevice dev = (DMIBTDevice) msg.obj;

            // contains uses DMIBTDevice equality, so a repeated report of a known device adds
            // nothing.
            if (!activity.btDeviceList.contains(dev))
            {
                activity.btDeviceList.add(dev);
                activity.devicesAround.add(dev.name);
                activity.deviceAdapter.notifyDataSetChanged();
                // The back button becomes usable once the first device is listed.
                activity.backButton.setEnabled(true);
            }
            break;

        case 105:
            LorriTorLog.logDebug(activity.logTag, "name changed");

            DMIBTDevice refreshDevice = (DMIBTDevice) msg.obj;

            // A device not in the list is ignored; a known one gets the new name in both lists at
            // the same index.
            int idx = activity.btDeviceList.indexOf(refreshDevice);
            if (idx != -1)
            {
                activity.btDeviceList.get(idx).name = refreshDevice.name;
                activity.devicesAround.set(idx, refreshDevice.name);
                activity.deviceAdapter.notifyDataSetChanged();
            }
            break;

        case 101:
            LorriTorLog.logWarn(activity.logTag, "fail open bt");
            activity.setScanning(false);
            activity.showBluetoothOffAlert();
            break;

        case 109:
            LorriTorLog.logWarn(activity.logTag, "fail alert_Airplane_bt bt");
            // Only the first such message records the key, so later ones keep the initial value.
            if (!activity.hasKey("btAirplaneStatus"))
            {
                LorriTorLog.logDebug(activity.logTag, "Airplane init status: true");
                activity.putValue("btAirplaneStatus", true);
            }
            activity.setScanning(false);
            activity.showAirplaneModeAlert();
            break;

        case 158:
            LorriTorLog.logDebug(activity.logTag, "wireless setting closed, try to scan again");

            // Clears the wait flag set by AirplaneModeAlertTask, disables next, and sets the
            // selection to -1 so DeviceListAdapter highlights no row, all before scanning again.
            activity.setWaitingForOsSetting(false);
            activity.setNextEnabled(false);
            activity.setSelectedIndex(-1);
            activity.restartScan();
            break;

        case 102: // scan started
            LorriTorLog.logDebug(activity.logTag, "scan started");
            activity.setScanning(true);
            activity.enterScanMode();
            break;

        case 104: // scan completed
            LorriTorLog.logDebug(activity.logTag, "scan completed");
            activity.setScanning(false);
            activity.enterRescanMode();
            break;

        case 108:
            LorriTorLog.logDebug(activity.logTag, "everything ready/existing discovery finished -> chanage new message processor");
            activity.setScanning(false);
            // A new handler instance replaces this one on sessionHelper for all later messages.
            activity.sessionHelper.setCallback(new ScanMessageHandler(activity));
            break;
        }
    }
}
