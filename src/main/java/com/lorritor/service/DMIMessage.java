package com.lorritor.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service message as it travels to the screens: what, arg1, arg2, obj (a Parcelable such as
 * DMIBTDevice, DMIMsgParam or DMIPhoneModule, or null) and the data Bundle.
 */
public class DMIMessage implements Parcelable {
	public int what;
	public int arg1;
	public int arg2;
	public Object obj;
	Bundle data = new Bundle();

	public DMIMessage() {
	}

	/**
	 * The read order must mirror writeToParcel: what, arg1, arg2, obj, data.
	 */
	DMIMessage(Parcel source) {
		what = source.readInt();
		arg1 = source.readInt();
		arg2 = source.readInt();
		obj = source.readValue(DMIMessage.class.getClassLoader());
		data = source.readBundle(DMIMessage.class.getClassLoader());
	}

	public void copyFrom(Message message) {
		what = message.what;
		arg1 = message.arg1;
		arg2 = message.arg2;
		obj = message.obj;
		data = new Bundle(message.getData());
	}

	public Bundle getData() {
		if (data == null) {
			data = new Bundle();
		}
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(what);
		dest.writeInt(arg1);
		dest.writeInt(arg2);
		dest.writeValue(obj);
		dest.writeBundle(getData());
	}

	public static final Parcelable.Creator<DMIMessage> CREATOR = new DMIMessageCreator();
}
