/*
 * Reads alarm rows from a content provider and copies their columns into JSON objects, one row per
 * readItem call. openCursor must run first: it queries the alarm URI for all columns and moves to
 * the first row. Each readItem then fills the caller's object from the current row, advances, and
 * sets finished after the last row. The alert value is looked up in the media audio tables,
 * internal then external, and is replaced by its file path when one is found. close closes the
 * shared cursor and empties the URI map.
 */
package com.lorritor.datasource;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;

import com.lorritor.log.LorriTorLog;

/**
 * this is a reader for alarm clocks
 */
public class AlarmClockReader extends BaseReader {

	/**
	 * Column names looked up in the alarm cursor; a column that is absent is skipped in
	 * readOneItem rather than failing the row.
	 */
	private String hourColumn = "hour";
	private String minutesColumn = "minutes";
	private String daysOfWeekColumn = "daysofweek";
	private String alarmTimeColumn = "alarmtime";
	private String enabledColumn = "enabled";
	private String vibrateColumn = "vibrate";
	private String messageColumn = "message";
	private String alertColumn = "alert";
	private String snoozedColumn = "snoozed";

	public AlarmClockReader(Context context) {
		super(context);
		tag = "FDAlarmClockRead";
		// Keys used by openCursor (alarmclock) and by resolveAbsolutePath (internal, then
		// external).
		uriMap.put("alarmclock", Uri.parse("content://com.htc.android.alarmclock/alarm"));
		uriMap.put("internal", MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
		uriMap.put("external", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

	/*
	 * Looks up the file path of a media content URI, internal storage first,
	 * then external storage.
	 */
	private String resolveAbsolutePath(String contentURIString) {
		// Empty string is both the start value and the failure result; callers test length() == 0
		// to decide whether to fall back.
		String absolutePath = "";
		Cursor tempCursor = null;
		Uri newUri = Uri.parse(contentURIString);
		// The last path segment is used as the media _ID, for example ".../audio/media/12" gives
		// "12", which is passed as a bound argument to the _ID=? selection.
		String id_string = newUri.getLastPathSegment();
		try {
			tempCursor = this.resolver.query(uriMap.get("internal"),
					new String[] { MediaStore.Audio.Media.DATA },
					MediaStore.Audio.Media._ID + "=?",
					new String[] { id_string }, null);

			if (tempCursor != null && tempCursor.moveToFirst()) {
				absolutePath = tempCursor.getString(0);
				tempCursor.close();
			} else {
				LorriTorLog.logError(tag, "getAbsolutePath, query internal, but cursor is null");
			}

			// if query fail, query another path
			if (absolutePath.length() == 0) {
				if (tempCursor != null && tempCursor.isClosed() == false) {
					tempCursor.close();
				}
				tempCursor = this.resolver.query(uriMap.get("external"),
						new String[] { MediaStore.Audio.Media.DATA },
						MediaStore.Audio.Media._ID + "=?",
						new String[] { id_string }, null);

				if (tempCursor != null && tempCursor.moveToFirst()) {
					absolutePath = tempCursor.getString(0);
					tempCursor.close();
				} else {
					LorriTorLog.logError(tag, "getAbsolutePath, query external, but cursor is null");
				}
			}

			if (absolutePath.length() == 0) {
				LorriTorLog.logError(tag, "getAbsolutePath, cannot get the path, uri:" + contentURIString);
			}

		} catch (Exception e) {
			LorriTorLog.logError(tag, "getAbsolutePath, get exception.");
			e.printStackTrace();
		} finally {
			// Closes whichever cursor is still open after an exception or an empty result; the
			// branches above already close it on success, hence the isClosed check.
			if (tempCursor != null && tempCursor.isClosed() == false) {
				tempCursor.close();
			}
		}

		return absolutePath;
	}

	public int openCursor() {
		int result = 0;
		try {
			LorriTorLog.logDebug(tag, "Cursor open.");
			// A null projection returns all columns, and readOneItem picks them by name. If query
			// returns null, moveToFirst throws and the catch reports 1.
			cursor = resolver.query(uriMap.get("alarmclock"), null, null,
					null, null);
			cursor.moveToFirst();

		} catch (Exception e) {
			LorriTorLog.logError(tag, "Query AlarmClock failed.");
			e.printStackTrace();

			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
				cursor = null;
			}
			LorriTorLog.logDebug(tag, "Cursor close.");

			result = 1;
		}
		return result;
	}

	public int readItem(JSONObject jsonObj) {
		LorriTorLog.logDebug(tag, "ReadItem in");
		int result = 0;
		// Returns 1 only when jsonObj is null; the object is kept in item and filled in place.
		if (jsonObj != null) {
			item = jsonObj;
			readOneItem();
		} else {
			result = 1;
		}
		LorriTorLog.logDebug(tag, "ReadItem out");
		return result;
	}

	public int close() {
		// Empties the URI map, so the URIs set in the constructor are gone after this call.
		uriMap.clear();
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
			cursor = null;
		}
		LorriTorLog.logDebug(tag, "Cursor close.");
		return 0;
	}

	protected int readOneItem() {
		LorriTorLog.logDebug(tag, "ReadOneItem in");
		int result = 0;
		
		try {
			// Once the last row has been passed, further calls leave item untouched and return 0.
			if (finished) {
				return result;
			}
			
			int iIndex = cursor.getColumnIndex(alarmTimeColumn);
			if (-1 != iIndex) {
				String data = cursor.getString(iIndex);
				item.put(alarmTimeColumn, data);
			}
			
			// Alert may be a content URI; store its file path when it can be resolved
			iIndex = cursor.getColumnIndex(alertColumn);
			if (-1 != iIndex) {
				String contentURIString = cursor.getString(iIndex);
				String uriFromNative = "";

				// A null or empty alert skips the lookup, and a value that does not resolve is
				// stored as read, so the key may hold either a file path or the original string.
				if (contentURIString != null && contentURIString.length() > 0) {
					uriFromNative = this.resolveAbsolutePath(contentURIString);
				}

				if (uriFromNative.length() > 0) {
					item.put(alertColumn, uriFromNative);
				} else {
					item.put(alertColumn, contentURIString);
				}
			}

			iIndex = cursor.getColumnIndex(daysOfWeekColumn);
			if (-1 != iIndex) {
				String data = cursor.getString(iIndex);
				item.put(daysOfWeekColumn, data);
			}

			iIndex = cursor.getColumnIndex(enabledColumn);
			if (-1 != iIndex) {
				String data = cursor.getString(iIndex);
				item.put(enabledColumn, data);
			}

			iIndex = cursor.getColumnIndex(hourColumn);
			if (-1 != iIndex) {
				String data = cursor.getString(iIndex);
				item.put(hourColumn, data);
			}

			iIndex = cursor.getColumnIndex(messageColumn);
			if (-1 != iIndex) {
				String data = cursor.getString(iIndex);
				item.put(messageColumn, data);
			}

			iIndex = cursor.getColumnIndex(minutesColumn);
			if (-1 != iIndex) {
				String data = cursor.getString(iIndex);
				item.put(minutesColumn, data);
			}

			iIndex = cursor.getColumnIndex(snoozedColumn);
			if (-1 != iIndex) {
				String data = cursor.getString(iIndex);
				item.put(snoozedColumn, data);
			}

			iIndex = cursor.getColumnIndex(vibrateColumn);
			if (-1 != iIndex) {
				String data = cursor.getString(iIndex);
				item.put(vibrateColumn, data);
			}

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ReadOneItem(),Exception");
			e.printStackTrace();
		} finally {
			// Runs after success and failure alike, so a failing row is skipped rather than read
			// again; moveToNext returning false means no row remains and sets finished.
			if (cursor.moveToNext() == false) {
				finished = true;
			}
		}
		return result;
	}
}
