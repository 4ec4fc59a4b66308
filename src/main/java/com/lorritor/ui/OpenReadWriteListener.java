/*
 * OK button of a dialog on the data-type screen. It unregisters the dialog from dialogManager and
 * moves on to ReadWriteDataActivity through startWithTransition with direction "open".
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorritor.log.LorriTorLog;

class OpenReadWriteListener implements DialogInterface.OnClickListener
{
    final SelectDataTypeActivity activity;
    OpenReadWriteListener(SelectDataTypeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg,int which)
    {
        activity.dialogManager.unregister((Dialog)dlg);
        LorriTorLog.logInfo(activity.logTag, "[ok] clicked");
        activity.startWithTransition(new Intent().setClass(activity, ReadWriteDataActivity.class), "open");
    }
}
