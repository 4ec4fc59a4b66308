package com.lorritor.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls the screens make on a bound service.
 */
public interface SvrAllInterface extends IInterface {
	void setEnabled(boolean enabled) throws RemoteException;
}
