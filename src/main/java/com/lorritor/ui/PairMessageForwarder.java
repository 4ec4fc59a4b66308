package com.lorritor.ui;

import com.lorritor.service.DMIMessage;
import com.lorritor.service.RemoteServiceCallbackStub;

/* forwards messages from the service to the pairing handler */
class PairMessageForwarder extends RemoteServiceCallbackStub {
	final PairActivity owner;
	PairMessageForwarder(PairActivity p) { owner = p; }

	@Override public void onMessage(DMIMessage msg) {
    	// Repacks what, arg1, arg2 and obj into a message queued on sessionHelper instead of
    	// handling it inside the callback.
    	owner.sessionHelper.sendMessage(owner.sessionHelper.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
	}
}
