package com.lorritor.service;

import com.lorritor.log.LorriTorLog;

/**
 * Only choose part functions from DMIService (Read and Write)
 *
 */
public class DMIRWService extends DMIService {

	@Override
	protected void startServices() {
		LorriTorLog.logDebug(tag, " *** DMI service start ***");
		// Starts only the read/write component.
		components.add(rwComponent);
		startComponents();
	}
	
	@Override
	protected void stopServices() {
		LorriTorLog.logDebug(tag, " *** DMI service end ***");
		stopComponents();
	}
	
	
}
