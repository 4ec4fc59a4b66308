/*
 * Handles the Settings button: it opens the system wireless settings screen and clears the waiting
 * flag.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorritor.log.LorriTorLog;

class BtSettingsListener implements DialogInterface.OnClickListener {
    final BluetoothEnableRunnable parent;

    BtSettingsListener(BluetoothEnableRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.dialogManager.unregister((Dialog) dialog);
        LorriTorLog.logInfo(parent.activity.logTag, "[setting] clicked");
        parent.activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
        // Queues message 158 on sessionHelper for delivery 5000 ms later; starting the settings
        // activity above does not block this call.
        parent.activity.sessionHelper.sendMessageDelayed(parent.activity.sessionHelper.obtainMessage(158), 5000);
        parent.activity.setWaitingForOsSetting(false);
    }
}
