package com.lorritor.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for DMIBTDevice; newArray hands back a DMIBTDevice[] so callers can cast the
 * result.
 */
final class DeviceCreator implements Parcelable.Creator
{

	public DMIBTDevice createDevice(Parcel parcel){
		return new DMIBTDevice(parcel);
	}

	public DMIBTDevice[] newDeviceArray(int i) {
		return new DMIBTDevice[i];
	}

	@Override
	public Object[] newArray(int i){
		return newDeviceArray(i);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return createDevice(parcel);
	}
}
