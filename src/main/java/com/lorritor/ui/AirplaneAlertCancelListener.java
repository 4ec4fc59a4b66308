/*
 * Handles the back key on the airplane-mode alert. The dialog is removed from the activity's
 * dialogManager and scanning is stopped, because Bluetooth cannot be turned on while airplane mode
 * stays on.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class AirplaneAlertCancelListener implements DialogInterface.OnCancelListener
{
    final AirplaneModeAlertTask parentTask;

    AirplaneAlertCancelListener(AirplaneModeAlertTask parentTask)
    {
        this.parentTask = parentTask;
    }

    @Override
    public void onCancel(DialogInterface dlg)
    {
        parentTask.activity.dialogManager.unregister((Dialog) dlg);
        LorriTorLog.logInfo(parentTask.activity.logTag, "HW [back] clicked");
        parentTask.activity.stopScanning();
    }
}
