/*
 * When a dialog on the model screen is cancelled, for example with the back key, removes it from
 * the activity's dialogManager and logs the cancel.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class ModelDialogCancelListener implements DialogInterface.OnCancelListener{
	
	final SelectModelActivity activity;

	ModelDialogCancelListener(SelectModelActivity activity){
		this.activity=activity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.unregister((Dialog) dialog);
		LorriTorLog.logInfo(activity.logTag, "Dialog back key pressed");
	}

}
