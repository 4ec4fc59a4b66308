/*
 * Handles a cancel button without logging. It cancels the dialog, which runs its cancel listener
 * if one is set, then unregisters it from the owner's dialog manager.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

class PairCancelClickListener implements DialogInterface.OnClickListener {
	final PairActivity owner;
	PairCancelClickListener(PairActivity x) { owner = x; }
	@Override public void onClick(DialogInterface dialog,int which) {
		dialog.cancel();
		owner.dialogManager.unregister((Dialog) dialog);
	}
}
