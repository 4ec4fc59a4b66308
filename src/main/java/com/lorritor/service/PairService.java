/*
 * Pairs this device with one chosen Bluetooth device and reports progress to the screens as
 * messages 200 to 203. dmi_bt_pair_target has to run first: it sets m_targetDevice and
 * m_apiRunner, which the pair, cancel, unpair and bond-check calls and the receiver all use.
 * start2 registers the receiver and restores the saved failure count, and stop unregisters it. The
 * receiver answers the target's pairing requests with a key, a confirmation or a PIN, keeps
 * is_Pairing in step with bond-state broadcasts, and counts failed bonds in shared preferences so
 * the count outlives the module.
 */
package com.lorritor.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lorritor.config.Logger;

import java.io.UnsupportedEncodingException;

public class PairService extends FunctionModule {

	/**
	 * Bond-failure reason that is not counted; the receiver counts only reasons other than this
	 * and the missing-extra default.
	 */
	public static final int   BOND_SUCCESS = 0;

	/**
	 * Starting value of m_confirmKey, so it is the PIN shown for a device without SSP until a
	 * pairing request sets another key.
	 */
	public static String defaultPin = "1234";
	
	public static final int   DMI_BT_PAIR_FAIL_ACTION = 200;
	public static final int   DMI_BT_PAIR_FAIL_TIMEOUT_ACTION = 201;
	public static final int   DMI_BT_PAIR_OK_ACTION = 202;
	public static final int   DMI_BT_PAIR_PIN_ACTION = 203;
	
	/**
	 * Once this many failed bonds (3) have been counted, the timeout message is sent instead of
	 * the plain failure and the count restarts at 0.
	 */
	static int PAIR_FAIL_TIMEOUT_LIMIT = 3;
	
	String TAG = "DMI Service - Pair";
	
	BluetoothAdapter    m_localBT = BluetoothAdapter.getDefaultAdapter();
	BluetoothDevice     m_targetDevice = null;
	BTHideAPIRunner     m_apiRunner = null;
	BluetoothBroadcastReceiver m_pairRec = new BluetoothBroadcastReceiver();	
	/**
	 * Last key answered to or shown for a pairing request; it is sent to the screens as the label
	 * of DMI_BT_PAIR_PIN_ACTION.
	 */
	String m_confirmKey = defaultPin;
	
	/**
	 * Saved by saveparam after each counted failure and restored in start2.
	 */
	int m_failedCount = 0;
	/** The target device is pairing ?
	 * 
	 * @return if pairing, return true;
	 */
	public boolean dmi_bt_is_pairing() 
	{
		return is_Pairing;
	}
	
	/**
	 * Set when dmi_bt_pair starts a bond, cleared if createBond fails, and afterwards true only
	 * while the target's bond state is BOND_BONDING.
	 */
	private boolean is_Pairing = false;
	@Override
	public void start2() {

		IntentFilter filter = new IntentFilter();

//		request that the Agent request user confirmation of the pairing
//		request.  This call will block until a successful reply is received or the
//		request times out.  Pairing requests are immediately cancelled on failure
//		or when a timeout occurs, so there is no requirement to call
//		CancelPairingUserInput on receiving this notification.
		filter.addAction(BluetoothBroadcastReceiver.ACTION_PAIRING_REQUEST);

//		cancel a pairing or bonding request an existing {@link #ACTION_PAIRING_REQUEST} that was previously received
		filter.addAction(BluetoothBroadcastReceiver.ACTION_PAIRING_CANCEL);
		filter.addAction(BluetoothBroadcastReceiver.EXTRA_PAIRING_VARIANT);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// These broadcasts cover every remote device; the receiver filters them down to the
		// target.
		registerReceiver(m_pairRec, filter);
		//restore the saved pair failure count
		m_failedCount = getSaveParam();
	}

	@Override
	public void stop() {
		
		unregisterReceiver(m_pairRec);
	}
	
	/**
	 * commit writes synchronously, so the stored count is current before the method returns.
	 */
	private void saveparam(){
		//store the pair failure count to sharedpreferences   
        SharedPreferences user = service.getSharedPreferences("PAIR_Timeount", 0);    
        SharedPreferences.Editor edt = user.edit();    
        edt.putInt("runtime", this.m_failedCount);    
        edt.commit();    

	}
	/**
	 * Gives 0 when no count has been saved yet.
	 */
	private int getSaveParam() {
		// read the saved pair failure count.
		SharedPreferences sp = service.getSharedPreferences("PAIR_Timeount", 0);
		return sp.getInt("runtime", 0);
	}

	
	/** Target the pair target device
	 * 
	 * @param device
	 */
	public void dmi_bt_pair_target(DMIBTDevice device) {

		// Replaces both the target and its runner; the receiver ignores all broadcasts until this
		// has run once.
		m_targetDevice = device.device;
		m_apiRunner = new BTHideAPIRunner(m_targetDevice);
	}
	
