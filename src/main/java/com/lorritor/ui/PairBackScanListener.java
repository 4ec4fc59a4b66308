/*
 * Back-key cancel handler that unregisters the pairing dialog, logs the key, and then moves to
 * ScanActivity through owner.startWithTransition, passing "close".
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorritor.log.LorriTorLog;

class PairBackScanListener implements DialogInterface.OnCancelListener {
	final PairActivity owner;
	PairBackScanListener(PairActivity x) { owner = x; }
	@Override public void onCancel(DialogInterface dialog) {
		owner.dialogManager.unregister((Dialog) dialog);
		LorriTorLog.logInfo(owner.logTag, "HW [back] clicked");
		owner.startWithTransition(new Intent().setClass(owner, ScanActivity.class), "close");
	}	
}
