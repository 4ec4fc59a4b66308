/*
 * Carries SvrAllInterface calls over Binder, with one transaction code per method. Proxy writes
 * the interface token and then the arguments in a fixed order. onTransact checks the token and
 * reads the arguments back in that same order before calling the abstract method. Each reply holds
 * a no-exception header followed by an int result, except GET_RUNNING_MODULES, which replies with
 * a list. Any change to a method's argument order or to the code table must be made on both sides
 * at once.
 */
package com.lorritor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder side of SvrAllInterface: onTransact unpacks each call for the service's binder, and Proxy
 * packs the calls of a screen in another process.
 */
public abstract class SvrAllInterfaceStub extends Binder implements SvrAllInterface {
	/**
	 * begin() writes this as the interface token, and onTransact checks it with enforceInterface,
	 * so both processes must use the same string.
	 */
	static final String DESCRIPTOR = "com.lorritor.service.SvrAllInterface";

	/**
	 * The codes run consecutively from FIRST_CALL_TRANSACTION, and the range check in onTransact
	 * depends on SET_ENABLED being the lowest and CLEAR_PHONE_TASKS the highest. A new code
	 * belongs after the last one, and the upper bound of that check must move with it.
	 */
	static final int SET_ENABLED = IBinder.FIRST_CALL_TRANSACTION;
	static final int REGISTER_CALLBACK = SET_ENABLED + 1;
	static final int UNREGISTER_CALLBACK = SET_ENABLED + 2;
	static final int RELEASE = SET_ENABLED + 3;
	static final int START_SCAN = SET_ENABLED + 4;
	static final int STOP_DISCOVERY = SET_ENABLED + 5;
	static final int IS_DISCOVERING = SET_ENABLED + 6;
	static final int IS_BLUETOOTH_ENABLED = SET_ENABLED + 7;
	static final int IS_SCANNING = SET_ENABLED + 8;
	static final int SET_DEVICE = SET_ENABLED + 9;
	static final int IS_PAIRED = SET_ENABLED + 10;
	static final int START_PAIRING = SET_ENABLED + 11;
	static final int UNPAIR = SET_ENABLED + 12;
	static final int CANCEL_PAIR = SET_ENABLED + 13;
	static final int IS_PAIRING = SET_ENABLED + 14;
	static final int SET_PHONE_INFO = SET_ENABLED + 15;
	static final int SET_PHONE_MODEL = SET_ENABLED + 16;
	static final int CONNECT = SET_ENABLED + 17;
	static final int BIND_DEVICE_PHONE = SET_ENABLED + 18;
	static final int IS_QUERY_RUNNING = SET_ENABLED + 19;
	static final int START_TRANSFER = SET_ENABLED + 20;
	static final int IS_TRANSFERRING = SET_ENABLED + 21;
	static final int SEND_COMMAND = SET_ENABLED + 22;
	static final int SET_MODE = SET_ENABLED + 23;
	static final int GET_RUNNING_MODULES = SET_ENABLED + 24;
	static final int CLEAR_PHONE_TASKS = SET_ENABLED + 25;

	public SvrAllInterfaceStub() {
		// Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
		// hand it back directly to callers in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A binder of this process is returned as it is; one of another process gets a Proxy.
	 */
	public static SvrAllInterface asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// instanceof is false for null, so a binder with no local interface falls through to the
		// Proxy.
		if (iin instanceof SvrAllInterface) {
			return (SvrAllInterface) iin;
		}
		return new Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	static <T> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
		// Reads the presence flag first: 0 yields null without touching the body, and any other
		// value lets the creator read the object that follows.
		return data.readInt() != 0 ? creator.createFromParcel(data) : null;
	}

