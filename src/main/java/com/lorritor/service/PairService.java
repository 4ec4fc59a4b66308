package com.lorritor.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lorritor.log.LorriTorLog;

import java.io.UnsupportedEncodingException;

/**
 * Pairs with the old phone: bonds with the target, answers the pairing request with the PIN,
 * passkey or confirmation, and reports 203 (key to show), 202 (bonded), 200 (failed) and 201
 * (failed for the third time). Ported from DMIBTPairModule.
 */
public class PairService extends FunctionModule {

	public static final int BOND_SUCCESS = 0;

	public static String defaultPin = "1234";

	static int failLimit = 3;

	BluetoothAdapter localAdapter = BluetoothAdapter.getDefaultAdapter();
	BluetoothDevice targetDevice = null;
	BTHideAPIRunner apiRunner = null;
	PairReceiver pairReceiver = new PairReceiver();
	String confirmKey = defaultPin;

	int failedCount = 0;
	private boolean pairing = false;

	public PairService() {
		tag = "DMI Service - Pair";
	}

	/** The target device is pairing ?
	 *
	 * @return if pairing, return true;
	 */
	public boolean isPairing() {
		return pairing;
	}

	@Override
	public void start2() {
		IntentFilter filter = new IntentFilter();
		// request that the Agent request user confirmation of the pairing request
		filter.addAction(PairReceiver.ACTION_PAIRING_REQUEST);
		// cancel a pairing or bonding request that was previously received
		filter.addAction(PairReceiver.ACTION_PAIRING_CANCEL);
		filter.addAction(PairReceiver.EXTRA_PAIRING_VARIANT);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(pairReceiver, filter);
		// restore the saved pair failure count
		failedCount = loadFailedCount();
	}

	@Override
	public void stop() {
		unregisterReceiver(pairReceiver);
	}

	private void saveFailedCount() {
		// store the pair failure count to sharedpreferences
		SharedPreferences.Editor edt = service.getSharedPreferences("PAIR_Timeount", 0).edit();
		edt.putInt("runtime", this.failedCount);
		edt.commit();
	}

	private int loadFailedCount() {
		// read the saved pair failure count.
		return service.getSharedPreferences("PAIR_Timeount", 0).getInt("runtime", 0);
	}

	/** Target the pair target device
	 *
	 * @param device
	 */
	public void setDevice(DMIBTDevice device) {
		targetDevice = device.device;
		apiRunner = new BTHideAPIRunner(targetDevice);
	}

