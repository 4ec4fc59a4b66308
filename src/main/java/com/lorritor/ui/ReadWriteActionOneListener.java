package com.lorritor.ui;

import android.view.View;

class ReadWriteActionOneListener implements View.OnClickListener {
	final ReadWriteDataActivity activity;

	ReadWriteActionOneListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; all handling lives in onActionOneClick.
		this.activity.onActionOneClick();
	}
}
