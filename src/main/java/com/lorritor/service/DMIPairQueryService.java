/*
 * Runs only the pairing and query components, started through the shared DMIService loop and
 * stopped through stopComponents.
 */
package com.lorritor.service;

import com.lorritor.log.LorriTorLog;

/**
 * Only choose part functions from DMIService (Pairing and Querying)
 *
 */
public class DMIPairQueryService extends DMIService {

	
	@Override
	protected void startServices() {
		LorriTorLog.logDebug(tag, " *** DMI service start ***");
		components.add(pairComponent);
		components.add(queryComponent);
		startComponents();
	}
	
	@Override
	protected void stopServices() {
		LorriTorLog.logDebug(tag, " *** DMI service end ***");
		stopComponents();
	}
	
	
	
}
