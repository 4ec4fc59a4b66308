/*
 * Handles the data-type screen's messages by code. Codes 1 and 2 refresh the account list and
 * enable or disable the next button, code 3 only refreshes, and other codes are logged and then
 * ignored.
 */
package com.lorritor.ui;

import android.os.Message;

import com.lorritor.log.LorriTorLog;

class DataTypeMessageHandler implements MessageCallback{

	final SelectDataTypeActivity activity;

	DataTypeMessageHandler(SelectDataTypeActivity activity){
		this.activity=activity;
	}
	
	/**
	 * Synchronized on this handler, so two messages never update the button and the list at the
	 * same time.
	 */
	public synchronized void onMessage(Message msg) {
		LorriTorLog.logDebug(
						activity.logTag,
						"coming msg: " + msg.what + ",arg1:" + msg.arg1 + ",arg2:"
								+ msg.arg2 + ",obj:" + msg.obj);
		switch (msg.what) {
		case 1:
			activity.accountAdapter.notifyDataSetChanged();
			activity.nextButton.setClickable(true);
			activity.nextButton.setEnabled(true);
			break;
		case 2:
			activity.accountAdapter.notifyDataSetChanged();
			activity.nextButton.setClickable(false);
			activity.nextButton.setEnabled(false);
			break;
		case 3:
			LorriTorLog.logDebug(activity.logTag, "notifyDataSetChanged");
			activity.accountAdapter.notifyDataSetChanged();
			break;
		default:
			break;

		}
	}

}
