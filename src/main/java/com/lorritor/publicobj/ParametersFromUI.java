/*
 * Carries the UI's handler, context, Bluetooth device and account settings into TaskParameter,
 * which reads one of the nine parser-policy slots by content type, 0 to 8.
 */
package com.lorritor.publicobj;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class ParametersFromUI {
	public Handler uiHandler;
	public Context context;
	public BluetoothDevice btDevice;
	public String[] sParserPolicy;
	public String strSPhoneInfo;
	public String strAccountType;
	public String strAccountName;

	public ParametersFromUI() {
		uiHandler = null;
		context = null;
		btDevice = null;
		sParserPolicy = new String[9];
		strSPhoneInfo = "Unknown XXX";
		strAccountType = "com.htc.android.pcsc";
		strAccountName = "pcsc";
	}
}
