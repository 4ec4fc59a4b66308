package com.lorritor.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Base of the data handlers, one per data type. A handler writes the records read from the old
 * phone into this device (addNewItem), and reads this device one record at a time into a JSON
 * object for a peer (initialize, addItemFromJson, release). Every Uri it inserts is kept so that
 * clear can remove them again.
 */
public abstract class BaseTask {

	private static final String logTag = "BaseTask";

	/**
	 * Folder prefix of the old phone's files (the model's phone info), used by the photo count.
	 */
	public static String folderPrefix = "";

	protected Context context = null;
	protected ContentResolver resolver = null;
	protected String accountType = "native";
	protected String accountName = "device";

	/**
	 * Uris inserted by this handler. The writers name the same list differently.
	 */
	protected ArrayList<Uri> insertedUris = new ArrayList<Uri>();
	protected ArrayList<Uri> addedUris = insertedUris;
	protected ArrayList<Uri> insertedItemRecords = insertedUris;

	public BaseTask(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * Writes one record into this device. A null record with last set ends the transfer.
	 * Returns 0 on success, 20004 when the record is skipped, 20019 or 1 on failure.
	 */
	public abstract int addNewItem(ItemRecord data, boolean last);

	/**
	 * Number of records of this type on the device.
	 */
	public abstract int getCount();

	/**
	 * Deletes the records of this type from the device, 0 on success.
	 */
	public abstract int deleteAll();

	/**
	 * Number of records kept in the phone memory; by default the whole count.
	 */
	public int getPhoneMemCount() {
		return getCount();
	}

	/**
	 * Opens this device's records for reading, 0 on success.
	 */
	public int initialize() {
		return 0;
	}

	/**
	 * Fills the JSON object with the next record of this device, 0 on success. A handler that
	 * cannot read gives 1.
	 */
	public int addItemFromJson(JSONObject data) {
		return 1;
	}

	/**
	 * Ends the reading started by initialize, 0 on success.
	 */
	public int release() {
		return 0;
	}

	/**
	 * Sets the account that new records are written to.
	 */
	public void setAccount(String type, String name) {
		this.accountType = type;
		this.accountName = name;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	/**
	 * Title of the module: the target account type.
	 */
	public String getTitle() {
		return accountType;
	}

	/**
	 * Summary of the module: the target account name.
	 */
	public String getSummary() {
		return accountName;
	}

	/**
	 * Deletes every Uri inserted by this handler, then forgets them. Returns the number of rows
	 * deleted.
	 */
	public int clear() {
		int count = 0;
		for (int i = insertedUris.size() - 1; i >= 0; i--) {
			try {
				count += resolver.delete(insertedUris.get(i), null, null);
			} catch (Exception e) {
				LorriTorLog.logErrorWithThrowable(logTag, "delete " + insertedUris.get(i) + " failed.", e);
			}
		}
		insertedUris.clear();
		LorriTorLog.logInfo(logTag, "cleared rows: " + count);
		return count;
	}

	/**
	 * Parses "yyyyMMdd" optionally followed by one separator and "HHmmss", or epoch milliseconds
	 * (9 or more digits), in the given time zone (null: the default zone).
	 */
	protected Time parseTime(String strTime, String strTimeZone) {
		Time time = new Time(Time.TIMEZONE_UTC);
		if (strTimeZone != null) {
			time.clear(strTimeZone);
		} else if (strTime.endsWith("Z")) {
			time.clear(Time.TIMEZONE_UTC);
		} else {
			time.clear(TimeZone.getDefault().getID());
		}
		Pattern pattern = Pattern.compile("\\d{9,}");
		Matcher matcher = pattern.matcher(strTime);
		if (matcher.matches()) {
			time.set(Long.parseLong(strTime));
			return time;
		}
		try {
			int year = Integer.valueOf(strTime.substring(0, 4));
			int month = Integer.valueOf(strTime.substring(4, 6));
			int day = Integer.valueOf(strTime.substring(6, 8));
			int hour = 0;
			int minute = 0;
			int second = 0;
			if (strTime.length() > 8) {
				hour = Integer.valueOf(strTime.substring(9, 11));
				minute = Integer.valueOf(strTime.substring(11, 13));
				second = Integer.valueOf(strTime.substring(13, 15));
			}
			// Time months are 0-based.
			time.set(second, minute, hour, day, month - 1, year);
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable(logTag, "parse time exception: " + strTime, e);
		}
		return time;
	}

	/**
	 * Shift, in milliseconds at the current time, from the time zone to this device's zone: 0 for
	 * the device's own zone (or null), the device's UTC offset for UTC.
	 */
	public static long getTimeZoneOffset(String timeZone) {
		long now = System.currentTimeMillis();
		if (timeZone == null) {
			return 0;
		}
		return TimeZone.getDefault().getOffset(now) - TimeZone.getTimeZone(timeZone).getOffset(now);
	}
}
