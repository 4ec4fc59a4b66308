package com.lorritor.pim;

import android.content.Context;

import com.lorritor.config.Constants;
import com.lorritor.log.LorriTorLog;

/**
 * The phone's own ("native") account whose contacts (kind 0) or calendar events (kind 1) the
 * readers serve. The device keeps them without an account: type "native", device "device".
 */
public class AccountHelper {

	private String accountType = Constants.DEFAULT_ACCOUNT_TYPE;
	private String deviceType = Constants.DEFAULT_ACCOUNT_NAME;

	/**
	 * Picks the account for the given kind (0 contacts, 1 calendar). Returns false when the kind
	 * is unknown.
	 */
	public boolean init(Context context, int kind) {
		if (kind != 0 && kind != 1) {
			LorriTorLog.logError("AccountHelper", "unknown account kind: " + kind);
			return false;
		}
		accountType = Constants.DEFAULT_ACCOUNT_TYPE;
		deviceType = Constants.DEFAULT_ACCOUNT_NAME;
		return true;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Account type column of raw contacts.
	 */
	public String getAccountTypeColumn() {
		return "account_type";
	}

	/**
	 * Account type column of calendar events.
	 */
	public String getAccountColumn() {
		return "account_type";
	}
}
