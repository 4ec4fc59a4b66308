/*
 * Handles the [yes] button. It unregisters the dialog, resets backPressListener.cancelled, and
 * then branches on the stored target class name.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorritor.log.LorriTorLog;

/* listener for [yes]: finishes pairing or launches the pending target */
class PairYesClickListener implements DialogInterface.OnClickListener {
	final PairActivity owner;
	PairYesClickListener(PairActivity x) { owner = x; }
	@Override public void onClick(DialogInterface dialog, int which)
	{			
		owner.dialogManager.unregister((Dialog) dialog);	
		owner.backPressListener.cancelled = false;
		LorriTorLog.logInfo(owner.logTag, "[yes] clicked");
		// The comparison ignores case, so a target such as "com.lorritor.ui.viewappfinish" also
		// takes the restart branch; any other target is launched.
		if (owner.backPressListener.target.compareToIgnoreCase("com.lorritor.ui.ViewAppFinish")==0)
		{
			owner.restartSetup();
		}
		else
		{
			owner.backPressListener.launchTarget();
		}
	}
}
