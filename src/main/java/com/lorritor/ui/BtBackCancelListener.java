/*
 * Handles the dialog being cancelled, for example by the back key. It unregisters the dialog from
 * the dialog manager, stops scanning and clears the waiting-for-OS-setting flag that
 * BluetoothEnableRunnable raised.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class BtBackCancelListener implements DialogInterface.OnCancelListener {
    final BluetoothEnableRunnable parent;

    BtBackCancelListener(BluetoothEnableRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.activity.dialogManager.unregister((Dialog) dialog);
        LorriTorLog.logInfo(parent.activity.logTag, "HW [back] clicked");
        parent.activity.stopScanning();
        parent.activity.setWaitingForOsSetting(false);
    }
}