	/** check the target device is paired
	 *
	 * @return if return true, the device is paired, other return false
	 */
	public boolean isPaired() {
		return targetDevice.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	/** Cancel the pair process.
	 *
	 * @return return true if successful, other return false.
	 */
	public boolean cancelPair() {
		return apiRunner.dmi_api_cancelBondProcess();
	}

	/** Unpair!
	 *
	 * @return return true if the bond was removed, other return false
	 */
	public boolean unpair() {
		return apiRunner.dmi_api_removeBond();
	}

	/** Pair!
	 *
	 * @return return true if the bond process was started, other return false
	 */
	public boolean startPairing() {
		pairing = true;
		if (targetDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
			handler.pause();
			LorriTorLog.logDebug(tag, "cancel pair first");
			cancelPair();
			pause(2000);
			handler.resume();
		}
		boolean bOK = apiRunner.dmi_api_createBond();

		pause(1500);

		if (localAdapter != null && targetDevice != null) {
			LocalBTHideAPIRunner ar = new LocalBTHideAPIRunner(localAdapter);
			Boolean bSSPSupport = ar.dmi_isSspEnabled(targetDevice.getAddress());
			LorriTorLog.logInfo(tag, "SSP enabled?? " + bSSPSupport);
			if (bSSPSupport != null && bSSPSupport == false) {
				DMIMsgParam param = new DMIMsgParam();
				param.label = confirmKey;
				sendMessageWithObject(203, param);
			}
		}
		return bOK;
	}

	private class PairReceiver extends BroadcastReceiver {
		public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
		public static final String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
		public static final String EXTRA_PAIRINGKEY = "android.bluetooth.device.extra.PAIRING_KEY";
		public static final String EXTRA_PASSKEY = "android.bluetooth.device.extra.PASSKEY";
		public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
		static final int PAIRING_VARIANT_PIN = 0;
		static final int PAIRING_VARIANT_PASSKEY = 1;
		static final int PAIRING_VARIANT_PASSKEY_CONFIRMATION = 2;
		static final int PAIRING_VARIANT_CONSENT = 3;
		static final int PAIRING_VARIANT_DISPLAY_PASSKEY = 4;
		static final int PAIRING_VARIANT_DISPLAY_PIN = 5;
		static final int PAIRING_VARIANT_OOB_CONSENT = 6;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LorriTorLog.logDebug(tag, "coming action: " + intent.toString());
			LorriTorLog.logDebug(tag, "coming action: " + intent.getExtras().keySet().toString());
			if (apiRunner == null)
				return;

			if (action.equals(ACTION_PAIRING_REQUEST)) {
				if (!isTargetDevice(intent)) {
					LorriTorLog.logWarn(tag, "pairing request from a device other than the target, ignored");
					return;
				}
				int mType = intent.getIntExtra(EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
				switch (mType) {
				case PAIRING_VARIANT_PIN:
				case PAIRING_VARIANT_PASSKEY:
					confirmKey = "1234";
					break;
				case PAIRING_VARIANT_PASSKEY_CONFIRMATION:
					int passkey = intent.getIntExtra(EXTRA_PASSKEY, Integer.MIN_VALUE);
					if (passkey != Integer.MIN_VALUE) {
						confirmKey = String.format("%06d", passkey);
						LorriTorLog.logInfo(tag, "get confirm key: " + confirmKey);
					} else {
						passkey = intent.getIntExtra(EXTRA_PAIRINGKEY, Integer.MIN_VALUE);
						if (passkey != Integer.MIN_VALUE) {
							confirmKey = String.format("%06d", passkey);
							LorriTorLog.logInfo(tag, "get confirm key: " + confirmKey);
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
						LorriTorLog.logError(tag, "Invalid Confirmation Passkey or PIN received, not showing any dialog");
						return;
					}
					if (mType == PAIRING_VARIANT_DISPLAY_PASSKEY) {
						confirmKey = String.format("%06d", pairingKey);
					} else {
						confirmKey = String.format("%04d", pairingKey);
					}
					break;
				default:
					LorriTorLog.logError(tag, "Incorrect pairing type received, nothing done!");
					break;
				}
				byte[] pinBytes = "1234".getBytes();
				if (mType == PAIRING_VARIANT_PASSKEY) {
					int passkey = Integer.parseInt(confirmKey);
					apiRunner.dmi_api_setPasskey(passkey);
				} else if (mType == PAIRING_VARIANT_PASSKEY_CONFIRMATION || mType == 3) {
					apiRunner.dmi_api_setPairingConfirmation(true);
				} else if (mType == PAIRING_VARIANT_OOB_CONSENT) {
					apiRunner.dmi_api_setRemoteOutOfBandData();
				} else {
					try {
						pinBytes = confirmKey.getBytes("UTF8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					apiRunner.dmi_api_setPin(pinBytes);
				}
				DMIMsgParam param = new DMIMsgParam();
				param.label = confirmKey;
				sendMessageWithObject(203, param);
			} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				int prebondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
				LorriTorLog.logWarn(tag, "onBoundStateChange" + prebondState + " - > " + bondState);
				if (bondState == BluetoothDevice.BOND_NONE) {
					int failreason = intent.getIntExtra("android.bluetooth.device.extra.REASON", Integer.MIN_VALUE);
					LorriTorLog.logWarn(tag, "pair fail:" + failreason);
					if (failreason != BOND_SUCCESS) {
						failedCount++;

						if (failedCount >= failLimit) {
							// too many failures: report the timeout and reset the counter
							sendMessage(201);
							failedCount = 0;
						} else {
							sendDelayedMessage(200, 500);
						}

						saveFailedCount();
					}

				} else if (bondState == BluetoothDevice.BOND_BONDED) {
					LorriTorLog.logDebug(tag, "pair successful");
					removeMessages(200);
					pause(5000);
					sendMessage(202);
				}
			} else if (action.equals(ACTION_PAIRING_CANCEL)) {
				LorriTorLog.logWarn(tag, "pairing cancel");
			} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				// nothing to do on ACL disconnect
			}
		}

		private boolean isTargetDevice(Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			return device != null && targetDevice != null
					&& targetDevice.getAddress().equalsIgnoreCase(device.getAddress());
		}
	}
}
