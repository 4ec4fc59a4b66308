/*
 * Handles the [no] button by resetting owner.backPressListener.cancelled to false, logging the
 * click and unregistering the dialog, without navigating away from the pairing screen.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

class PairNoClickListener implements DialogInterface.OnClickListener {
	final PairActivity owner;
	PairNoClickListener(PairActivity x) { owner = x; }
	@Override public void onClick(DialogInterface dialog, int which)
	{
		owner.backPressListener.cancelled = false;
		LorriTorLog.logInfo(owner.logTag, "[no] clicked");
		owner.dialogManager.unregister((Dialog) dialog);
	}
}
