/*
 * Cancel button on the airplane-mode alert: the dialog is cancelled and then unregistered from
 * dialogManager. cancel() also runs any cancel listener the dialog carries.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class AirplaneAlertNegativeListener implements DialogInterface.OnClickListener
{
    final AirplaneModeAlertTask parentTask;

    AirplaneAlertNegativeListener(AirplaneModeAlertTask parentTask)
    {
        this.parentTask = parentTask;
    }

    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        LorriTorLog.logInfo(parentTask.activity.logTag, "[cancel] clicked");
        dlg.cancel();
        parentTask.activity.dialogManager.unregister((Dialog) dlg);
    }

}
