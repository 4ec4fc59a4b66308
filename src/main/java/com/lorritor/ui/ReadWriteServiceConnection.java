package com.lorritor.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorritor.service.SvrAllInterfaceStub;
import com.lorritor.log.LorriTorLog;

/**
 * Service connection that, once bound, wraps the binder as the service interface, registers the
 * activity's callback and resumes the transfer. On disconnect it clears the service reference.
 */
class ReadWriteServiceConnection implements ServiceConnection {
	final ReadWriteDataActivity activity;

	ReadWriteServiceConnection(ReadWriteDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		LorriTorLog.logDebug(this.activity.logTag, "Service bound ");
		this.activity.bluetoothService = SvrAllInterfaceStub
				.asInterface(service);
		// A registration failure is only printed. resumeTransfer still runs, even though no
		// callback may be registered.
		try {
			this.activity.bluetoothService
					.registerCallback(this.activity.serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		this.activity.resumeTransfer();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		LorriTorLog.logDebug(this.activity.logTag, "Service unbound ");
		// After this the activity's listeners hold a null service until the next connect sets it
		// again.
		this.activity.bluetoothService = null;
	}
}
