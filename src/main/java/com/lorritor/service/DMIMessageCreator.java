/*
 * Builds DMIMessage objects and arrays for Android parcel unmarshalling; the two untyped overrides
 * only delegate to the typed methods.
 */
package com.lorritor.service;

import android.os.Parcel;
import android.os.Parcelable;

final class DMIMessageCreator implements Parcelable.Creator
{

	public DMIMessage createMessage(Parcel parcel){
		return new DMIMessage(parcel);
	}

	public DMIMessage[] newMessageArray(int i){
		return new DMIMessage[i];
	}

	@Override
	public Object[] newArray(int i){
		return newMessageArray(i);
	}

	@Override
	public Object createFromParcel(Parcel parcel){
		return createMessage(parcel);
	}
}
