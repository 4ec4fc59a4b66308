/*
 * Runnable that marks the scan activity as waiting on an OS setting and shows the airplane-mode
 * alert. It wires the alert's back key, settings button and cancel button to the three
 * AirplaneAlert listeners.
 */
package com.lorritor.ui;

import android.os.Build;

import com.lorritor.R;

import java.util.Objects;

class AirplaneModeAlertTask implements Runnable
{
    final ScanActivity activity;

    AirplaneModeAlertTask(ScanActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.setWaitingForOsSetting(true);
        // requireNonNull throws here if dialogManager is null, and because this is outside the
        // try, no dialog is built.
        AlertBuilder dialog = new AlertBuilder(Objects.requireNonNull(activity.dialogManager), activity, "alert_Airplane_bt", activity.activityParams);
        dialog.setTitle(R.string.app_name_0).setOnCancelListener(new AirplaneAlertCancelListener(this));

        // The message text follows the same API 17 split as AirplaneAlertPositiveListener, which
        // switches airplane mode off itself only below 17.
        if (Build.VERSION.SDK_INT < 17)
        {
            dialog.setMessage(R.string.UI_MSGBOX_CANNOT_TURNON_BT_V3);
        }
        else
        {
            dialog.setMessage(R.string.UI_MSGBOX_CANNOT_TURNON_BT_V4);
        }

        dialog.setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new AirplaneAlertPositiveListener(this))
              .setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL, new AirplaneAlertNegativeListener(this));
        try
        {
            // If show() throws, the exception is printed and the waiting flag set above stays
            // true.
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
