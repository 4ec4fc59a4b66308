/*
 * Cancel listener for a task dialog: when the dialog is cancelled, for example by the back key, it
 * unregisters the dialog from the activity's dialog manager, logs the event and sends command 1
 * with the stored task id to the Bluetooth service.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

class DialogBackCancelListener implements android.content.DialogInterface.OnCancelListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogBackCancelListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		LorriTorLog.logInfo(this.activity.logTag, "HW [back] clicked");
		// A RemoteException only prints its stack trace, and the dialog stays unregistered.
		try {
			this.activity.bluetoothService.sendCommand(1, this.taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
