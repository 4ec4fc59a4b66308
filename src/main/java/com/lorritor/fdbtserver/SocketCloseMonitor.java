/*
 * Tears down the service's Bluetooth state. It closes the sockets, shuts down and joins the accept
 * thread, clears both socket fields, and finally posts message 5006 so that the service stops. The
 * close message is posted even when closing or joining failed.
 */
package com.lorritor.fdbtserver;

import com.lorritor.log.LorriTorLog;

import java.io.IOException;

class SocketCloseMonitor extends Thread {

	final FdbtService service;
	
	SocketCloseMonitor(FdbtService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
			LorriTorLog.logInfo("FDBTService", "SocketCloseMonitor run");

			// close socket
			try {
                service.closeSockets(true, true);
			} catch (IOException e) {
				LorriTorLog.logErrorWithThrowable("FDBTService",
						"CloseSocket error: ", e.getCause());
			}

			// destroy thread
			if (service.acceptThread != null) {
				try {
					service.acceptThread.shutdown();
                    // join waits for the accept loop to exit, so that loop can no longer reopen
                    // the server socket after the fields are cleared below.
                    service.acceptThread.join();
                    service.acceptThread = null;
				} catch (InterruptedException e) {
					LorriTorLog.logErrorWithThrowable("FDBTService",
							"mAcceptThread close error", e.getCause());
				}
			}

			service.serverSocket = null;
			service.clientSocket = null;

			service.serviceHandler
					.sendMessage(service.serviceHandler.obtainMessage(5006));

			LorriTorLog.logInfo("FDBTService", "SocketCloseMonitor out");
	}
}
