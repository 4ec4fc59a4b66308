/*
 * Builds DMIPhone objects and arrays for Android parcel unmarshalling; the two untyped overrides
 * only delegate to the typed methods.
 */
package com.lorritor.service;

import android.os.Parcel;
import android.os.Parcelable;

final class DMIPhoneCreator implements Parcelable.Creator
{
	public DMIPhone createPhone(Parcel parcel){
		return new DMIPhone(parcel);
	}
	public DMIPhone[] newPhoneArray(int i){
		return new DMIPhone[i];
	}
	@Override
	public Object[] newArray(int i){
		return newPhoneArray(i);
	}
	@Override
	public Object createFromParcel(Parcel parcel){
		return createPhone(parcel);
	}
}