	static void writeParcelable(Parcel data, Parcelable p) {
		// Mirror of readParcelable: a null device is sent as a single 0 int, and a non-null one as
		// 1 followed by its own fields.
		if (p != null) {
			data.writeInt(1);
			p.writeToParcel(data, 0);
		} else {
			data.writeInt(0);
		}
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// The descriptor query is answered before the token check, since it carries no interface
		// token.
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		// Codes outside this service's range are left to Binder's default handling.
		if (code < SET_ENABLED || code > CLEAR_PHONE_TASKS) {
			return super.onTransact(code, data, reply, flags);
		}
		// The token precedes the arguments, so it must be checked before any argument is read.
		data.enforceInterface(DESCRIPTOR);
		// Void calls leave this false, so their reply int is 0 and Proxy.call returns false, which
		// the void proxy methods ignore.
		boolean result = false;
		switch (code) {
		case SET_ENABLED: setEnabled(data.readInt() != 0); break;
		// A null binder from the caller becomes a null callback here.
		case REGISTER_CALLBACK: registerCallback(RemoteServiceCallbackStub.asInterface(data.readStrongBinder())); break;
		case UNREGISTER_CALLBACK: unregisterCallback(RemoteServiceCallbackStub.asInterface(data.readStrongBinder())); break;
		case RELEASE: release(); break;
		case START_SCAN: result = startScan(); break;
		case STOP_DISCOVERY: stopDiscovery(); break;
		case IS_DISCOVERING: result = isDiscovering(); break;
		case IS_BLUETOOTH_ENABLED: result = isBluetoothEnabled(); break;
		case IS_SCANNING: result = isScanning(); break;
		case SET_DEVICE: setDevice(readParcelable(data, DMIBTDevice.CREATOR)); break;
		case IS_PAIRED: result = isPaired(); break;
		case START_PAIRING: result = startPairing(); break;
		case UNPAIR: result = unpair(); break;
		case CANCEL_PAIR: result = cancelPair(); break;
		case IS_PAIRING: result = isPairing(); break;
		// The reads follow the proxy's write order: maker first, then model.
		case SET_PHONE_INFO: setPhoneInfo(data.readString(), data.readString()); break;
		case SET_PHONE_MODEL: setPhoneModel(data.readString()); break;
		case CONNECT: result = connect(readParcelable(data, DMIBTDevice.CREATOR)); break;
		case BIND_DEVICE_PHONE: bindDevicePhone(readParcelable(data, DMIBTDevice.CREATOR), readParcelable(data, DMIPhone.CREATOR)); break;
		case IS_QUERY_RUNNING: result = isQueryRunning(); break;
		case START_TRANSFER: startTransfer(readParcelable(data, DMIPhone.CREATOR)); break;
		case IS_TRANSFERRING: result = isTransferring(); break;
		case SEND_COMMAND: sendCommand(data.readInt(), data.readInt()); break;
		case SET_MODE: setMode(data.readInt()); break;
		// This case returns early because its reply holds a list instead of the int, and
		// Proxy.getRunningModules reads it without going through call.
		case GET_RUNNING_MODULES:
			reply.writeNoException();
			reply.writeList(getRunningModules());
			return true;
		// The phone comes first and the list second, matching Proxy.clearPhoneTasks.
		case CLEAR_PHONE_TASKS: clearPhoneTasks(readParcelable(data, DMIPhone.CREATOR), data.readArrayList(null)); break;
		}
		// Proxy.call reads the reply in this order: readException first, then readInt.
		reply.writeNoException();
		reply.writeInt(result ? 1 : 0);
		return true;
	}

	private static class Proxy implements SvrAllInterface {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		/**
		 * Each outgoing parcel starts with the token that onTransact enforces, and the parcel must
		 * then be handed to call or recycled.
		 */
		private Parcel begin() {
			Parcel data = Parcel.obtain();
			data.writeInterfaceToken(DESCRIPTOR);
			return data;
		}

		/** Sends the call and returns its boolean answer (false for void calls). */
		private boolean call(int code, Parcel data) throws RemoteException {
			Parcel reply = Parcel.obtain();
			try {
				// Flag 0 makes the call synchronous, so the reply is filled when transact returns,
				// and readException throws if the reply carries an exception instead of the
				// header.
				remote.transact(code, data, reply, 0);
				reply.readException();
				return reply.readInt() != 0;
			} finally {
				// Both parcels are recycled here even when transact throws, so no proxy method may
				// touch its data parcel after calling call.
				reply.recycle();
				data.recycle();
			}
		}

		@Override public void setEnabled(boolean enabled) throws RemoteException {
			Parcel data = begin();
			data.writeInt(enabled ? 1 : 0);
			call(SET_ENABLED, data);
		}

