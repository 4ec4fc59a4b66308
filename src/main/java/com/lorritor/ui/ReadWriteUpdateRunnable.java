package com.lorritor.ui;

/**
 * Repeating refresh task that redraws the module list every 1500 ms while lastUpdateTime is
 * nonzero.
 */
class ReadWriteUpdateRunnable implements Runnable {
	final ReadWriteDataActivity activity;

	ReadWriteUpdateRunnable(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (this.activity.lastUpdateTime != 0L) {
			// The task re-posts itself before refreshing. Once lastUpdateTime is 0, it does not
			// re-post, and the loop ends on that run.
			this.activity.handler.postDelayed(this,
					1500L);
			this.activity.moduleAdapter.notifyDataSetChanged();
		}
	}
}