	/** check the target device is paired 
	 * 
	 * @return if return true, the device is paired, other return false
	 */
	public boolean dmi_bt_is_paired()
	{
		// Reads the live bond state, so it is false while bonding is still in progress.
		return m_targetDevice.getBondState() == BluetoothDevice.BOND_BONDED;
	}
	
	/** Cancel the pair process.
	 * 
	 * @return return true if successful, other return false.
	 */
    public boolean dmi_bt_cancel_pair()
    {
    	return m_apiRunner.dmi_api_cancelBondProcess();
    }
    
    /** Unpair!
     * 
     * @return return true if the bond was removed, other return false
     */
    public boolean dmi_bt_unpair()
    {
    	return m_apiRunner.dmi_api_removeBond();
    }
	/** Pair!
	 * 
	 * @return return true if the bond process was started, other return false
	 */
    public boolean dmi_bt_pair()
    {
    	is_Pairing = true;
    	// A bond already in progress is cancelled first, with the handler paused around the cancel
    	// and its 2-second wait.
    	if(m_targetDevice.getBondState() == BluetoothDevice.BOND_BONDING)
    	{
    		handler.pause();
    		Logger.pld(TAG, "cancel pair first");
    		dmi_bt_cancel_pair();
    		pause(2000);
    		handler.resume();
    	}
    	boolean bOK = m_apiRunner.dmi_api_createBond();
    	// A failed createBond clears is_Pairing, but the SSP check below still runs and the false
    	// result is returned after it.
    	if(!bOK)
    		is_Pairing = false;
    	
    	pause(1500);
    	
        if(m_localBT != null && m_targetDevice != null)
        {
            LocalBTHideAPIRunner ar = new LocalBTHideAPIRunner(m_localBT);
            Boolean bSSPSupport = ar.dmi_isSspEnabled(m_targetDevice.getAddress());
            Logger.pli(TAG, "SSP enabled?? " + bSSPSupport);
            // Only an explicit false sends the PIN message; a null answer (SSP state unknown)
            // sends nothing.
            if(bSSPSupport != null && bSSPSupport == false)
            {
            	DMIMsgParam temp = new DMIMsgParam();
            	temp.label = m_confirmKey;
            	sendMessageWithObject(DMI_BT_PAIR_PIN_ACTION, temp);
            }
        }
        return bOK;
    }
    
	private class BluetoothBroadcastReceiver extends BroadcastReceiver
	{
		public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
		public static final String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
		public static final String EXTRA_PAIRINGKEY = "android.bluetooth.device.extra.PAIRING_KEY";
		public static final String EXTRA_PASSKEY   = "android.bluetooth.device.extra.PASSKEY";
		public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
		static final int PAIRING_VARIANT_PIN = 0;
		static final int PAIRING_VARIANT_PASSKEY = 1;
        static final int PAIRING_VARIANT_PASSKEY_CONFIRMATION = 2;
        static final int PAIRING_VARIANT_CONSENT = 3;
        static final int PAIRING_VARIANT_DISPLAY_PASSKEY = 4;
        static final int PAIRING_VARIANT_DISPLAY_PIN = 5;
        static final int PAIRING_VARIANT_OOB_CONSENT = 6;
        
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Logger.pld(TAG, "coming action: " + intent.toString());
			Logger.pld(TAG, "coming action: " + intent.getExtras().keySet().toString());
			// Every broadcast is dropped until dmi_bt_pair_target has created the runner.
			if(m_apiRunner == null)
				return ;
			
