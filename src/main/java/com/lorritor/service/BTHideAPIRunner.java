/*
 * Offers one method per Bluetooth device operation. Each method passes an operation name, an
 * argument array and a RetObject to the inherited RunBTHideApi, then reads the result back from
 * m_ret. The device given to the constructor is handed to HideAPIRunner, and every method acts
 * through it. The class holds no state of its own.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

public class BTHideAPIRunner extends HideAPIRunner {

	public BTHideAPIRunner(BluetoothDevice BT) {
		super(BT);
	}

	public boolean dmi_api_setPin(byte[] btPinBytes) {
		boolean bResult = false;

		Object[] arg = { btPinBytes };

		// m_ret starts as Boolean false, so if the call leaves it untouched the method returns
		// false. The cast below unboxes it, which throws NullPointerException if m_ret was set to
		// null.
		RetObject bReturn = new RetObject(Boolean.valueOf(false));

		RunBTHideApi("setPin", bReturn, arg);

		bResult = (Boolean) (bReturn.m_ret);

		return bResult;
	}

	public boolean dmi_api_setPasskey(int nPinInt) {
		boolean bResult = false;

		// The int is autoboxed to Integer inside the Object array, as the boolean is boxed to
		// Boolean in setPairingConfirmation.
		Object[] arg = { nPinInt };

		RetObject bReturn = new RetObject(Boolean.valueOf(false));

		RunBTHideApi("setPasskey", bReturn, arg);

		bResult = (Boolean) (bReturn.m_ret);

		return bResult;
	}

	public boolean dmi_api_setPairingConfirmation(boolean bConfirm) {
		boolean bResult = false;

		Object[] arg = { bConfirm };

		RetObject bReturn = new RetObject(Boolean.valueOf(false));

		RunBTHideApi("setPairingConfirmation", bReturn, arg);

		bResult = (Boolean) (bReturn.m_ret);

		return bResult;
	}

	public boolean dmi_api_setRemoteOutOfBandData() {
		boolean bResult = false;

		// An empty array is passed, so only the operation name goes to RunBTHideApi with no
		// arguments.
		Object[] arg = {};

		RetObject bReturn = new RetObject(Boolean.valueOf(false));

		RunBTHideApi("setRemoteOutOfBandData", bReturn, arg);

		bResult = (Boolean) (bReturn.m_ret);

		return bResult;
	}

	public boolean dmi_api_cancelBondProcess() {
		boolean bResult = false;

		RetObject bReturn = new RetObject(Boolean.valueOf(false));

		Object[] arg = {};

		RunBTHideApi("cancelBondProcess", bReturn, arg);

		bResult = (Boolean) (bReturn.m_ret);

		return bResult;
	}

	public boolean dmi_api_removeBond() {
		boolean bResult = false;

		RetObject bReturn = new RetObject(Boolean.valueOf(false));

		Object[] arg = {};

		RunBTHideApi("removeBond", bReturn, arg);

		bResult = (Boolean) (bReturn.m_ret);

		return bResult;
	}

	public boolean dmi_api_createBond() {
		boolean bResult = false;

		RetObject bReturn = new RetObject(Boolean.valueOf(false));

		Object[] arg = {};

		RunBTHideApi("createBond", bReturn, arg);

		bResult = (Boolean) (bReturn.m_ret);

		return bResult;
	}

	public boolean dmi_api_fetchUuidsWithSdp() {
		boolean bResult = false;

		RetObject bReturn = new RetObject(Boolean.valueOf(false));

		Object[] arg = {};

		RunBTHideApi("fetchUuidsWithSdp", bReturn, arg);

		bResult = (Boolean) (bReturn.m_ret);

		return bResult;
	}

	public ParcelUuid[] dmi_api_getUuids() {

		// No default result is set here, so the method returns whatever m_ret holds after the
		// call, which may be null. A value of any other type throws ClassCastException at the
		// cast.
		RetObject bReturn = new RetObject();

		Object[] arg = {};

		RunBTHideApi("getUuids", bReturn, arg);

		ParcelUuid[] rArray = ((ParcelUuid[]) (bReturn.m_ret));

		return rArray;
	}
}
