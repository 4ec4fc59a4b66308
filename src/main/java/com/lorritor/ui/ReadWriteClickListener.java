package com.lorritor.ui;

import android.view.View;

/**
 * Click handler that exits the transfer app once. A synchronized check-and-set of handlingEvent
 * lets only the first click through, and later clicks return at once.
 */
class ReadWriteClickListener implements View.OnClickListener {
	final ReadWriteDataActivity activity;

	ReadWriteClickListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The lock makes the read and the write one step, so two clicks on different threads
		// cannot both pass. handlingEvent is never reset here.
		synchronized (this.activity.lockObject) {
			if (this.activity.handlingEvent) {
				return;
			}
			this.activity.handlingEvent = true;
		}

		this.activity.onCleanup();
		this.activity.exitTransferApp();
	}
}
