/*
 * Android service that hosts Bluetooth function components: onCreate calls startServices, which
 * chooses the components, and subclasses override it to run only some of them. startComponents
 * hands each chosen component this service and the shared UI handler. onDestroy stops them all and
 * then ends the whole process.
 */
package com.lorritor.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.lorritor.log.LorriTorLog;
import com.lorritor.ui.UIHandler;

import java.util.ArrayList;

public class DMIService extends Service {
	/**
	 * Static, so all service instances in the process share the callbacks, listeners and UI
	 * handler.
	 */
	static final RemoteCallbackList<RemoteServiceCallback> callbacks = new RemoteCallbackList<RemoteServiceCallback>();
	static final ArrayList<DMIMessage> listeners = new ArrayList<DMIMessage>();
	static final UIHandler uiCallback = new DMIServiceHandler();
	
	BluetoothAdapter bluetoothAdapter;
	String tag = "[DMI service]";
		
	ArrayList<FunctionModule> components = new ArrayList<FunctionModule>();
	BluetoothScanner scanComponent = new BluetoothScanner();
	PairService pairComponent = new PairService();
	DmiQueryService queryComponent = new DmiQueryService();
	BluetoothModule rwComponent = new BluetoothModule();
	
	public DMIService() {
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	private final SvrAllInterfaceStub binder = new DMIServiceBinder(this);
	
	protected void startServices() {
		LorriTorLog.logDebug(tag, " *** DMI service start ***");
		components.add(scanComponent);
		components.add(pairComponent);
		components.add(queryComponent);
		components.add(rwComponent);
		startComponents();
	}
	
	protected void stopServices() {
		LorriTorLog.logDebug(tag, " *** DMI service end ***");
		stopComponents();
	}
	
	/**
	 * Each component gets the service before start2 runs; the handler is set only after start2.
	 */
	public void startComponents() {
		for (int i = 0; i < components.size(); i ++) {
			components.get(i).setService(this);
			components.get(i).start2();
			components.get(i).setHandler(uiCallback);
		}
	}

	public void stopComponents() {
		for (int i = 0; i < components.size(); i++) {
			components.get(i).stop();
		}
	}
	
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startServices();
	}
	

	@Override
	public void onDestroy() {
		stopServices();
		super.onDestroy();
		// Ending the process after super.onDestroy also discards all static state, including the
		// registered callbacks.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	
}
