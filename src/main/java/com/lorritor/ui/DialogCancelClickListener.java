/*
 * Click handler that logs, cancels the dialog and then unregisters it from the dialog manager,
 * with no service call.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class DialogCancelClickListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;

	DialogCancelClickListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LorriTorLog.logInfo(this.activity.logTag, "[cancel] clicked");

		// Cancelling runs any cancel listener attached to this dialog, which may send its own
		// command.
		dialog.cancel();

		this.activity.dialogManager.unregister((Dialog) dialog);
	}
}
