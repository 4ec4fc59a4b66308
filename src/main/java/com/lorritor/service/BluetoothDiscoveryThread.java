/*
 * Runs one Bluetooth discovery attempt for a BluetoothScanner on its own thread and reports each
 * outcome as a message code through the scanner. It first decides whether airplane mode stops the
 * attempt (109). It then tries to switch Bluetooth on (101 on failure), cancels and waits out any
 * discovery already running, announces the scan with 108 and starts discovery. Failures clear the
 * scanner's scanning flag; the adapter, flags and mode counter are all shared scanner state.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.lorritor.log.LorriTorLog;

class BluetoothDiscoveryThread extends Thread {
	final BluetoothScanner module;

	BluetoothDiscoveryThread(BluetoothScanner scanner) {
		super();
		module = scanner;
	}

	@Override
	public void run()  {
		// The whole attempt holds the monitor of the scanner's logTag object, so two of these
		// threads on the same scanner run one after the other instead of interleaving cancel and
		// start calls.
		synchronized (module.logTag) {
		boolean bluetoothOff;
		// The resulting flag is only logged.
		if (module.adapter.getState() == BluetoothAdapter.STATE_OFF)
			bluetoothOff = true;
		else
			bluetoothOff = false;
		LorriTorLog.logInfo(module.logTag, (new StringBuilder()).append("BT status:").append(bluetoothOff).toString());
		//执行飞行模式指令
		LorriTorLog.logInfo(module.logTag, (new StringBuilder()).append("AIRPLANE_MODE_SHOWTIMES = ").append(module.mode).toString());
		// The lone else further down binds to this SDK check, not to the inner chain. Below API
		// 17, airplane mode stops every attempt. From API 17 it stops one only when Bluetooth is
		// also off and mode is still 0.
		if(Build.VERSION.SDK_INT<17)
			if(module.isAirplaneModeOn()) {
				LorriTorLog.logInfo(module.logTag, (new StringBuilder()).append("send msg:").append("DMI_BT_AIRPLANE_ACTION ").toString());
				module.scanning = false;
				module.sendMessage(109);
			} else if(!module.enableBluetooth()) {
				module.scanning = false;
				module.sendMessage(101);
			} else {
				LorriTorLog.logDebug(module.logTag, (new StringBuilder()).append("BlueTooth on").toString());
				if(module.adapter.isDiscovering()) {
					LorriTorLog.logWarn(module.logTag, (new StringBuilder()).append("cancel existing disovering").toString());
					module.scanFinished = false;
					module.adapter.cancelDiscovery();
					// Polls once a second until scanFinished is set elsewhere or the adapter stops
					// discovering; an interrupt is only printed, so the wait goes on.
					for(; !module.scanFinished && module.adapter.isDiscovering();) {
						LorriTorLog.logDebug(module.logTag, (new StringBuilder()).append("wait for existing discovering process stop").toString());
						try {
							Thread.sleep(1000L);
						} catch(InterruptedException interruptedexception) {
							interruptedexception.printStackTrace();
						}
					}
				}
				module.sendMessage(108);//通知更新为“正在扫描”
				// A single retry; a second failure is reported with 101.
				if(!module.adapter.startDiscovery()) {
					LorriTorLog.logInfo(module.logTag, (new StringBuilder()).append("retry start discovery ").toString());
					if(!module.adapter.startDiscovery()) {
						module.scanning = false;
						module.sendMessage(101);
					}
				}
			}
		else
			if(module.isAirplaneModeOn() && module.adapter.getState() == BluetoothAdapter.STATE_OFF && module.mode==0) {
				// Raising mode from 0 to 1 lets this branch fire once; the next attempt under the
				// same conditions falls through and tries to enable Bluetooth.
				module.mode++;
				module.scanning = false;
				LorriTorLog.logInfo(module.logTag, (new StringBuilder()).append("send msg:").append("DMI_BT_AIRPLANE_ACTION ").toString());
				module.sendMessage(109);
			} else {
				if(!module.enableBluetooth()) {
					module.scanning = false;
					module.sendMessage(101);
				} else {
					LorriTorLog.logDebug(module.logTag, (new StringBuilder()).append("BlueTooth on").toString());
					if(module.adapter.isDiscovering()) {
						LorriTorLog.logWarn(module.logTag, (new StringBuilder()).append("cancel existing disovering").toString());
						module.scanFinished = false;
						module.adapter.cancelDiscovery();
						for(; !module.scanFinished && module.adapter.isDiscovering();) {
							LorriTorLog.logDebug(module.logTag, (new StringBuilder()).append("wait for existing discovering process stop").toString());
							try {
								Thread.sleep(1000L);
							} catch(InterruptedException interruptedexception) {
								interruptedexception.printStackTrace();
							}
						}
					}
					module.sendMessage(108);//通知更新为“正在扫描”
					if(!module.adapter.startDiscovery()) {
						LorriTorLog.logInfo(module.logTag, (new StringBuilder()).append("retry start discovery ").toString());
						if(!module.adapter.startDiscovery()) {
							module.scanning = false;
							module.sendMessage(101);
						}
					}
				}
			}
			return;
		}
		
	}


}
