package com.lorritor.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/* on the close message, runs the shutdown flow and kills the process */
class AppCloseHandler extends Handler {
	final LoaderActivity owner;
	AppCloseHandler(LoaderActivity x) { owner = x; }
	
	@Override public void handleMessage(Message m) {
		switch (m.what) {
		// Only this message code acts; every other code is ignored.
		case 65280:
			Log.d(owner.tag, "match close message");
			BluetoothSetupFlow startSetup = new BluetoothSetupFlow(owner);		
			startSetup.start();
			// The process is killed right after start returns.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			break;
		}
	}
}
