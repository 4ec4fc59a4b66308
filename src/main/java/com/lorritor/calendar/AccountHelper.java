package com.lorritor.calendar;

import android.content.Context;

import com.lorritor.config.Constants;
import com.lorritor.log.LorriTorLog;

/**
 * The phone's own ("native") account that contacts (kind 0) and calendar events (kind 1) are
 * written to. The device keeps them without an account, so the type is "native" and the name
 * "device"; the writers then leave the account columns empty.
 */
public class AccountHelper {

	private static final String logTag = "AccountHelper";

	private static String accountType = Constants.DEFAULT_ACCOUNT_TYPE;
	private static String accountName = Constants.DEFAULT_ACCOUNT_NAME;
	private static String displayName = null;

	/**
	 * Picks the account for the given kind (0 contacts, 1 calendar). Returns false when the kind
	 * is unknown.
	 */
	public static boolean init(Context context, int kind) {
		if (kind != 0 && kind != 1) {
			LorriTorLog.logError(logTag, "unknown account kind: " + kind);
			return false;
		}
		accountType = Constants.DEFAULT_ACCOUNT_TYPE;
		accountName = Constants.DEFAULT_ACCOUNT_NAME;
		displayName = null;
		return true;
	}

	public static String getAccountName() {
		return accountName;
	}

	public static String getAccountType() {
		return accountType;
	}

	/**
	 * Display name of the account's calendar, or null to use the account name.
	 */
	public static String getDisplayName() {
		return displayName;
	}

	/**
	 * Account type column of raw contacts and calendars.
	 */
	public static String accountTypeColumn() {
		return "account_type";
	}

	/**
	 * Account name column of raw contacts and calendars.
	 */
	public static String accountNameColumn() {
		return "account_name";
	}
}
