/*
 * Watches for Bluetooth ACL disconnects and, when the dropped device is the task manager's source
 * device and the port is still open, cancels every reading task. The shared manager is reached
 * through the static BluetoothModule.manager.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorritor.bluetooth.BluetoothCommHelper;
import com.lorritor.log.LorriTorLog;

import java.util.Iterator;
import java.util.List;

class DisconnectReceiver extends BroadcastReceiver
{

	final BluetoothModule module;

	DisconnectReceiver(BluetoothModule bluetoothModule) {
		super();
		module = bluetoothModule;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LorriTorLog.logDebug(module.tag, (new StringBuilder()).append("coming action: ").append(action).toString());
		// The filter registered in BluetoothModule.start2 admits only this action, but the check
		// still guards against others.
		if(action.equalsIgnoreCase("android.bluetooth.device.action.ACL_DISCONNECTED")) {
			BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			String address = device.getAddress();
			LorriTorLog.logDebug(module.tag, (new StringBuilder()).append("target disconnected: ").append(address).toString());
			String sourceAddress = BluetoothModule.manager.getSourceBTAddress();
			LorriTorLog.logDebug(module.tag, (new StringBuilder()).append("source device address: ").append(sourceAddress).toString());
			// All three conditions must hold. An empty address never matches, and equalsIgnoreCase
			// returns false for a null source address, so no task is cancelled then.
			if(address.length() > 0 && address.equalsIgnoreCase(sourceAddress) && BluetoothCommHelper.isPortOpen()) {
				LorriTorLog.logDebug(module.tag, "Cancel Reading Task");
				try {
					// Task ids arrive as strings and are parsed to int for cancelOneTask. A
					// non-numeric id throws, and the catch below stops the remaining
					// cancellations.
					List<String> list = BluetoothModule.manager.getReadingTaskIds();
					if(list!=null && list.size() > 0) {
						Iterator<String> iterator = list.iterator();
						while(iterator.hasNext()) {
							String taskId = iterator.next();
							LorriTorLog.logDebug(module.tag, (new StringBuilder()).append("Reading Task: ").append(taskId).toString());
							BluetoothModule.manager.cancelOneTask(Integer.valueOf(taskId).intValue());
						}
					}
				} catch(Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}
}
