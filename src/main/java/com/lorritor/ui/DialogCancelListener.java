/*
 * Dialog button that calls the activity's previewManufacturerActivity and then dismisses its menu
 * dialog.
 */
package com.lorritor.ui;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	final SelectModelActivity activity;
	DialogCancelListener(final SelectModelActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View view) {
		activity.previewManufacturerActivity();
		activity.menuDialog.dismiss();
	}
}
