/*
 * Clears the stored data of the selected modules on a phone off the caller's thread, then reports
 * completion with message 414. The caller must set phone and moduleIds before start.
 */
package com.lorritor.service;

import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

class ClearReadingTaskThread extends Thread 
{

	public DMIPhone phone;
	public ArrayList moduleIds;
	final BluetoothModule module;


	ClearReadingTaskThread(BluetoothModule bluetoothModule)  {
		super();
		module = bluetoothModule;
	}

	@Override
	public void run()  {
		for(int i = 0; i < phone.modules.size(); i++)
		{
			DMIPhone.DMIPhoneModule phoneModule = phone.modules.get(i);
			if(moduleIds.contains(phoneModule.moduleId))
			{
				LorriTorLog.logDebug(module.tag, (new StringBuilder()).append("clear: ").append(phoneModule.getLocalizedName(module.service)).toString());
				// Each matching module's data is cleared through a fresh handler and the module is
				// then deselected.
				phoneModule.createHandler(module.service, Integer.valueOf(phoneModule.moduleId)).clear();
				phoneModule.selected = false;
			}
		}

		// Sent once after the loop, even when no module id matched.
		module.sendMessage(414);
	}
}
