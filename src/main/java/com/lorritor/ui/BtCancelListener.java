/*
 * Handles the Cancel button: the dialog is cancelled and unregistered and the waiting flag is
 * cleared. Unlike the back-key path in BtBackCancelListener, this listener itself does not stop
 * scanning.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class BtCancelListener implements DialogInterface.OnClickListener {
    final BluetoothEnableRunnable parent;

    BtCancelListener(BluetoothEnableRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LorriTorLog.logInfo(parent.activity.logTag, "[cancel] clicked");
        dialog.cancel();
        parent.activity.dialogManager.unregister((Dialog) dialog);
        parent.activity.setWaitingForOsSetting(false);
    }
}
