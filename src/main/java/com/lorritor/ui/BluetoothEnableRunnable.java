/*
 * Shows the dialog offered when Bluetooth could not be turned on, and wires its back, Settings and
 * Cancel actions to three listener classes. Each of those classes reaches ScanActivity through the
 * activity field. The waiting-for-OS-setting flag is raised before the dialog shows, and every
 * listener lowers it again.
 */
package com.lorritor.ui;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.util.Objects;

class BluetoothEnableRunnable implements Runnable {
	final ScanActivity activity;

	BluetoothEnableRunnable(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setWaitingForOsSetting(true);
		AlertBuilder alertbuilder = new AlertBuilder(
				Objects.requireNonNull(activity.dialogManager), activity,
				"alert_cannot_open_bt",
                activity.activityParams);
        alertbuilder.setTitle(R.string.app_name_0).setOnCancelListener(new BtBackCancelListener(this))
                .setMessage(R.string.UI_MSGBOX_CANNOT_TURNON_BT_V2)
                .setPositiveButton(R.string.UI_MSGBOX_BTN_SETTING, new BtSettingsListener(this))
                .setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL, new BtCancelListener(this));

        // If show throws, no listener will ever run, so scanning is stopped and the waiting flag
        // is cleared here instead.
        try {
            alertbuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
            LorriTorLog.logError(activity.logTag, "exit App for the exception above");
            activity.stopScanning();
            activity.setWaitingForOsSetting(false);
	    }
    }
}
