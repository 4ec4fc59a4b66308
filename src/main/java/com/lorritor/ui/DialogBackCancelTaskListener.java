/*
 * Cancel listener that clears the task row's "cancel" flag in the activity's module list,
 * unregisters the dialog and sends command 3 with the task id to the Bluetooth service.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

import java.util.HashMap;

class DialogBackCancelTaskListener implements android.content.DialogInterface.OnCancelListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogBackCancelTaskListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		// Finds the first row whose Integer "id" equals taskId and sets its "cancel" to false. If
		// no row matches, the list is left as it is. A row without an "id" entry throws on
		// unboxing.
		for (int i = 0; i < this.activity.moduleList.size(); i++) {
			HashMap mp = (HashMap) this.activity.moduleList.get(i);
			int k = ((Integer) mp.get("id")).intValue();

			if (k == this.taskId) {
				mp.put("cancel", false);
				break;
			}
		}
		LorriTorLog.logInfo(this.activity.logTag, "HW [back] clicked");
		try {
			this.activity.bluetoothService
					.sendCommand(3, this.taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
