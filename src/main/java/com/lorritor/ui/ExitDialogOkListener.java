/*
 * Dialog button that opens the activity's app-exit dialog and then dismisses its menu dialog.
 */
package com.lorritor.ui;

import android.view.View;

class ExitDialogOkListener implements View.OnClickListener {
	final SelectModelActivity activity;
	ExitDialogOkListener(final SelectModelActivity a)
	{
		activity = a;
	}
	@Override
	public void onClick(View view) {
		activity.Dlg_APP_Exit();
	    activity.menuDialog.dismiss();
	}
}
