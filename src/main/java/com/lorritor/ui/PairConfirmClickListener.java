/*
 * Handles the confirm button of a pairing dialog with the same steps as PairOkClickListener,
 * ending by asking the owner to rebuild the setup flow through restartSetup().
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class PairConfirmClickListener implements DialogInterface.OnClickListener {
	final PairActivity owner;
	PairConfirmClickListener(PairActivity x) { owner = x; }
	/**
	 * Logged as [ok]. Unregisters the dialog before restartSetup.
	 */
	@Override public void onClick(DialogInterface dialog,int which) {
		owner.dialogManager.unregister((Dialog) dialog);				
		LorriTorLog.logInfo(owner.logTag, "[ok] clicked");
		owner.restartSetup();
	}
}
