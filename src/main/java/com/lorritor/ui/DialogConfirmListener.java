/*
 * Dialog button that calls the activity's previewModelActivity and then dismisses its menu dialog.
 */
package com.lorritor.ui;

import android.view.View;

class DialogConfirmListener implements View.OnClickListener {
	final SelectModelActivity activity;
	DialogConfirmListener(final SelectModelActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View view) {
		activity.previewModelActivity();
		activity.menuDialog.dismiss();
	}
}
