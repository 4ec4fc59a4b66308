package com.lorritor.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface receiving DMIMessage notifications.
 */
public interface RemoteServiceCallback extends IInterface {

	/**
	 * Delivers a DMIMessage to the callback.
	 */
	public void onMessage(DMIMessage msg) throws RemoteException;
}
