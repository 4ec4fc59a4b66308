/*
 * Resume click handler that unregisters the dialog, logs and sends command 1 with the stored task
 * id to the Bluetooth service.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

class DialogResumeClickListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogResumeClickListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		LorriTorLog.logInfo(this.activity.logTag, "[resume] clicked");
		try {
			this.activity.bluetoothService
					.sendCommand(1, this.taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
