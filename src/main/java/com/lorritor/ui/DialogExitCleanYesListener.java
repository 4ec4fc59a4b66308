/*
 * "Yes" handler for the exit-and-clean prompt: it unregisters the dialog, shows the clearing
 * dialog, then sends command 6 with -1 as the task id.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

class DialogExitCleanYesListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;

	DialogExitCleanYesListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		// The clearing dialog is shown before the command, so it stays up even when sending throws
		// and only a stack trace is printed.
		this.activity.showClearingDialog();
		LorriTorLog.logInfo("ViewController",
				"DMIsrv.dmi_rw_setStatus WORK_CancelAllTask start");
		try {
			this.activity.bluetoothService.sendCommand(6, -1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
