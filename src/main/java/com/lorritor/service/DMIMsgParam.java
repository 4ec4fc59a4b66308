package com.lorritor.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.service.DMIPhone.DMIPhoneModule;

import java.util.ArrayList;

/**
 * Parcelable parameters of a DMI message.
 *
 */
public class DMIMsgParam implements Parcelable {
	public int code = 0;
	public String label = "";
	/**
	 * Both lists exist before readFromParcel runs, because field initializers run before the
	 * constructor body.
	 */
	public ArrayList<String> names = new ArrayList<String>();
	public ArrayList<DMIPhoneModule> modules = new ArrayList<DMIPhoneModule>();
	
	/**
	 * The read order must mirror writeToParcel: code, label, names, modules.
	 */
	private void readFromParcel(Parcel source) {
		code = source.readInt();
		label = source.readString();
		source.readStringList(names);
		source.readTypedList(modules, DMIPhoneModule.CREATOR);
	}

	/**
	 * Constructor to use when re-constructing object from a parcel
	 * 
	 * @param in
	 *            a parcel from which to read this object
	 */
	public DMIMsgParam(Parcel in) {
		readFromParcel(in);
	}
	
	public DMIMsgParam() {
		// empty
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(label);
		dest.writeStringList(names);
		dest.writeTypedList(modules);
	}
	
	public static final Parcelable.Creator<DMIMsgParam> CREATOR = new DMIMsgParamCreator();

}
