package com.lorritor.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for DMIPhoneModule; newArray hands back a DMIPhoneModule[] so callers can cast the
 * result.
 */
final class ModuleCreator implements Parcelable.Creator
{

	public DMIPhone.DMIPhoneModule createModule(Parcel parcel){
		return new DMIPhone.DMIPhoneModule(parcel);
	}

	public DMIPhone.DMIPhoneModule[] newModuleArray(int i) {
		return new DMIPhone.DMIPhoneModule[i];
	}

	@Override
	public Object[] newArray(int i){
		return newModuleArray(i);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return createModule(parcel);
	}
}
