/*
 * Cancel listener with no task id: it unregisters the dialog, logs the back key and sends command
 * 8 with -1 in the task-id slot.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

class DialogBackKeyCancelListener implements android.content.DialogInterface.OnCancelListener {
	final ReadWriteDataActivity activity;

	DialogBackKeyCancelListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		LorriTorLog.logInfo(this.activity.logTag, "Dialog back key pressed");
		try {
			this.activity.bluetoothService.sendCommand(8, -1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
