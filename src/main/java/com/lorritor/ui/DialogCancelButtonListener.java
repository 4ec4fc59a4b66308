/*
 * Click handler that logs the click, cancels the dialog and unregisters it from the dialog
 * manager. Sends nothing to the service.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class DialogCancelButtonListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;

	DialogCancelButtonListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LorriTorLog.logInfo(this.activity.logTag, "[cancel] clicked");

		// cancel() also fires any OnCancelListener set on the dialog before the unregister below
		// runs.
		dialog.cancel();

		this.activity.dialogManager.unregister((Dialog) dialog);
	}
}
