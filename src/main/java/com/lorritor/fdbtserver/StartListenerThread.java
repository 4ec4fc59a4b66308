/*
 * Prepares the service, opens its server socket if none exists and closes the service if that
 * fails. It then starts one SocketAcceptThread unless one already exists. Both checks make a
 * repeated start reuse the existing socket and thread.
 */
package com.lorritor.fdbtserver;

import com.lorritor.log.LorriTorLog;

class StartListenerThread extends Thread {

	final FdbtService service;
	
	StartListenerThread(FdbtService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		LorriTorLog.logVerbose("FDBTService", "Service startRfcommSocketListener");
		service.prepareListener();

		//openServerSocket
		if (service.serverSocket == null) {
			LorriTorLog.logInfo("FDBTService", "mServerSocket is null");
			if(!(service.openServerSocket())) {
				service.closeService();
				return;
			}
		}

		// create threads to listen server socket
		LorriTorLog.logVerbose("FDBTService", "Service SocketAcceptThread");
		if (service.acceptThread == null) {
			LorriTorLog.logInfo("FDBTService", "mAcceptThread is null");
			service.acceptThread = new SocketAcceptThread( service );
			service.acceptThread.setName("BluetoothFDAcceptThread");
			service.acceptThread.start();
		}
	}
}