			if (action.equals(ACTION_PAIRING_REQUEST))
			{
				if (!isTargetDevice(intent))
				{
					Logger.plw(TAG, "pairing request from a device other than the target, ignored");
					return;
				}
				// A missing variant gives Integer.MIN_VALUE, which falls to default and then to
				// the PIN branch below, answering with the previous key.
				int mType = intent.getIntExtra(EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
				switch(mType)
				{
					case PAIRING_VARIANT_PIN:
					case PAIRING_VARIANT_PASSKEY:
						// PIN and passkey requests both answer with the fixed key 1234; for a
						// passkey it is parsed below to the number 1234.
						m_confirmKey = "1234";
						break;
					case PAIRING_VARIANT_PASSKEY_CONFIRMATION:
						int passkey = intent.getIntExtra(EXTRA_PASSKEY, Integer.MIN_VALUE);
						if(passkey != Integer.MIN_VALUE)
						{
							// %06d pads to six digits, e.g. passkey 4071 becomes "004071". If
							// neither extra is present, the previous key is kept.
							m_confirmKey = String.format("%06d",passkey);
							Logger.pli(TAG, "get confirm key: " + m_confirmKey);
						}
						else
						{
							passkey = intent.getIntExtra(EXTRA_PAIRINGKEY, Integer.MIN_VALUE);
							if(passkey != Integer.MIN_VALUE)
							{
								m_confirmKey = String.format("%06d",passkey);
								Logger.pli(TAG, "get confirm key: " + m_confirmKey);
							}
						}
						break;
					case PAIRING_VARIANT_CONSENT:
					case PAIRING_VARIANT_OOB_CONSENT:
						break;
					case PAIRING_VARIANT_DISPLAY_PASSKEY:
					case PAIRING_VARIANT_DISPLAY_PIN:
						int pairingKey = intent.getIntExtra(EXTRA_PAIRINGKEY, Integer.MIN_VALUE);
						if (pairingKey == Integer.MIN_VALUE) {
							Logger.ple(TAG, "Invalid Confirmation Passkey or PIN received, not showing any dialog");
							return;
						}
						if (mType == PAIRING_VARIANT_DISPLAY_PASSKEY) {
							m_confirmKey = String.format("%06d",pairingKey);
						}
						else {
							// A PIN is padded to four digits, e.g. 56 becomes "0056".
							m_confirmKey = String.format("%04d",pairingKey);
						}
						break;
					default:
						Logger.ple(TAG, "Incorrect pairing type received, nothing done!");
						break;
				}
				byte[] pinBytes = "1234".getBytes();
				if(mType == PAIRING_VARIANT_PASSKEY)
				{
					int passkey = Integer.parseInt(m_confirmKey);
					m_apiRunner.dmi_api_setPasskey(passkey);
				}
				else if(mType == PAIRING_VARIANT_PASSKEY_CONFIRMATION  || mType==3)
				{
					// Passkey confirmation and consent (variant 3) are both accepted without
					// asking.
					m_apiRunner.dmi_api_setPairingConfirmation(true);
				}
				else if(mType == PAIRING_VARIANT_OOB_CONSENT){
					m_apiRunner.dmi_api_setRemoteOutOfBandData();
				}
				
				else{
					// Every remaining variant, including the display ones and unknown ones, is
					// answered by sending m_confirmKey's UTF-8 bytes as a PIN.
					try {
						pinBytes =  m_confirmKey.getBytes("UTF8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					m_apiRunner.dmi_api_setPin(pinBytes);
				}
				DMIMsgParam temp = new DMIMsgParam();
				temp.label = m_confirmKey;
				// Every request from the target that gets this far reports its key. Only the
				// display variants with no key return earlier.
				sendMessageWithObject(DMI_BT_PAIR_PIN_ACTION, temp);
			}
			else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
			{
				if (!isTargetDevice(intent))
					return;
				int prebondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
				Logger.plw(TAG, "onBoundStateChange" + prebondState + " - > " + bondState);
				// Any new state other than bonding clears the flag.
				is_Pairing = bondState == BluetoothDevice.BOND_BONDING;
				if(bondState==BluetoothDevice.BOND_NONE)
				{
					int failreason = intent.getIntExtra("android.bluetooth.device.extra.REASON", Integer.MIN_VALUE);
					Logger.plw(TAG, "pair fail:" + failreason);
					// A missing reason (MIN_VALUE) or BOND_SUCCESS leaves the count alone and
					// sends nothing.
					if(failreason != BOND_SUCCESS && failreason != Integer.MIN_VALUE)
					{
						m_failedCount++;
						 
						// With the limit at 3, the first and second counted failures send
						// DMI_BT_PAIR_FAIL_ACTION after 500 ms. The third sends the timeout
						// message at once and resets the count to 0, and that 0 is what gets
						// saved.
						if(m_failedCount >= PAIR_FAIL_TIMEOUT_LIMIT)
						{
						   //too many failures: report the timeout and reset the counter
							sendMessage(DMI_BT_PAIR_FAIL_TIMEOUT_ACTION);
							m_failedCount = 0;
						}
						else{
						     sendDelayedMessage(DMI_BT_PAIR_FAIL_ACTION, 500);
						}
	                    
	                    saveparam();
					}
					
				}
				else if(bondState==BluetoothDevice.BOND_BONDED)
				{
					Logger.pld(TAG, "pair successful");
					// A failure message still inside its 500 ms delay is dropped, so a bond that
					// succeeds right after a failure reports only success. The OK message follows
					// after a 5-second pause.
					removeMessages(DMI_BT_PAIR_FAIL_ACTION);
					pause(5000);
					sendMessage(DMI_BT_PAIR_OK_ACTION);
				}
			}
			else if(action.equals(ACTION_PAIRING_CANCEL))
			{
				Logger.plw(TAG, "pairing cancel");
			}
			else if(action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_DISCONNECTED))
			{
				// nothing to do on ACL disconnect
			}
		}

		private boolean isTargetDevice(Intent intent)
		{
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Addresses are compared ignoring case; a broadcast with no device extra never
			// matches.
			return device != null && m_targetDevice != null
					&& m_targetDevice.getAddress().equalsIgnoreCase(device.getAddress());
		}
	}

}
