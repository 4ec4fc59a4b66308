package com.lorritor.service;

import android.content.Intent;

import com.lorritor.log.LorriTorLog;

/**
 * Only choose part functions from DMIService (Scan)
 *
 */
public class DMIScanService extends DMIService {

	@Override
	protected void startServices() {
		LorriTorLog.logDebug(tag, " *** DMI service start ***");
		components.add(scanComponent);
		startComponents();
	}
	
	@Override
	protected void stopServices() {
		LorriTorLog.logDebug(tag, " *** DMI service end ***");
		stopComponents();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command resets mode to 0 before the base handling runs.
		this.scanComponent.mode = 0;
		return super.onStartCommand(intent, flags, startId);
	}
}
