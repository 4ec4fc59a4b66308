package com.lorritor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface receiving DMIMessage notifications.
 */
public interface IRemoteServiceCallback extends IInterface {

	/**
	 * Delivers a DMIMessage to the callback.
	 */
	public void valueChanged(DMIMessage msg) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	static abstract class Stub extends Binder implements IRemoteServiceCallback {
		/**
		 * Must be identical on both sides. writeInterfaceToken writes it and enforceInterface
		 * checks it.
		 */
		private static final java.lang.String DESCRIPTOR = "com.lorritor.service.IRemoteServiceCallback";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static IRemoteServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A callback in this process is returned directly, so calls skip parceling; otherwise
			// a Proxy wraps the remote binder.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteServiceCallback))) {
				return ((IRemoteServiceCallback) iin);
			}
			return new IRemoteServiceCallback.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		static final int TRANSACTION_valueChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_valueChanged: {
				data.enforceInterface(DESCRIPTOR);
				DMIMessage msg;
				// A leading int marks presence: 0 means the sender passed null, mirroring
				// Proxy.valueChanged.
				if ((0 != data.readInt())) {
					msg = DMIMessage.CREATOR.createFromParcel(data);
				} else {
					msg = null;
				}
				// No reply is written because the proxy sends this call one-way.
				this.valueChanged(msg);

				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteServiceCallback {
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
			public void valueChanged(DMIMessage msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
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
					mRemote.transact(Stub.TRANSACTION_valueChanged, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}
	}
}
