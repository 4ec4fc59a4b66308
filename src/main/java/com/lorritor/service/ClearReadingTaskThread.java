package com.lorritor.service;

import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

/**
 * Clears stored data for the chosen modules of a phone off the caller's thread. phone and
 * moduleIds must be set before start.
 */
class ClearReadingTaskThread extends Thread 
{

	public DMIPhone phone;
	public ArrayList moduleIds;
	final BluetoothModule module;


	ClearReadingTaskThread(BluetoothModule bluetoothmodule)  {
		super();
		module = bluetoothmodule;
	}

	@Override
	public void run()  {
		for(int i = 0; i < phone.modules.size(); i++)
		{
			DMIPhone.DMIPhoneModule dmiphonemodule = phone.modules.get(i);
			if(moduleIds.contains(dmiphonemodule.moduleId))
			{
				LorriTorLog.logDebug(module.tag, (new StringBuilder()).append("clear: ").append(dmiphonemodule.getLocalizedName(module.service)).toString());
				dmiphonemodule.createHandler(module.service, Integer.valueOf(dmiphonemodule.moduleId)).clear();
				dmiphonemodule.selected = false;
			}
		}

		// Sent once at the end, even when no module matched.
		module.sendMessage(414);
	}
}
