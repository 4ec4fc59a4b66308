/*
 * Handles the [resume] button by unregistering the dialog, logging the click and starting
 * ScanActivity through owner.startWithTransition with "close". This is the same path
 * PairBackScanListener takes for the back key.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorritor.log.LorriTorLog;

class PairResumeClickListener implements DialogInterface.OnClickListener {
	final PairActivity owner;
	PairResumeClickListener(PairActivity x) { owner = x; }
	@Override public void onClick(DialogInterface dialog,int which) {
		owner.dialogManager.unregister((Dialog) dialog);				
		LorriTorLog.logInfo(owner.logTag, "[resume] clicked");
		owner.startWithTransition(new Intent().setClass(owner, ScanActivity.class), "close");
	}
}
