/*
 * Receives service messages and re-posts each one's what, arg1, arg2 and obj as a message on
 * sessionHelper. Handling therefore happens on that helper's queue rather than in this callback.
 */
package com.lorritor.ui;

import com.lorritor.service.DMIMessage;
import com.lorritor.service.RemoteServiceCallbackStub;

class ScanStatusCallback extends RemoteServiceCallbackStub {

	final ScanActivity activity;

	ScanStatusCallback(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(DMIMessage message) {
		activity.sessionHelper.sendMessage(activity.sessionHelper.obtainMessage(message.what, message.arg1, message.arg2, message.obj));
	}
}
