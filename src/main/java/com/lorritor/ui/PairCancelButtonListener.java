/*
 * Handles the [cancel] button by logging the click, cancelling the dialog, then unregistering it.
 * Cancelling first also fires any cancel listener set on the dialog.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class PairCancelButtonListener implements DialogInterface.OnClickListener {
	final PairActivity owner;
	PairCancelButtonListener(PairActivity x) { owner = x; }
	@Override public void onClick(DialogInterface dialog,int which) {
		LorriTorLog.logInfo(owner.logTag, "[cancel] clicked");
		dialog.cancel();
		owner.dialogManager.unregister((Dialog) dialog);
	}
}
