/*
 * Connects the Android service binding to PairActivity. On connect it wraps the binder as the
 * service interface, stores it on the owner, registers owner.callback and starts pairing. On
 * disconnect it unregisters the callback and clears the stored reference.
 */
package com.lorritor.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorritor.service.SvrAllInterfaceStub;
import com.lorritor.log.LorriTorLog;

/* monitor connection and disconnection by service manager */
class PairServiceConnection implements ServiceConnection {
	final PairActivity owner;
	PairServiceConnection(PairActivity p) { owner = p; }
	
	@Override public void onServiceConnected(ComponentName name, IBinder svc) {
		LorriTorLog.logDebug(owner.logTag,"Service bound ");
		// Stored before registering, so owner.bluetoothService is already set when beginToPair
		// runs.
		owner.bluetoothService = SvrAllInterfaceStub.asInterface(svc);			
		// A RemoteException here is only printed, so beginToPair still runs even if callback
		// registration failed.
		try { owner.bluetoothService.registerCallback(owner.callback); } 
		catch (RemoteException e) { e.printStackTrace(); }
		
		owner.beginToPair();
	}

	@Override public void onServiceDisconnected(ComponentName name) {
		LorriTorLog.logDebug(owner.logTag,"Service unbound ");
		try { owner.bluetoothService.unregisterCallback(owner.callback); }       
		catch (RemoteException e) { e.printStackTrace(); }        
		// Cleared only after unregistering, because the unregister call goes through this
		// reference.
		owner.bluetoothService = null;
	}
}
