package com.lorritor.ui;

import android.view.View;

class ReadWriteMenuExitListener implements View.OnClickListener {
	final ReadWriteDataActivity activity;

	ReadWriteMenuExitListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; all handling lives in exitMenuClick.
		this.activity.exitMenuClick();
	}
}
