/*
 * "No" handler that logs, cancels the dialog so its cancel listener runs, and unregisters it from
 * the dialog manager.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class DialogNoClickListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;

	DialogNoClickListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LorriTorLog.logInfo(this.activity.logTag, "[no] clicked");

		dialog.cancel();

		this.activity.dialogManager.unregister((Dialog) dialog);
	}
}
