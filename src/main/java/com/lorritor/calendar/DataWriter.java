package com.lorritor.calendar;

import android.content.Context;

import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIPhone;

/**
 * Writes records of one data type into this device through the type's handler: 0 contacts,
 * 1 calendar, 2 SMS, 3 bookmarks, 4 photos, 6 tasks, 7 settings, 8 alarms.
 */
public class DataWriter {

	private static final String logTag = "DataWriter";

	private Context context = null;
	private int type = -1;
	private BaseTask handler = null;

	public DataWriter(Context context, int type) {
		this.context = context;
		this.type = type;
		this.handler = createHandler(context, type);
	}

	/**
	 * The handler of a data type, or null for an unknown type: the one a module of that type
	 * creates (DMIPhone.DMIPhoneModule.createHandler).
	 */
	private static BaseTask createHandler(Context context, int type) {
		BaseTask handler = new DMIPhone.DMIPhoneModule(type).createHandler(context, type);
		if (handler == null) {
			LorriTorLog.logError(logTag, "unknown data type: " + type);
		}
		return handler;
	}

	private BaseTask getHandler(int type) {
		if (type != this.type) {
			this.type = type;
			this.handler = createHandler(context, type);
		}
		return handler;
	}

	/**
	 * Sets the target account (module title and summary) of the records written. An empty type
	 * (no account on the device, so no spinner) is this phone, as the spinner's "This phone" gives.
	 */
	public void setNames(String accountType, String accountName) {
		if (handler != null && accountType != null && accountName != null) {
			if (accountType.length() == 0) {
				accountType = handler.getAccountType();
				accountName = handler.getAccountName();
			}
			handler.setAccount(accountType, accountName);
		}
	}

	/**
	 * Writes one record; a null record with last set ends the transfer. Only the contacts
	 * writer batches its records, so only it is given the end signal to flush.
	 * Returns the handler's code (0 ok, 20004 skipped, 20019 or 1 failed).
	 */
	public int write(int type, ItemRecord item, boolean last) {
		BaseTask target = getHandler(type);
		if (target == null) {
			return 1;
		}
		if (item == null && type != 0) {
			return 0;
		}
		return target.addNewItem(item, last);
	}

	/**
	 * Deletes what was written for the type so far.
	 */
	public int clearData(int type) {
		BaseTask target = getHandler(type);
		if (target == null) {
			return 1;
		}
		return target.clear();
	}
}
