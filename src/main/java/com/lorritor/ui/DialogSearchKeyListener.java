/*
 * Key listener that consumes key code 84 by returning true. Every other key returns false, so the
 * dialog handles it as usual.
 */
package com.lorritor.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogSearchKeyListener implements android.content.DialogInterface.OnKeyListener {
	final ReadWriteDataActivity activity;

	DialogSearchKeyListener(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean rst = false;
		switch (keyCode) {
		case 84:
			rst = true;
			break;
		}

		return rst;
	}
}
