package com.lorritor.ui;

import java.util.TimerTask;

/* counts down, re-showing the toast until the count runs out */
class CountdownTask extends TimerTask {
	final BaseActivity activity;
	
	CountdownTask(BaseActivity owner) {
		activity = owner;
	}	
	@Override public void run() {
		// Post-decrement compares the count before it drops. A count of 2 shows the toast twice,
		// then cancels on the third run.
		if (activity.toastCountdown-- <= 0) { activity.cancelToast(); }
		else if (activity.toast != null) { activity.toast.show(); }
	}
}
