/*
 * "Yes" handler that unregisters the dialog, logs and sends command 0 with the task id. A
 * RemoteException is printed and nothing else happens.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

class DialogYesListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogYesListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		LorriTorLog.logInfo(this.activity.logTag, "[yes] clicked");
		try {
			this.activity.bluetoothService.sendCommand(0, this.taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
