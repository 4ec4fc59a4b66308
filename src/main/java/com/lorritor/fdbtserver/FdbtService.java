package com.lorritor.fdbtserver;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;

import com.lorritor.log.LorriTorLog;

import java.io.IOException;
import java.util.UUID;

import javax.obex.ServerSession;

/**
 * Serves this device's data to another phone running this app. Started by the launcher: it listens
 * on RFCOMM under SERVICE_UUID, accepts one client at a time and answers its OBEX requests through
 * an ObexServerHandler, and listens again when the session ends. It stops when Bluetooth is off, or
 * when the client opens no OBEX session within the TimeoutMonitor's time.
 */
public class FdbtService extends Service {

	/* The service record the client looks for */
	public static final UUID SERVICE_UUID = UUID
			.fromString("86DA90F2-B86E-4ACB-B75E-2E46C701D621");

	public static String remoteDeviceName = null;
	public static int itemCount = 0;

	BluetoothAdapter bluetoothAdapter = null;
	BluetoothServerSocket serverSocket = null;
	BluetoothSocket clientSocket = null;
	BluetoothDevice remoteDevice = null;
	SocketAcceptThread acceptThread = null;
	ServiceHandler serviceHandler = null;
	int startId = 0;

	private ServerSession serverSession = null;
	private TimeoutMonitor timeoutMonitor = null;

	@Override
	public void onCreate() {
		super.onCreate();
		LorriTorLog.logInfo("FDBTService", "onCreate");
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		serviceHandler = new ServiceHandler(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LorriTorLog.logInfo("FDBTService", "onStartCommand, startId=" + startId);
		this.startId = startId;
		serviceHandler.sendEmptyMessage(1);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LorriTorLog.logInfo("FDBTService", "onDestroy");
		cancelTimeoutMonitor();
		super.onDestroy();
	}

	void startListener() {
		new StartListenerThread(this).start();
	}

	/**
	 * Forgets the previous client before listening for a new one.
	 */
	void prepareListener() {
		remoteDeviceName = null;
		itemCount = 0;
	}

	boolean openServerSocket() {
		try {
			serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord(
					"SampleVendorDMI", SERVICE_UUID);
		} catch (IOException e) {
			LorriTorLog.logErrorWithThrowable("FDBTService", "listen failed", e);
			serverSocket = null;
		}
		return serverSocket != null;
	}

	void closeService() {
		LorriTorLog.logInfo("FDBTService", "closeService");
		cancelTimeoutMonitor();
		new SocketCloseMonitor(this).start();
	}

	/**
	 * Closes the listening socket and/or the client's socket with its OBEX session.
	 */
	void closeSockets(boolean closeServer, boolean closeClient) throws IOException {
		if (closeClient) {
			if (serverSession != null) {
				serverSession.close();
				serverSession = null;
			}
			if (clientSocket != null) {
				clientSocket.close();
			}
		}
		if (closeServer && serverSocket != null) {
			serverSocket.close();
		}
	}

	/**
	 * A client has connected: open the OBEX session on its socket and give it the
	 * TimeoutMonitor's time to connect to it.
	 */
	void onConnectionAccepted() {
		LorriTorLog.logInfo("FDBTService", "connection accepted from " + remoteDeviceName);
		try {
			serverSession = new ServerSession(new RfcommTransport(clientSocket),
					new ObexServerHandler(serviceHandler, this));
		} catch (IOException e) {
			LorriTorLog.logErrorWithThrowable("FDBTService", "open server session failed", e);
			closeService();
			return;
		}
		timeoutMonitor = new TimeoutMonitor(this);
		timeoutMonitor.start();
	}

	void onSessionConnected() {
		cancelTimeoutMonitor();
	}

	void onServerSessionClosed() {
		cancelTimeoutMonitor();
		acceptThread = null;
		serviceHandler.sendEmptyMessage(1);
	}

	private void cancelTimeoutMonitor() {
		if (timeoutMonitor != null) {
			timeoutMonitor.cancel();
			timeoutMonitor = null;
		}
	}
}
