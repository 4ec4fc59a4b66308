// Stand-in (test side, a Robolectric shadow) for a remote Bluetooth device: one of the old phones in range.
package com.lorritor.standin;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Stands in for a remote Bluetooth device (Robolectric shadow of BluetoothDevice) that is one of
 * the OldPhones in range: its name and class, bonding with a PIN request, SDP (fetchUuidsWithSdp
 * answers with ACTION_UUID) and RFCOMM sockets whose streams lead to the phone. A service the
 * phone does not list refuses the connection.
 */
@Implements(BluetoothDevice.class)
public class StandInBluetoothDevice extends ShadowBluetoothDevice {
	static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	static final String EXTRA_REASON = "android.bluetooth.device.extra.REASON";
	static final int PAIRING_VARIANT_PIN = 0;
	static final int UNBOND_REASON_AUTH_FAILED = 1;

	@RealObject
	BluetoothDevice device;

	OldPhone phone() {
		return OldPhone.at(device.getAddress());
	}

	static BluetoothClass classOf(OldPhone phone) {
		try {
			java.lang.reflect.Constructor<BluetoothClass> c = BluetoothClass.class.getDeclaredConstructor(int.class);
			c.setAccessible(true);
			return c.newInstance(phone.deviceClass);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	@Override
	protected String getName() {
		OldPhone phone = phone();
		return phone != null ? phone.name : super.getName();
	}

	@Implementation
	@Override
	public BluetoothClass getBluetoothClass() {
		OldPhone phone = phone();
		return phone != null ? classOf(phone) : super.getBluetoothClass();
	}

	@Implementation
	@Override
	protected ParcelUuid[] getUuids() {
		OldPhone phone = phone();
		if (phone == null) {
			return super.getUuids();
		}
		ParcelUuid[] uuids = new ParcelUuid[phone.uuids.size()];
		for (int i = 0; i < uuids.length; i++) {
			uuids[i] = ParcelUuid.fromString(phone.uuids.get(i));
		}
		return uuids;
	}

	@Implementation
	@Override
	protected boolean fetchUuidsWithSdp() {
		OldPhone phone = phone();
		if (phone == null) {
			return super.fetchUuidsWithSdp();
		}
		Intent intent = new Intent(BluetoothDevice.ACTION_UUID);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		Parcelable[] uuids = getUuids();
		intent.putExtra(BluetoothDevice.EXTRA_UUID, uuids);
		StandInBluetoothAdapter.send(intent);
		return true;
	}

	/** The phone asks for a PIN; the bond is made once the app enters the phone's PIN. */
	@Implementation
	@Override
	protected boolean createBond() {
		OldPhone phone = phone();
		if (phone == null) {
			return super.createBond();
		}
		bondStateChanged(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING, 0);
		Intent request = new Intent(ACTION_PAIRING_REQUEST);
		request.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		request.putExtra(EXTRA_PAIRING_VARIANT, PAIRING_VARIANT_PIN);
		StandInBluetoothAdapter.send(request);
		return true;
	}

	@Implementation
	@Override
	protected boolean setPin(byte[] pin) {
		super.setPin(pin);
		OldPhone phone = phone();
		if (phone == null) {
			return true;
		}
		if (phone.acceptPin(pin)) {
			bondStateChanged(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED, 0);
		} else {
			bondStateChanged(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE, UNBOND_REASON_AUTH_FAILED);
		}
		return true;
	}

	private void bondStateChanged(int previous, int now, int reason) {
		setBondState(now);
		Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
		intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, now);
		if (now == BluetoothDevice.BOND_NONE) {
			intent.putExtra(EXTRA_REASON, reason);
		}
		StandInBluetoothAdapter.send(intent);
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		OldPhone phone = phone();
		if (phone == null) {
			return super.createRfcommSocketToServiceRecord(uuid);
		}
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket link = Shadow.extract(socket);
		if (phone.accepts(uuid)) {
			phone.serve(uuid, link.getOutputStreamSink(), link.getInputStreamFeeder());
		} else {
			// connect() on a closed shadow socket throws the given exception
			link.setConnectException(new IOException(phone.refusal));
			socket.close();
		}
		return socket;
	}
}
