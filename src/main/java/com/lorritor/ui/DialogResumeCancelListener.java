/*
 * Cancel listener for the resume dialog. It logs the back key, unregisters the dialog and hands
 * the task id to the activity's Dlg_resume_cancel, without sending any command itself.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class DialogResumeCancelListener implements android.content.DialogInterface.OnCancelListener {
	final ReadWriteDataActivity activity;
	final int taskId;

	DialogResumeCancelListener(ReadWriteDataActivity activity, int taskId) {
		this.activity = activity;
		this.taskId = taskId;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LorriTorLog.logInfo(this.activity.logTag, "HW [back] clicked");
		this.activity.dialogManager.unregister((Dialog) dialog);
		this.activity.Dlg_resume_cancel(this.taskId);
	}
}
