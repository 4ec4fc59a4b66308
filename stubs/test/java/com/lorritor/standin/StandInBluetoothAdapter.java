// Stand-in (test side, a Robolectric shadow) for this device's Bluetooth radio.
package com.lorritor.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stands in for this device's Bluetooth radio (Robolectric shadow of BluetoothAdapter): discovery
 * reports each OldPhone in range as Android does (DISCOVERY_STARTED, one FOUND per phone,
 * DISCOVERY_FINISHED), and enable() fails while the radio is blocked.
 */
@Implements(BluetoothAdapter.class)
public class StandInBluetoothAdapter extends ShadowBluetoothAdapter {
	/** When set, the radio cannot be turned on. */
	public static volatile boolean radioBlocked = false;

	@Implementation
	@Override
	protected boolean enable() {
		if (radioBlocked) {
			return false;
		}
		return super.enable();
	}

	@Implementation
	@Override
	protected boolean startDiscovery() {
		super.startDiscovery();
		Thread t = new Thread("discovery") {
			@Override
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
				for (OldPhone phone : OldPhone.all()) {
					BluetoothDevice device = adapter.getRemoteDevice(phone.address);
					Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
					found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
					found.putExtra(BluetoothDevice.EXTRA_NAME, phone.name);
					found.putExtra(BluetoothDevice.EXTRA_CLASS, StandInBluetoothDevice.classOf(phone));
					found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50);
					send(found);
				}
				StandInBluetoothAdapter.super.cancelDiscovery();
				send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			}
		};
		t.setDaemon(true);
		t.start();
		return true;
	}

	static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}
}
