/*
 * Retry button of a scan dialog. It unregisters the dialog, resets activity.retryCount to 0 so
 * counting starts afresh, and clears the activity's scan results.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

class ScanRetryListener implements DialogInterface.OnClickListener
{
    final ScanActivity activity;

    ScanRetryListener(ScanActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        activity.dialogManager.unregister((Dialog) dlg);
        activity.retryCount = 0;
        activity.clearScanResults();
    }
}
