/*
 * Lists the remote operations of the service, grouped under scan, pair, query and read/write
 * markers. Every method declares RemoteException, because SvrAllInterfaceStub.Proxy may carry the
 * call to another process, and a failed transaction surfaces as that exception.
 */
package com.lorritor.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The calls the screens make on a bound service.
 */
public interface SvrAllInterface extends IInterface {
	void setEnabled(boolean enabled) throws RemoteException;

	/**
	 * On the service side the callback arrives as a binder that
	 * RemoteServiceCallbackStub.asInterface wraps, so a null callback arrives as null.
	 */
	void registerCallback(RemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(RemoteServiceCallback callback) throws RemoteException;

	/** Drops every callback and stops the service. */
	void release() throws RemoteException;

	// scan
	boolean startScan() throws RemoteException;

	void stopDiscovery() throws RemoteException;

	boolean isDiscovering() throws RemoteException;

	boolean isBluetoothEnabled() throws RemoteException;

	boolean isScanning() throws RemoteException;

	// pair
	void setDevice(DMIBTDevice device) throws RemoteException;

	boolean isPaired() throws RemoteException;

	boolean startPairing() throws RemoteException;

	boolean unpair() throws RemoteException;

	boolean cancelPair() throws RemoteException;

	boolean isPairing() throws RemoteException;

	// query
	void setPhoneInfo(String maker, String model) throws RemoteException;

	void setPhoneModel(String model) throws RemoteException;

	boolean connect(DMIBTDevice device) throws RemoteException;

	void bindDevicePhone(DMIBTDevice device, DMIPhone phone) throws RemoteException;

	boolean isQueryRunning() throws RemoteException;

	// read and write
	void startTransfer(DMIPhone phone) throws RemoteException;

	boolean isTransferring() throws RemoteException;

	void sendCommand(int command, int taskId) throws RemoteException;

	void setMode(int taskId) throws RemoteException;

	/**
	 * Raw List: across processes it is rebuilt by Parcel.readArrayList from what writeList wrote.
	 */
	List getRunningModules() throws RemoteException;

	void clearPhoneTasks(DMIPhone phone, List moduleIds) throws RemoteException;
}
