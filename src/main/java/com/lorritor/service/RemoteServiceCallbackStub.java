package com.lorritor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Local-side IPC implementation stub class.
 */
public abstract class RemoteServiceCallbackStub extends Binder implements RemoteServiceCallback {
	/**
	 * Must be identical on both sides. writeInterfaceToken writes it and enforceInterface
	 * checks it.
	 */
	private static final java.lang.String DESCRIPTOR = "com.lorritor.service.RemoteServiceCallback";

	/**
	 * Construct the stub at attach it to the interface.
	 */
	public RemoteServiceCallbackStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an RemoteServiceCallback interface,
	 * generating a proxy if needed.
	 */
	public static RemoteServiceCallback asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// A callback in this process is returned directly, so calls skip parceling; otherwise
		// a Proxy wraps the remote binder.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof RemoteServiceCallback))) {
			return ((RemoteServiceCallback) iin);
		}
		return new RemoteServiceCallbackStub.Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_onMessage: {
			data.enforceInterface(DESCRIPTOR);
			DMIMessage msg;
			// A leading int marks presence: 0 means the sender passed null, mirroring
			// Proxy.onMessage.
			if ((0 != data.readInt())) {
				msg = DMIMessage.CREATOR.createFromParcel(data);
			} else {
				msg = null;
			}
			// No reply is written because the proxy sends this call one-way.
			this.onMessage(msg);

			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}

	private static class Proxy implements RemoteServiceCallback {
		private IBinder mRemote;

		Proxy(IBinder remote) {
			mRemote = remote;
		}

		@Override
		public IBinder asBinder() {
			return mRemote;
		}

		public java.lang.String getInterfaceDescriptor() {
			return DESCRIPTOR;
		}

		@Override
		public void onMessage(DMIMessage msg) throws RemoteException {
			Parcel _data = Parcel.obtain();
			try {
				_data.writeInterfaceToken(RemoteServiceCallbackStub.DESCRIPTOR);
				if ((msg != null)) {
					// The presence flag must come before the message body, since onTransact
					// reads it first.
					_data.writeInt(1);
					msg.writeToParcel(_data, 0);
				} else {
					_data.writeInt(0);
				}
				// FLAG_ONEWAY returns without waiting, so no reply parcel is passed and
				// failures in the callee are not reported here.
				mRemote.transact(RemoteServiceCallbackStub.TRANSACTION_onMessage, _data,
						null, IBinder.FLAG_ONEWAY);
			} finally {
				_data.recycle();
			}
		}

	}
}
