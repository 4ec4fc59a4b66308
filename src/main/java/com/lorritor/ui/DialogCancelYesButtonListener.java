package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

import java.util.HashMap;

/**
 * Confirms cancelling a task. It marks the task's row as cancelling in the module list, refreshes
 * the list and sends command 4 with the task id. If the send fails, it puts the row back as it
 * was.
 */
class DialogCancelYesButtonListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogCancelYesButtonListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		// marked stays null when no row has this task id. In that case the list is still refreshed
		// and the command still sent, but the catch block has nothing to restore.
		HashMap marked = null;
		Object oldCancel = null;
		Object oldButton = null;
		for (int i = 0; i < this.activity.moduleList.size(); i++) {
			HashMap mp = (HashMap) this.activity.moduleList.get(i);
			int k = ((Integer) mp.get("id")).intValue();
			if (k == this.taskId) {
				marked = mp;
				oldCancel = mp.get("cancel");
				oldButton = mp.get("button");
				// Example: a row with id 5 and button "pause" becomes cancel=false and
				// button="canceling" until the service answers.
				mp.put("cancel", false);
				mp.put("button", "canceling");
				break;
			}
		}

		LorriTorLog.logInfo(this.activity.logTag, "[cancel-yes] clicked");

		// The list refreshes before the call; if the call fails the row's previous state is restored.
		this.activity.moduleAdapter.notifyDataSetChanged();
		try {
			this.activity.bluetoothService.sendCommand(4, this.taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
			if (marked != null) {
				marked.put("cancel", oldCancel);
				marked.put("button", oldButton);
				this.activity.moduleAdapter.notifyDataSetChanged();
			}
		}
	}
}
