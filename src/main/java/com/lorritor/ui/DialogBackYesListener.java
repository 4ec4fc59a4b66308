/*
 * Cancel listener that unregisters the dialog and sends command 0 with the task id. That is the
 * same command DialogYesListener sends on its yes button, so backing out of this dialog has the
 * same effect as confirming it.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

class DialogBackYesListener implements android.content.DialogInterface.OnCancelListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogBackYesListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		LorriTorLog.logInfo(this.activity.logTag, "HW [back] clicked");
		try {
			this.activity.bluetoothService.sendCommand(0, this.taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
