/*
 * Waits on the service's RFCOMM server socket for a single client, records its device and name,
 * hands over through onConnectionAccepted, and then ends. Ordinary accept failures are retried
 * after a one-second pause. A failure with the socket-reset message closes the server socket,
 * waits for the adapter to be on, and opens a new listening socket under SERVICE_UUID. shutdown
 * stops the loop from another thread: it sets the flag, closes the socket to break a blocking
 * accept, and interrupts any sleep.
 */
package com.lorritor.fdbtserver;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.lorritor.log.LorriTorLog;

class SocketAcceptThread extends Thread {

	/**
	 * Volatile so that the loop sees a stop set by shutdown on another thread.
	 */
	private volatile boolean stopRequested = false;

	final FdbtService service;
	
	SocketAcceptThread(FdbtService service) {
		super();
		this.service = service;
	}

	/**
	 * Clears the field even when close throws, so the loop ends at its next null check.
	 */
	private void closeServerSocket() {
		LorriTorLog.logInfo("FDBTService", "enter function closeServerSocket");

		if (service.serverSocket != null) {
			try {
				service.serverSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			service.serverSocket = null;
		}
		LorriTorLog.logInfo("FDBTService", "exit function closeServerSocket");
	}

	void shutdown() {
		LorriTorLog.logInfo("FDBTService", "enter function shutdown");
		stopRequested = true;

		closeServerSocket();

		interrupt();
		LorriTorLog.logInfo("FDBTService", "exit function shutdown");
	}

	@Override
	public void run() {
		LorriTorLog.logVerbose("FDBTService", "Service SocketAcceptThread run");

		// Set after a failed or finished pass so that the next pass first sleeps one second.
		boolean b = false;
		while (!stopRequested) {
			try {
				// A null socket, left by shutdown or by a failed reopen, ends the thread.
				if (service.serverSocket == null) {
					LorriTorLog.logInfo("FDBTService", "mServerSocket is null");
					break;
				}
				if (b) {
					Thread.sleep(1000);
				}

				LorriTorLog.logVerbose("FDBTService", "Service mServerSocket.accept");
				service.clientSocket = service.serverSocket.accept();

				LorriTorLog.logInfo("FDBTService", "received a connection request");

				service.remoteDevice = service.clientSocket.getRemoteDevice();
				if (service.remoteDevice != null) {

					FdbtService.remoteDeviceName = service.remoteDevice.getName();
					// A blank device name falls back to Device.
					if (TextUtils.isEmpty(FdbtService.remoteDeviceName)) {
						FdbtService.remoteDeviceName = "Device";
					}
					service.onConnectionAccepted();
					// A single accepted client ends the loop; continue jumps straight to the loop
					// test.
					stopRequested = true;
					b = false;
					continue;
				}

				LorriTorLog.logInfo("FDBTService", "getRemoteDevice() = null");
				// A socket without a remote device ends the thread without any handover.
				break;

			} catch (Exception exception) {
				LorriTorLog.logVerbose("FDBTService", "Accept exception: " + exception.toString());
				// After shutdown, exceptions such as the one from closing the socket under accept
				// simply end the loop.
				if (!stopRequested) {
					// Only this exact message, compared ignoring case, forces a reset; any other
					// error retries accept after the pause.
					if ("read failed, socket might closed or timeout, read ret: -1"
							.equalsIgnoreCase(exception.getMessage())) {
						LorriTorLog.logError("FDBTService", "Server Socket must be reset");
					} else {
						b = true;
						continue;
					}

					// in case of Server Socket must be reset
					closeServerSocket();
					int bluetoothState = BluetoothAdapter.getDefaultAdapter()
							.getState();
					// Polls once a second until the adapter is on or a stop is requested.
					while (!stopRequested
							&& BluetoothAdapter.STATE_ON != bluetoothState) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						bluetoothState = BluetoothAdapter.getDefaultAdapter()
								.getState();
					}
					LorriTorLog.logInfo("FDBTService",
							"bluetooth adapter state is " + bluetoothState);
					if (BluetoothAdapter.STATE_ON == bluetoothState) {
						try {
							LorriTorLog.logInfo("FDBTService",
									"create bluetooth listening");
							// If the new socket cannot be created, the field stays null and the
							// next pass ends the thread.
							service.serverSocket = service.bluetoothAdapter
									.listenUsingRfcommWithServiceRecord(
											"SampleVendorDMI", FdbtService.SERVICE_UUID);
						} catch (Exception e) {
							e.printStackTrace();
							service.serverSocket = null;
						}
					}
				}
			}
			b = true;
		}

		LorriTorLog.logInfo("FDBTService", "SocketAcceptTread end here");
	}
}
