/*
 * Callback contract for Bluetooth discovery: devices found, remote names updated, and a scan
 * starting and completing.
 */
package com.lorritor.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothListener {
	public void deviceFound(BluetoothDevice dev);

	public void RemoteNameUpdated(BluetoothDevice dev);

	public void scanStarted();

	public void scanCompleted();
}
