/*
 * "No" handler for a cancel-task prompt: it clears the matching row's "cancel" flag, logs, cancels
 * the dialog and unregisters it. It sends no command.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

import java.util.HashMap;

class DialogCancelNoListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogCancelNoListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the first row whose "id" equals taskId is changed. When none matches, only the
		// dialog handling below happens.
		for (int i = 0; i < this.activity.moduleList.size(); i++) {
			HashMap mp = (HashMap) this.activity.moduleList.get(i);
			int k = ((Integer) mp.get("id")).intValue();
			if (k == this.taskId) {
				mp.put("cancel", false);
				break;
			}
		}

		LorriTorLog.logInfo(this.activity.logTag, "[no] clicked");

		dialog.cancel();

		this.activity.dialogManager.unregister((Dialog) dialog);
	}
}
