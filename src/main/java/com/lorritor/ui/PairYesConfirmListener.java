/*
 * Handles a [yes] button that always restarts setup. Unlike PairYesClickListener it checks no
 * target, and it unregisters the dialog before the restart call.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class PairYesConfirmListener implements DialogInterface.OnClickListener {
	final PairActivity owner;
	PairYesConfirmListener(PairActivity x) { owner = x; }
	@Override public void onClick(DialogInterface dialog,int which) {
		owner.dialogManager.unregister((Dialog) dialog);				
		LorriTorLog.logInfo(owner.logTag, "[yes] clicked");
		owner.restartSetup();
	}	
}
