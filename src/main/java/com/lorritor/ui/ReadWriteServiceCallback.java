/*
 * Service callback that copies each DMIMessage's what, arg1, arg2, obj and data bundle into a
 * Message from sessionHelper, so the activity handles it through sessionHelper rather than on the
 * calling thread.
 */
package com.lorritor.ui;

import android.os.Message;

import com.lorritor.service.DMIMessage;
import com.lorritor.service.RemoteServiceCallbackStub;

class ReadWriteServiceCallback extends RemoteServiceCallbackStub {
	final ReadWriteDataActivity activity;

	ReadWriteServiceCallback(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(DMIMessage msg) {
		Message myMsg = this.activity.sessionHelper.obtainMessage();
		myMsg.what = msg.what;
		myMsg.arg1 = msg.arg1;
		myMsg.arg2 = msg.arg2;
		myMsg.obj = msg.obj;
		myMsg.setData(msg.getData());
		this.activity.sessionHelper.sendMessage(myMsg);
	}
}
