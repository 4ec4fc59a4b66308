package com.lorritor.datasource;

import android.content.Context;

import org.json.JSONObject;

import com.lorritor.calendar.SmsResolver;
import com.lorritor.log.LorriTorLog;

/**
 * Reads the messages of the inbox, sent and draft boxes, one per readItem, into the JSON layout
 * the peer's parser expects: "2" box type (1 inbox, 2 sent, 3 draft), "3" address, "5" date in
 * milliseconds, "7" body, "1" read flag ("1" read), "8" locked flag ("0"/"1").
 */
public class SmsReader extends BaseReader {

	private static final String[] columns = { "type", "address", "date", "body", "read", "locked" };

	public SmsReader(Context context) {
		super(context);
		tag = "SmsReader";
		uriMap.put("sms", SmsInserter.smsUri);
		selection = "type IN (?,?,?)";
	}

	public int openCursor() {
		int result = 0;
		finished = false;
		LorriTorLog.logDebug(tag, "Cursor open.");
		cursor = SmsResolver.query(resolver, uriMap.get("sms"), columns, selection,
				new String[] { "1", "2", "3" }, "date ASC");
		if (cursor == null) {
			LorriTorLog.logError(tag, "Query sms failed.");
			result = 1;
		} else {
			finished = !cursor.moveToFirst();
		}
		return result;
	}

	public int readItem(JSONObject jsonObj) {
		LorriTorLog.logDebug(tag, "ReadItem in");
		int result = 1;
		if (jsonObj != null) {
			item = jsonObj;
			result = readOneItem();
		}
		LorriTorLog.logDebug(tag, "ReadItem out");
		return result;
	}

	public int close() {
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		cursor = null;
		LorriTorLog.logDebug(tag, "Cursor close.");
		return 0;
	}

	/**
	 * After the last message the item is left empty and 0 is returned.
	 */
	protected int readOneItem() {
		if (cursor == null) {
			return 1;
		}
		if (finished) {
			return 0;
		}
		int result = 0;
		try {
			item.put("2", cursor.getInt(0));
			String address = cursor.getString(1);
			item.put("3", address == null ? "" : address);
			item.put("5", String.valueOf(cursor.getLong(2)));
			String body = cursor.getString(3);
			item.put("7", body == null ? "" : body);
			item.put("1", String.valueOf(cursor.getInt(4)));
			item.put("8", cursor.getInt(5) == 1 ? "1" : "0");
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable(tag, "ReadOneItem exception", e);
			result = 1;
		} finally {
			finished = !cursor.moveToNext();
		}
		return result;
	}
}
