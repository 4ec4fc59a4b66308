package com.lorritor.ui;

import android.app.Activity;
import android.view.View;

/* opens the cancel-pairing dialog when the button is clicked */
class PairCancelDialogListener extends ButtonClickListener {
	final PairActivity owner;
	public PairCancelDialogListener(PairActivity p, Activity a, String t) { super(a,t); owner = p; }
	/**
	 * Set when the cancel dialog opens. The no, yes and back-reset listeners clear it.
	 */
	public boolean cancelled = false;
	
	// shows the cancel dialog only once until the flag is reset
	private synchronized void dispatchClick() {
		// Synchronized check-and-set, so two quick clicks open only one dialog.
		if (!cancelled) {
			cancelled = true;
			owner.Dlg_pair_cancel();
		}
	}
	
	/**
	 * Clicks are ignored while owner.canClick is false.
	 */
	@Override public void onClick(View view) { if( owner.canClick ){ dispatchClick(); } }
	
}
