/*
 * Handles the [ok] button. It unregisters the dialog from the owner's dialog manager first, then
 * logs the click and calls owner.restartSetup().
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class PairOkClickListener implements DialogInterface.OnClickListener {
	final PairActivity owner;
	PairOkClickListener(PairActivity x) { owner = x; }
	@Override public void onClick(DialogInterface dialog,int which) {
		owner.dialogManager.unregister((Dialog) dialog);				
		LorriTorLog.logInfo(owner.logTag, "[ok] clicked");
		owner.restartSetup();
	}
}
