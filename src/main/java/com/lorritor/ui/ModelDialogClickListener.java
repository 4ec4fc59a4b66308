/*
 * On any dialog button, logs which one was pressed, removes the dialog from dialogManager, and
 * closes the app only for the positive button.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class ModelDialogClickListener implements DialogInterface.OnClickListener{
	final SelectModelActivity activity;
	
	ModelDialogClickListener(SelectModelActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive, including neutral, is logged as Cancel.
		String btnTxt = (which == DialogInterface.BUTTON_POSITIVE)?"OK":"Cancel";
		LorriTorLog.logInfo(activity.logTag, "Dialog button click: " + btnTxt);
		activity.dialogManager.unregister((Dialog) dialog);
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.closeApp();
		}
		
	}

}
