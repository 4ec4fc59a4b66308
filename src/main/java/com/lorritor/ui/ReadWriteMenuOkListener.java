/*
 * Click handler that only opens the activity's guide.
 */
package com.lorritor.ui;

import android.view.View;

class ReadWriteMenuOkListener implements View.OnClickListener {
	final ReadWriteDataActivity activity;

	ReadWriteMenuOkListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.openGuide();
	}
}
