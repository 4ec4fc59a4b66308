/*
 * Collects the service UUIDs of one Bluetooth device when the system broadcasts a UUID result for
 * it. The constructor fixes the target device. onReceive ignores other actions and other devices.
 * For a match, it merges the UUIDs carried in the broadcast with those the device object has
 * cached, then sets resolved, leaving both in package-visible fields for the caller to read.
 */
package com.lorritor.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

public class BTSDPReceiver extends BroadcastReceiver {
	final String logTag = "BTSDPReceiver";
	/**
	 * Becomes true only after a matching ACTION_UUID broadcast has been processed, and onReceive
	 * never sets it back to false.
	 */
	boolean resolved = false;
	/**
	 * Entries are uppercase UUID strings, so they can be compared with the uppercase constants in
	 * BtQuery by plain string equality.
	 */
	ArrayList uuids = new ArrayList<String>();
	BluetoothDevice device = null;

	public BTSDPReceiver(BluetoothDevice bd) {
		resolved = false;
		uuids.clear();
		device = bd;
	}

	// This method is called when the BroadcastReceiver is receiving an Intent
	@Override
	public void onReceive(Context context, Intent intent) {
		LorriTorLog.logInfo(logTag, "enter callback function onReceiver");
		// With no target device every broadcast is ignored, so resolved stays false.
		if (device == null) {
			LorriTorLog.logInfo(logTag,
					"mBTDevice is null and immediately return.");
			return;
		}

		String action = intent.getAction();
		LorriTorLog.logInfo(logTag, "receive action: " + action);
		if (action
				.equalsIgnoreCase(android.bluetooth.BluetoothDevice.ACTION_UUID)) {
			LorriTorLog.logInfo(logTag, "receive ACTION_UUID");
			BluetoothDevice device = intent.getParcelableExtra(
					android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
			if (device == null) {
				LorriTorLog.logInfo(logTag,
						"The received intent does not has EXTRA_DEVICE");
				return;
			}

			if (device.equals(this.device)) {

				LorriTorLog.logInfo(logTag,
						"The received bluetooth device equals to mBTDevice");
				// A later matching broadcast replaces the earlier list rather than adding to it.
				uuids.clear();
				Parcelable[] uuidExtra = intent.getParcelableArrayExtra(
						android.bluetooth.BluetoothDevice.EXTRA_UUID);
				if (null != uuidExtra) {
					LorriTorLog.logInfo(logTag, "get uuids from intent");
					// Entries from the broadcast are added without a duplicate check; only the
					// cached entries below are checked against the list.
					for (Parcelable uuid : uuidExtra) {
						String uuidStr = uuid.toString().toUpperCase();
						uuids.add(uuidStr);
						LorriTorLog.logInfo(logTag, "UUID:  " + uuidStr);
					}
				}

				// Reads the field rather than the broadcast's device, so the cached list is that
				// of the device object given to the constructor.
				ParcelUuid[] parcelUuids = this.device.getUuids();
				if (null != parcelUuids) {
					LorriTorLog.logInfo(logTag, "get uuids from cache");
					for (ParcelUuid uuid : parcelUuids) {
						String uuidStr = uuid.toString().toUpperCase();
						LorriTorLog.logInfo(logTag, "UUID:  " + uuidStr);
						if (-1 == uuids.indexOf(uuidStr))
							uuids.add(uuidStr);
					}
				}
				resolved = true;
			}
		}
	}
}
