/*
 * Wraps the default Bluetooth adapter for a scanning module. start2 registers a BtScanReceiver for
 * discovery, device-found, name and adapter-state broadcasts, and stop marks the scan finished and
 * unregisters it. The receiver fills the shared devices list and sets scanning and scanFinished,
 * while startScan sets scanning and starts a BluetoothDiscoveryThread. enableBluetooth and
 * disableBluetooth block their caller while polling the adapter state, so disableAsync runs the
 * latter on a BtDisableThread.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

import com.lorritor.log.LorriTorLog;

public class BluetoothScanner extends FunctionModule {
	public BluetoothScanner() {

	}

	/**
	 * Runs after the instance initializer below, so the resolver passed here is kept even though
	 * the initializer resets the field to null.
	 */
	public BluetoothScanner(ContentResolver resolver) {
		this.resolver = resolver;
	}

	String logTag = "DMI Service - Scan";
	boolean scanning = false;
	public int mode = 0;
	public ContentResolver resolver = null;
	BluetoothAdapter adapter;
	ArrayList devices;
	boolean scanFinished;
	BroadcastReceiver receiver;

	{
		resolver = null;
		adapter = BluetoothAdapter.getDefaultAdapter();
		devices = new ArrayList();
		scanFinished = false;
		receiver = new BtScanReceiver(this);
	}

	public boolean isScanning() {
		return scanning;
	}

	@Override
	public void start2() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.registerReceiver(receiver, intent);
	}

	@Override
	public void stop() {
		scanFinished = true;
		unregisterReceiver(receiver);
	}

	/**
	 * Calls enable only when the adapter is fully off; any other state, including turning on, goes
	 * straight to polling. The result is whether the last polled state is on, so a call blocks at
	 * least one second even when Bluetooth is already on, and about ten seconds when it never
	 * comes up.
	 */
	boolean enableBluetooth() {
		boolean ret = false;
		int icount = 10;
		int nStatus;
		boolean bRet;

		nStatus = adapter.getState();
		LorriTorLog.logInfo(logTag, "turn on BT; current status: " + nStatus);
		bRet = true;

		if (BluetoothAdapter.STATE_OFF == nStatus) {
			LorriTorLog.logInfo(logTag, "bluetooth state is STATE_OFF");
			bRet = adapter.enable();

			LorriTorLog.logInfo(logTag, "enable bluetooth, return " + bRet);
		}

		if (bRet) {
			// poll the adapter state once a second, at most 10 times
			do {
				try {
					Thread.sleep(1000);
				} catch (Exception ee) {
					ee.printStackTrace();
				}

				LorriTorLog.logInfo(logTag, "icount = " + icount);

				nStatus = adapter.getState();
				LorriTorLog.logInfo(logTag, "current bluetooth state is "
						+ nStatus);
				if (BluetoothAdapter.STATE_ON == nStatus) {
					LorriTorLog.logInfo(logTag, "Bluetooth is on now.");
					ret = true;
					break;
				}
				--icount;
			} while (icount > 0);

			LorriTorLog.logInfo(logTag, "current bluetooth state is " + nStatus);
			
			ret = (nStatus == BluetoothAdapter.STATE_ON);

			LorriTorLog.logInfo(logTag, "exit open_bt, return " + ret);

		} else {
			LorriTorLog.logWarn(logTag,
					"can not turn on bluetooth (aircaraft mode?)");
		}

		return ret;

	}

	/**
	 * Always returns true: ret starts true and, whenever a disable was attempted, the finally
	 * block resets it. The wait checks every half second with no iteration limit and leaves only
	 * when the state reads off, when airplane mode is on below release 17, or on an exception,
	 * which is swallowed.
	 */
	boolean disableBluetooth()
	{
		boolean ret = true;
		int nStatus;
		
		LorriTorLog.logInfo(logTag, "turn off BT; current status: " + adapter.getState() );
		nStatus = adapter.getState();
		if (BluetoothAdapter.STATE_OFF != nStatus) {
			ret = adapter.disable();
			
			try {
				while (adapter.getState() != BluetoothAdapter.STATE_OFF)
				{
					Thread.sleep(500);

					if ( Build.VERSION.SDK_INT < 17 )
					{
						if (isAirplaneModeOn()) {
							//bluetooth is always closed
							break;
						}
					}
					
					// A disable call that returned false is retried on each pass until one
					// succeeds.
					if ( !ret )
					{						
						ret = adapter.disable();
					}
				}
			}
			catch( Exception e )
			{
			}
			finally
			{						
				ret = true;
			}
		}
		
		return ret;
	}

	public void disableAsync()
	{
		new BtDisableThread(this).start();
		
	}
	
	/**
	 * Returns false only if creating or starting the thread throws; scanning is set before that
	 * and is not reset on failure.
	 */
	public boolean startScan() {
		boolean ret = true;
		scanning = true;
		try {
			new BluetoothDiscoveryThread(this).start();

		} catch (Exception ee) {
			ee.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public boolean cancelDiscovery() {

		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		return true;
	}
	
	public boolean isEnabled()
	{
		return adapter.isEnabled();
	}

	public boolean isDiscovering()
	{
		return adapter.isDiscovering();
	}
	/**
	 * Takes the resolver from the hosting service when none was given; a missing setting reads as
	 * 0, meaning off.
	 */
	boolean isAirplaneModeOn() {
		boolean isOn = true;

		// check airplane mode
		if (null == resolver) {
			resolver = service.getContentResolver();
		}

		if (Build.VERSION.SDK_INT < 17) {
			isOn = (0 != Settings.System.getInt(resolver,
					Settings.System.AIRPLANE_MODE_ON, 0));
		} else {
			isOn = Settings.Global.getInt(resolver,
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}

		return isOn;
	}
}
