/*
 * When a controller's dialog is cancelled, for example by the back key, this removes it from the
 * DialogManager, which also dismisses it, and logs the event.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class ControllerCancelListener implements DialogInterface.OnCancelListener {
	final ViewController controller;
	ControllerCancelListener(final ViewController owner) {
		controller = owner;
	}
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		controller.dialogManager.unregister((Dialog) dialogInterface);
		LorriTorLog.logInfo(controller.logTag, "Dialog back key pressed");
	}
}
