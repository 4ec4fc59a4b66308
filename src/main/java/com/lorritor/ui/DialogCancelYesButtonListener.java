package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;

import java.util.HashMap;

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
		// Same as DialogCancelYesListener: only the first entry with a matching Integer "id" is
		// marked "canceling", and code 4 is sent even with no match.
		for (int i = 0; i < this.activity.moduleList.size(); i++) {
			HashMap mp = (HashMap) this.activity.moduleList.get(i);
			int k = ((Integer) mp.get("id")).intValue();
			if (k == this.taskId) {
				mp.put("cancel", false);
				mp.put("button", "canceling");
				break;
			}
		}

		LorriTorLog.logInfo(this.activity.logTag, "[cancel-yes] clicked");

		// The list refreshes before the call, so the row shows "canceling" even if the call fails.
		this.activity.moduleAdapter.notifyDataSetChanged();
		try {
			this.activity.bluetoothService.sendCommand(4, this.taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
