/*
 * Settings button on the airplane-mode alert. It unregisters the dialog and has the activity's
 * sessionHelper deliver message 158. Both scan message handlers react to that message by clearing
 * the waiting state and restarting the scan.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.lorritor.log.LorriTorLog;

class AirplaneAlertPositiveListener implements DialogInterface.OnClickListener
{
    final AirplaneModeAlertTask parentTask;

    AirplaneAlertPositiveListener(AirplaneModeAlertTask parentTask)
    {
        this.parentTask = parentTask;
    }

    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        parentTask.activity.dialogManager.unregister((Dialog) dlg);
        LorriTorLog.logInfo(parentTask.activity.logTag, "[setting] clicked");

        // Below API 17 the app turns airplane mode off itself, by writing the system setting and
        // broadcasting the mode change. From API 17 on, that setting is not writable by ordinary
        // apps, so the message is sent at once.
        if (Build.VERSION.SDK_INT < 17)
        {
            Settings.System.putInt(parentTask.activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

            Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
            intent.putExtra("state", false);
            parentTask.activity.sendBroadcast(intent);

            // The 10000 ms (10 s) delay gives the radios time to come back before the scan
            // restarts.
            parentTask.activity.sessionHelper.sendMessageDelayed(parentTask.activity.sessionHelper.obtainMessage(
                158), 10000L);
        }
        else
        {
            parentTask.activity.sessionHelper.sendMessage(parentTask.activity.sessionHelper.obtainMessage(
                158));
        }
    }

}
