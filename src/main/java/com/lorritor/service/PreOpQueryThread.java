/*
 * Rebuilds a module selection from stored history instead of a live query. It sends the whole
 * history as message 308, then sends as 309 the phone's modules whose recorded status for this
 * device is 1 and whose handler reports a nonzero count, each marked selected. It locks the same
 * interned string as SdpQueryThread, so the two never overlap, and clears queryRunning after
 * releasing it.
 */
package com.lorritor.service;

import java.util.ArrayList;
import java.util.HashMap;

import com.lorritor.calendar.BaseTask;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIPhone.DMIPhoneModule;
import com.lorritor.ui.JsonMap;

class PreOpQueryThread extends Thread {
	final DmiQueryService owner;
	
	PreOpQueryThread(DmiQueryService owner)
	{
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized ("DMI Service - Query") {

			HashMap succeedModules = new HashMap();
			JsonMap result = HistoryStore.loadHistory(owner.service,
					owner.phone);
			// A device with no history keeps the empty map, so no module is selected and 309
			// carries an empty list.
			if (true == result.containsKey(owner.device.address)) {
				succeedModules = (HashMap)result.get(owner.device.address);
			}

			LorriTorLog.logDebug("DMI Service - Query", "pre-op-result:" + succeedModules);

			DMIMsgParam param = new DMIMsgParam();
			param.label = result.toString();
			owner.sendMessageWithObject(308, param);

			ArrayList modules = new ArrayList();
			// the photo count looks in the folder named after the phone, as the photo read saves it
			BaseTask.folderPrefix = owner.phone.cfgPhoneInfo;
			for (int i = 0; i < owner.phone.modules.size(); ++i) {
				Integer moduleId = owner.phone.modules
						.get(i).moduleId;
				DMIPhoneModule module = owner.phone.findModule(moduleId);

				if (succeedModules.containsKey(moduleId)) {
					module.status = ((Integer) succeedModules
							.get(moduleId));

					if (module.status == 1) {
						if (module.createHandler(owner.service,moduleId)
								.getCount() != 0) {
							module.selected = true;
							modules.add(module);
						}

					}
				}
			}
			param = new DMIMsgParam();
			param.modules = modules;
			owner.sendMessageWithObject(309, param);
		}
		owner.queryRunning = false;
	}
}
