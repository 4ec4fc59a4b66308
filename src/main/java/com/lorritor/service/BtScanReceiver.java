/*
 * Turns adapter broadcasts into changes to the owning scanner's devices list and flags, plus
 * numbered messages sent through the owner. Discovery start clears the list, discovery finish or
 * the adapter switching off ends scanning, found devices are filtered and added once, and name
 * changes rename stored entries. Found and name-changed events hand off to each other by building
 * a new intent and calling onReceive again; because a found device is re-sent only when already
 * listed and a rename only when not listed, this recursion goes at most one level deep.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorritor.log.LorriTorLog;

class BtScanReceiver extends BroadcastReceiver {
	final BluetoothScanner owner;
	
	BtScanReceiver(BluetoothScanner owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		intent = new Intent(intent);
		BluetoothDevice btDevice;

		String action = intent.getAction();
		LorriTorLog.logDebug(owner.logTag,"coming action: " + action);

		if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
			LorriTorLog.logDebug(owner.logTag, "scan started");
			owner.devices.clear();
			owner.scanning = true;
			owner.sendMessage(102);
		} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			LorriTorLog.logDebug(owner.logTag, "scan completed");
			owner.scanning = false;
			owner.sendMessage(104);
			owner.scanFinished = true;
		} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
			// Any failure while reading or storing a found device is logged and dropped, so the
			// exception does not leave onReceive.
			try {
				LorriTorLog.logDebug(owner.logTag, "device found");
				BluetoothClass btClass;
				int majClass;
				String name;
				String address;
				btDevice = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (btDevice == null) {
					return;
				}
				btClass = btDevice.getBluetoothClass();
				if (btClass == null) {
					LorriTorLog.logWarn(owner.logTag,"BluetoothClass is null!!!!!");
					return;
				}
				majClass = btClass.getMajorDeviceClass();
				name = btDevice.getName();
				address = btDevice.getAddress();

				if (address == null)
					return;

				LorriTorLog.logInfo(owner.logTag,
						String.format(
								"device major class:%d, address: %s, name: %s",
								majClass, address, name));

				// only add computer, phone or misc devices to the list
				if (majClass != 0 && majClass != 512 && majClass != 256) {
					return;
				}

				// Nameless devices are dropped here; a later name-changed broadcast for such a
				// device is not in the list, so it re-enters below as a found device and is added
				// then.
				if (name == null || name.length() == 0) {
					return;
				}

				// add to list if it is not duplicated
				DMIBTDevice dmiDevice = new DMIBTDevice(btDevice, name,
						address);

				// Duplicate detection relies on DMIBTDevice equality; a repeat is turned into a
				// name change so that the stored entry takes the latest name.
				if (!owner.devices.contains(dmiDevice)) {
					owner.devices.add(dmiDevice);
					owner.sendMessageWithObject(
							103, dmiDevice);
				} else {
					LorriTorLog
							.logInfo(owner.logTag,
									"duplicate DEVICE ADD message -> update name (BT issue)");

					intent = new Intent();
					intent.setAction(BluetoothDevice.ACTION_NAME_CHANGED);
					intent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDevice);
					this.onReceive(context, intent);
				}
			} catch (Exception ee) {
				LorriTorLog.logError(owner.logTag,"BluetoothDevice.ACTION_FOUND Exception !!!!!!!!!!!");
			}
		} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_NAME_CHANGED)) {
			LorriTorLog.logDebug(owner.logTag, "name changed");
			btDevice = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (btDevice == null)
				return;

			if (btDevice.getName() == null || btDevice.getName().length() == 0) {
				return;
			}

			DMIBTDevice dmiDevice = new DMIBTDevice(btDevice,
					btDevice.getName(), btDevice.getAddress());
			int pos = owner.devices.indexOf(dmiDevice);

			if (-1 != pos) {
				LorriTorLog.logDebug(owner.logTag,
						"name change"
								+ ((DMIBTDevice) owner.devices.get(pos)).name
								+ " -> " + btDevice.getName());
				((DMIBTDevice) owner.devices.get(pos)).name = btDevice.getName();
				owner.sendMessageWithObject(
						105, dmiDevice);
			} else {
				// unknown device: handle it as a newly found one
				LorriTorLog
						.logInfo(owner.logTag,
								"DEVICE name change message -> add device");

				intent = new Intent();
				intent.setAction(BluetoothDevice.ACTION_FOUND);
				intent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDevice);
				this.onReceive(context, intent);
			}
		} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// Integer.MIN_VALUE is the default when an extra is absent, so a missing state matches
			// no case below.
			int pre = intent.getIntExtra(
					BluetoothAdapter.EXTRA_PREVIOUS_STATE, -2147483648);
			int now = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					-2147483648);

			LorriTorLog.logDebug(owner.logTag, "bt status changed" + pre + " - > "
					+ now);
			if (pre == BluetoothAdapter.STATE_TURNING_ON
					&& now == BluetoothAdapter.STATE_OFF) {
				LorriTorLog.logWarn(owner.logTag, "open bt failed");
			}

			switch (now) {
			case BluetoothAdapter.STATE_ON:
				LorriTorLog.logDebug(owner.logTag, "on");
				break;
			// An adapter switching off also ends scanning and sends the same 104 message as a
			// finished discovery, though scanFinished is left unchanged.
			case BluetoothAdapter.STATE_OFF:
				owner.scanning = false;
				owner.sendMessage(104);
				LorriTorLog.logDebug(owner.logTag, "off");
				break;
			default:
				break;
			}

		} else {
			LorriTorLog.logDebug(owner.logTag, "igonre action: " + action);
		}

	}
}