		@Override public void registerCallback(RemoteServiceCallback callback) throws RemoteException {
			Parcel data = begin();
			// A null callback is sent as a null binder instead of failing on asBinder.
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			call(REGISTER_CALLBACK, data);
		}

		@Override public void unregisterCallback(RemoteServiceCallback callback) throws RemoteException {
			Parcel data = begin();
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			call(UNREGISTER_CALLBACK, data);
		}

		@Override public void release() throws RemoteException { call(RELEASE, begin()); }
		@Override public boolean startScan() throws RemoteException { return call(START_SCAN, begin()); }
		@Override public void stopDiscovery() throws RemoteException { call(STOP_DISCOVERY, begin()); }
		@Override public boolean isDiscovering() throws RemoteException { return call(IS_DISCOVERING, begin()); }
		@Override public boolean isBluetoothEnabled() throws RemoteException { return call(IS_BLUETOOTH_ENABLED, begin()); }
		@Override public boolean isScanning() throws RemoteException { return call(IS_SCANNING, begin()); }

		@Override public void setDevice(DMIBTDevice device) throws RemoteException {
			Parcel data = begin();
			// The presence flag lets a null device cross as null; onTransact reads it back with
			// readParcelable.
			writeParcelable(data, device);
			call(SET_DEVICE, data);
		}

		@Override public boolean isPaired() throws RemoteException { return call(IS_PAIRED, begin()); }
		@Override public boolean startPairing() throws RemoteException { return call(START_PAIRING, begin()); }
		@Override public boolean unpair() throws RemoteException { return call(UNPAIR, begin()); }
		@Override public boolean cancelPair() throws RemoteException { return call(CANCEL_PAIR, begin()); }
		@Override public boolean isPairing() throws RemoteException { return call(IS_PAIRING, begin()); }

		@Override public void setPhoneInfo(String maker, String model) throws RemoteException {
			Parcel data = begin();
			data.writeString(maker);
			data.writeString(model);
			call(SET_PHONE_INFO, data);
		}

		@Override public void setPhoneModel(String model) throws RemoteException {
			Parcel data = begin();
			data.writeString(model);
			call(SET_PHONE_MODEL, data);
		}

		@Override public boolean connect(DMIBTDevice device) throws RemoteException {
			Parcel data = begin();
			writeParcelable(data, device);
			return call(CONNECT, data);
		}

		@Override public void bindDevicePhone(DMIBTDevice device, DMIPhone phone) throws RemoteException {
			Parcel data = begin();
			writeParcelable(data, device);
			// The device goes before the phone, matching the two readParcelable calls in
			// onTransact.
			writeParcelable(data, phone);
			call(BIND_DEVICE_PHONE, data);
		}

		@Override public boolean isQueryRunning() throws RemoteException { return call(IS_QUERY_RUNNING, begin()); }

		@Override public void startTransfer(DMIPhone phone) throws RemoteException {
			Parcel data = begin();
			writeParcelable(data, phone);
			call(START_TRANSFER, data);
		}

		@Override public boolean isTransferring() throws RemoteException { return call(IS_TRANSFERRING, begin()); }

		@Override public void sendCommand(int command, int taskId) throws RemoteException {
			Parcel data = begin();
			data.writeInt(command);
			data.writeInt(taskId);
			call(SEND_COMMAND, data);
		}

		@Override public void setMode(int taskId) throws RemoteException {
			Parcel data = begin();
			data.writeInt(taskId);
			call(SET_MODE, data);
		}

		@Override public List getRunningModules() throws RemoteException {
			// This method bypasses call because its reply is a list, so it does its own
			// readException and recycles both parcels itself.
			Parcel data = begin();
			Parcel reply = Parcel.obtain();
			try {
				remote.transact(GET_RUNNING_MODULES, data, reply, 0);
				reply.readException();
				return reply.readArrayList(null);
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override public void clearPhoneTasks(DMIPhone phone, List moduleIds) throws RemoteException {
			Parcel data = begin();
			writeParcelable(data, phone);
			// The list follows the phone and is read back with readArrayList.
			data.writeList(moduleIds);
			call(CLEAR_PHONE_TASKS, data);
		}
	}
}
