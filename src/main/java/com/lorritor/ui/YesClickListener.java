/*
 * "Yes" button of a dialog on the data-type screen: it only unregisters the dialog from
 * dialogManager and logs the click, taking no other action in this class.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class YesClickListener implements DialogInterface.OnClickListener
{
    final SelectDataTypeActivity activity;
    YesClickListener(SelectDataTypeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        activity.dialogManager.unregister((Dialog)dlg);
        LorriTorLog.logInfo(activity.logTag, "[yes] clicked");
    }
}
