/*
 * "Yes" handler for the exit prompt: it unregisters the dialog, logs, runs the activity's cleanup
 * and then exits the transfer app.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class DialogYesClickListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;

	DialogYesClickListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.dialogManager.unregister((Dialog) dialog);
		LorriTorLog.logInfo(this.activity.logTag, "[yes] clicked");
		// Cleanup runs before the exit so the exit happens after the activity state is cleaned.
		this.activity.onCleanup();
		this.activity.exitTransferApp();
	}
}
