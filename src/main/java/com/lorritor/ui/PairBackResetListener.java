/*
 * Back-key cancel handler for a pairing dialog. It unregisters the dialog from the owner's dialog
 * manager and resets owner.backPressListener.cancelled to false before logging the key press.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class PairBackResetListener implements DialogInterface.OnCancelListener {
	final PairActivity owner;
	PairBackResetListener(PairActivity x) { owner = x; }
	@Override public void onCancel(DialogInterface dialog) {
		owner.dialogManager.unregister((Dialog) dialog);
		owner.backPressListener.cancelled = false;
		LorriTorLog.logInfo(owner.logTag,"HW [back] clicked");
	}

}
