/*
 * Button handler that only unregisters the dialog from the activity's dialog manager.
 */
package com.lorritor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
	final ReadWriteDataActivity activity;

	DialogDismissListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.dialogManager.unregister((Dialog) dialog);
	}
}
