/*
 * Counts up to 30 one-second sleeps and, unless cancel was called first, posts message 5006 to
 * stop the service. cancel and the final check share the monitor lock, so a cancel that has
 * returned before the check prevents the message.
 */
package com.lorritor.fdbtserver;

import com.lorritor.log.LorriTorLog;

class TimeoutMonitor extends Thread {

	final FdbtService service;
	private int timeoutSeconds = 30;
	public volatile boolean cancelled = false;

	TimeoutMonitor(FdbtService service) {
		super();
		this.service = service;
	}
	
	public synchronized void cancel(){
		cancelled = true;
	}

	@Override
	public void run() {
		LorriTorLog.logInfo("FDBTService", "TimeoutMonitor run");

		int i = 0;
		// An interrupt is printed and counted as a finished second, and the loop goes on.
		while (!cancelled && (i++ < timeoutSeconds)) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		synchronized (this) {
			if (!cancelled) {
				LorriTorLog.logInfo("FDBTService", "TimeoutMonitor timeout.");
				service.serviceHandler
						.sendMessage(service.serviceHandler.obtainMessage(5006));
			}
		}

		LorriTorLog.logInfo("FDBTService", "TimeoutMonitor out");
	}
}
