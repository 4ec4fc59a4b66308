package com.lorritor.fdbtserver;

import com.lorritor.log.AppLog;

class StartListenerThread extends Thread {

	final FdbtService service;
	
	StartListenerThread(FdbtService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		AppLog.logVerbose("FDBTService", "Service startRfcommSocketListener");
		service.prepareListener();

		//openServerSocket
		if (service.serverSocket == null) {
			AppLog.logInfo("FDBTService", "mServerSocket is null");
			if(!(service.openServerSocket())) {
				service.closeService();
				return;
			}
		}

		// create threads to listen server socket
		AppLog.logVerbose("FDBTService", "Service SocketAcceptThread");
		if (service.acceptThread == null) {
			AppLog.logInfo("FDBTService", "mAcceptThread is null");
			service.acceptThread = new SocketAcceptThread( service );
			service.acceptThread.setName("BluetoothFDAcceptThread");
			service.acceptThread.start();
		}
	}
}
