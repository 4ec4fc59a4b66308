/*
 * Handles the back key cancelling a pairing dialog: logs the key, drops the dialog from the
 * owner's dialog manager, then calls owner.Dlg_cancel_resume().
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class PairBackCancelListener implements DialogInterface.OnCancelListener {
	final PairActivity owner;
	PairBackCancelListener(PairActivity x) { owner = x; }
	@Override public void onCancel(DialogInterface dialog)
	{
		LorriTorLog.logInfo(owner.logTag,"HW [back] clicked");
		owner.dialogManager.unregister((Dialog) dialog);
		owner.Dlg_cancel_resume();
	}
}
