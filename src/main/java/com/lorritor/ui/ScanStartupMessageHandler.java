/*
 * First message handler on the scan screen, active until message 108 installs ScanMessageHandler.
 * Device and scan-start messages fall to default and are dropped in this phase, and 104 is only
 * logged. The Bluetooth-off, airplane-mode and restart messages are handled as in
 * ScanMessageHandler.
 */
package com.lorritor.ui;

import android.os.Message;

import com.lorritor.log.LorriTorLog;

class ScanStartupMessageHandler implements MessageCallback
{
    final ScanActivity activity;

    ScanStartupMessageHandler(ScanActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg)
    {
        switch (msg.what)
        {
        default:
            break;

        case 108:
            LorriTorLog.logDebug(activity.logTag, "everything ready/existing discovery finished -> chanage new message processor");
            activity.setScanning(false);
            // From here on, device messages reach ScanMessageHandler, which fills the device list.
            activity.sessionHelper.setCallback(new ScanMessageHandler(activity));
            break;

        case 104:
            LorriTorLog.logInfo(activity.logTag, "existing discoverying finished");
            break;

        case 109:
            LorriTorLog.logWarn(activity.logTag, "fail alert_Airplane_bt bt");
            // btAirplaneStatus is written only when absent, and ScanMessageHandler checks the same
            // key, so the value stays whatever the first handler to see this message wrote.
            if (!activity.hasKey("btAirplaneStatus"))
            {
                LorriTorLog.logDebug(activity.logTag, "Airplane init status: true");
                activity.putValue("btAirplaneStatus", true);
            }
            activity.setScanning(false);
            activity.showAirplaneModeAlert();
            break;

        case 101:
            LorriTorLog.logWarn(activity.logTag, "fail open bt");
            activity.setScanning(false);
            activity.showBluetoothOffAlert();
            break;

        case 158:
            LorriTorLog.logDebug(activity.logTag, "wireless setting closed, try to scan again");

            activity.setWaitingForOsSetting(false);
            activity.setNextEnabled(false);
            activity.setSelectedIndex(-1);
            activity.restartScan();
            break;
        }
    }
}
