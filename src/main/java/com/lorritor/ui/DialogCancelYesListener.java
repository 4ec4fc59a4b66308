package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import com.lorritor.log.LorriTorLog;

import java.util.HashMap;

/**
 * Cancel-yes handler: it unregisters the dialog, marks the task row as cancelling, refreshes the
 * adapter, then sends command 4. When the send throws, the old row values come back and a short
 * toast reports the failure.
 */
class DialogCancelYesListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogCancelYesListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		// row, oldCancel and oldButton hold the matched row and its previous values so the catch
		// block can undo the change. They stay null if no id matches.
		HashMap row = null;
		Object oldCancel = null;
		Object oldButton = null;
		for (int index = 0; index < this.activity.moduleList.size(); index++) {
			HashMap mp = (HashMap) this.activity.moduleList.get(index);
			int k = ((Integer) mp.get("id")).intValue();

			if (k == this.taskId) {
				row = mp;
				oldCancel = mp.get("cancel");
				oldButton = mp.get("button");
				mp.put("cancel", false);
				mp.put("button", "canceling");
				break;
			}
		}
		LorriTorLog.logInfo(this.activity.logTag, "[cancel-yes] clicked");
		// The refresh happens before the remote call, so the "canceling" label shows at once.
		this.activity.moduleAdapter.notifyDataSetChanged();
		try {
			this.activity.bluetoothService
					.sendCommand(4, this.taskId);
		} catch (RemoteException e) {
			e.printStackTrace();
			if (row != null) {
				row.put("cancel", oldCancel);
				row.put("button", oldButton);
				this.activity.moduleAdapter.notifyDataSetChanged();
			}
			// The toast is shown even when no row was found to restore.
			Toast.makeText(this.activity, "Could not cancel the task", Toast.LENGTH_SHORT).show();
		}
	}
}
