/*
 * Key listener that DialogManager puts on every registered dialog. It consumes the search key and
 * leaves all other keys to default handling.
 */
package com.lorritor.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final DialogManager manager;
	DialogKeyListener(DialogManager b) {
		manager = b;
	}
	@Override
	public boolean onKey(DialogInterface paramDialogInterface, int paramInt,
			KeyEvent paramKeyEvent) {
		boolean result = false;
		switch (paramInt) {
		case KeyEvent.KEYCODE_SEARCH: {
			result = true;
		}
			break;
		default:
			result = false;
		}
		return result;
	}
}
