/*
 * Dispatches numbered messages on the looper of the thread that created it and turns them into
 * calls on FdbtService. The cases cover starting the listener, user timeout, session connected,
 * service close, server session close and item count; any other code is ignored.
 */
package com.lorritor.fdbtserver;

import android.os.Handler;
import android.os.Message;

import com.lorritor.log.LorriTorLog;

class ServiceHandler extends Handler {
	
	final FdbtService service;

	ServiceHandler(FdbtService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		LorriTorLog.logVerbose("FDBTService", "Handler(): got msg=" + msg.what);

		switch (msg.what) {
		case 1:
			LorriTorLog.logInfo("FDBTService", "receive msg: START_LISTENER");
			// A listener is started only while Bluetooth is enabled; otherwise the service is
			// closed instead.
			if(service.bluetoothAdapter.isEnabled()) {
				service.startListener();
			} else {
				service.closeService();
			}
			break;
		
		case 2:
			LorriTorLog.logInfo("FDBTService", "receive msg: USER_TIMEOUT");
			service.closeService();
			break;
			
		case 5004:
			LorriTorLog.logInfo("FDBTService", "receive msg: MSG_SESSION_CONNECTED");
			service.onSessionConnected();
			break;

		case 5006:
			LorriTorLog.logInfo("FDBTService", "receive msg: MSG_SERVICE_CLOSE");
			// stopSelfResult stops the service only if startId is still its most recent start
			// request.
			boolean succesful = service.stopSelfResult(service.startId);
			if(succesful) {
				LorriTorLog.logVerbose("FDBTService", "successfully stopped  service");
			
			}

			break;
			
		case 5000:
			LorriTorLog.logInfo("FDBTService", "receive msg: MSG_SERVERSESSION_CLOSE");
			service.onServerSessionClosed();
            break;
            
		case 5005:
			LorriTorLog.logInfo("FDBTService", "receive msg: MSG_ITEM_COUNT, itemCount is " + String.valueOf(msg.arg1));
			// The count arrives in arg1 and is kept in a static field of FdbtService.
			FdbtService.itemCount = msg.arg1;
			break;
			
	        default:
	            break;
        }
		LorriTorLog.logInfo("FDBTService", "exit handleMessage");
    }

}
