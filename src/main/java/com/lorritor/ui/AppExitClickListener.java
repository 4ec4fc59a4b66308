/*
 * Handles a click on an exit dialog's button: it logs the button, removes the dialog from the
 * controller's DialogManager, and exits the app only for the positive button.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class AppExitClickListener implements DialogInterface.OnClickListener {
	final ViewController controller;
	AppExitClickListener(final ViewController owner) {
		controller = owner;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

		String btnName = "Cancel";
		// -1 is DialogInterface.BUTTON_POSITIVE; any other value is logged as Cancel.
		if (i == -1) {
			btnName = "OK";
		}

		LorriTorLog.logInfo(controller.logTag, "Dialog button click: " + btnName);
		controller.dialogManager.unregister((Dialog) dialogInterface);
		if (i == -1) {
			controller.exitApp();
		}
	}
}
