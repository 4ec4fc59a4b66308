/*
 * Builds DMIMsgParam objects and arrays for Android parcel unmarshalling; the two untyped
 * overrides only delegate to the typed methods.
 */
package com.lorritor.service;

import android.os.Parcel;
import android.os.Parcelable;

final class DMIMsgParamCreator implements Parcelable.Creator
{

	public DMIMsgParam createMsgParam(Parcel parcel){
		return new DMIMsgParam(parcel);
	}

	public DMIMsgParam[] newMsgParamArray(int i) {
		return new DMIMsgParam[i];
	}

	@Override
	public Object[] newArray(int i){
		return newMsgParamArray(i);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return createMsgParam(parcel);
	}
}
