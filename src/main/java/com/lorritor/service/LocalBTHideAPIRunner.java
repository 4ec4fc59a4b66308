/*
 * Calls the wrapped BluetoothAdapter's isSspEnabled by name with a device address; it returns null
 * if the call did not run, otherwise the method's Boolean result.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothAdapter;

public class LocalBTHideAPIRunner extends HideAPIRunner {
	public LocalBTHideAPIRunner(BluetoothAdapter ba) {
		super(ba);
	}

	public Boolean dmi_isSspEnabled(String address){
		RetObject bReturn = new RetObject(Boolean.valueOf(false));
		Object[] arg = {address};
		boolean bAPIExeced = RunBTHideApi("isSspEnabled", bReturn, arg);
		if(!bAPIExeced){
			return null;
		} else {
			return (Boolean)bReturn.m_ret;
		}
	}
}
