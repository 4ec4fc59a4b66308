package com.lorritor.service;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable remote Bluetooth device.
 */
public class DMIBTDevice implements Parcelable {
	public BluetoothDevice device;
	public String address;
	public String name;
	
	/**
	 * Constructor
	 * @param device Bluetooth device
	 * @param name Name of the Bluetooth device
	 * @param address Bluetooth MAC address
	 */
	public DMIBTDevice(BluetoothDevice device, String name, String address) {
		this.device = device;
		this.name = name;
		this.address = address;
	}
	
	/**
	 * Constructor for Parcelable
	 */
	DMIBTDevice(Parcel source) {
		// The read order must mirror writeToParcel: name, address, device.
		this.name = source.readString();
		this.address = source.readString();
		this.device = source.readParcelable(null);
	}
	
	@Override
	public int describeContents() {
			return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two devices are equal when their addresses match ignoring case; name and device are not
		// compared.
		DMIBTDevice device2 = (DMIBTDevice)o;
			return (device2.address.equalsIgnoreCase(this.address));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeParcelable(device, flags);
	}
	
	public static final Parcelable.Creator<DMIBTDevice> CREATOR = new DeviceCreator();
}
