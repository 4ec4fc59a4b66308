/*
 * Binds ScanActivity to the Bluetooth service. On connect it wraps the binder, registers the
 * activity's callback and restarts the scan. On disconnect it clears bluetoothService, so code
 * that uses that field meets null afterwards.
 */
package com.lorritor.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorritor.log.LorriTorLog;
import com.lorritor.service.SvrAllInterfaceStub;

class ScanServiceConnection implements ServiceConnection {
	
	final ScanActivity activity;

	ScanServiceConnection(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		LorriTorLog.logDebug(activity.logTag, "Service bound ");
		activity.bluetoothService = SvrAllInterfaceStub.asInterface(service);
		try {
			activity.bluetoothService.registerCallback(activity.serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// This runs even when registering the callback failed.
		activity.restartScan();

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		LorriTorLog.logDebug(activity.logTag, "Service unbound ");
		activity.bluetoothService = null;
	}
}
