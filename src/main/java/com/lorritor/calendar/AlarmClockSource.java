/*
 * Reads and writes alarm rows through the content provider at alarmUri, using the inherited
 * resolver. A record whose itemsByType holds key 10000 carries a JSON string in its first field.
 * addNewItem passes that record through addNewItemFromAndroid to insertAlarm, which copies the
 * known keys into ContentValues and turns the alert file path into a media-store URI with
 * getAudioUri. Each successful insert appends its URI to addedUris. Counting and deleting act on
 * every row of the provider. initialize must run before addItemFromJson or release, because both
 * use the reader it creates.
 */
package com.lorritor.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorritor.datasource.AlarmClockReader;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlarmClockSource extends BaseTask {
	/**
	 * Every query, insert and delete in this class targets this provider URI, and the key strings
	 * below are sent to it unchanged as column names.
	 */
	private Uri alarmUri = Uri.parse("content://com.htc.android.alarmclock/alarm");
	private AlarmClockReader store = null;
	private String hourKey = "hour";
	private String minutesKey = "minutes";
	private String daysOfWeekKey = "daysofweek";
	private String alarmTimeKey = "alarmtime";
	private String enabledKey = "enabled";
	private String vibrateKey = "vibrate";
	private String messageKey = "message";
	private String alertKey = "alert";
	private String snoozedKey = "snoozed";

	public AlarmClockSource(Context context) {
		super(context);
	}

	/**
	 * Builds one row from the JSON object, copying only the keys that are present. It returns 0 on
	 * success, 20019 when the provider insert returns null, and 1 on any exception. Each value is
	 * cast to String, so a number or boolean in the JSON throws and the method returns 1.
	 */
	private int insertAlarm(JSONObject data) {
		int nRet = 0;

		try {
			ContentValues values = new ContentValues();
			String value = null;

			if (data.has(alarmTimeKey)) {
				value = (String) data.get(alarmTimeKey);
				values.put(alarmTimeKey, value);
			}

			if (data.has(alertKey)) {
				value = (String) data.get(alertKey);
				// The alert column holds a media URI rather than the path. If no media row
				// matches, the column is left out and the row is still inserted without it.
				String strAlertUriStr = getAudioUri(value);
				if (strAlertUriStr.length() > 0) {
					values.put(alertKey, strAlertUriStr);
				} else {
					LorriTorLog.logError("G2AlarmClock", "doInsertDatabase, cannot get uri");
				}

			}

			if (data.has(daysOfWeekKey)) {
				value = (String) data.get(daysOfWeekKey);
				values.put(daysOfWeekKey, value);
			}

			if (data.has(enabledKey)) {
				value = (String) data.get(enabledKey);
				values.put(enabledKey, value);
			}

			if (data.has(hourKey)) {
				value = (String) data.get(hourKey);
				values.put(hourKey, value);
			}

			if (data.has(messageKey)) {
				value = (String) data.get(messageKey);
				values.put(messageKey, value);
			}

			if (data.has(minutesKey)) {
				value = (String) data.get(minutesKey);
				values.put(minutesKey, value);
			}

			if (data.has(snoozedKey)) {
				value = (String) data.get(snoozedKey);
				values.put(snoozedKey, value);
			}

			if (data.has(vibrateKey)) {
				value = (String) data.get(vibrateKey);
				values.put(vibrateKey, value);
			}

			// On success the new row's URI is kept in addedUris and nRet stays 0.
			Uri uri = resolver.insert(alarmUri, values);
			if (uri != null) {
				addedUris.add(uri);
			} else {
				nRet = 20019;
				LorriTorLog.logError("G2AlarmClock", "doInsertDatabase,Insert database FAILED! bmUri is null");
			}

		} catch (Exception e) {
			LorriTorLog.logError("G2AlarmClock", "doInsertDatabase,Exception");
			e.printStackTrace();
			nRet = 1;
		}

		return nRet;
	}

	private String getAudioUri(String path) {
		String uri = "";
		Uri contentUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		Uri contentExternalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Audio.Media._ID};
		String selection = MediaStore.Audio.Media.DATA + "=?";
		String[] selectionArgs = {path};

		Cursor cursor = resolver.query(contentUri, projection, selection, selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {

			String id = cursor.getString(0);
			cursor.close();
			uri = "content://media/internal/audio/media/" + id;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			LorriTorLog.logError("G2AlarmClock", "getUri, query internal, but cursor is null, path:" + path);
		}
		// An empty uri means the internal lookup found nothing, so the external store is queried
		// with the same selection.
		if (uri.length() == 0) {
			cursor = resolver.query(contentExternalUri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				String id = cursor.getString(0);
				cursor.close();
				uri = "content://media/external/audio/media/" + id;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				LorriTorLog.logError("G2AlarmClock", "getUri, query external, but cursor is null, path:" + path);
			}
		}
		return uri;
	}

	@Override
	public int addNewItem(ItemRecord data, boolean isOfficaldata) {
		int nRet = 1;
		// Only records with entries under key 10000 are inserted. Anything else, including null,
		// returns 1 without touching the provider.
		if (data != null && data.itemsByType.containsKey(10000)) {
			nRet = addNewItemFromAndroid(data, isOfficaldata);
		} else {
			LorriTorLog.logError("G2AlarmClock", "addnewItem, data is null or not from android." + data);
		}
		LorriTorLog.logInfo("G2AlarmClock", "addnewItem,nRet:" + nRet);
		return nRet;
	}

	@Override
	public int addItemFromJson(JSONObject data) {
		return store.readItem(data);
	}

	/*
	 * insert data into alarm
	 */
	public int addNewItemFromAndroid(ItemRecord data, boolean isOfficaldata) {
		// Returns 1 for a null record or any exception, 0 when key 10000 has no list, and
		// otherwise the result of insertAlarm.
		int nRet = 1;
		try {
			if (data != null) {

				ArrayList<ItemField> arrList = data.itemsByType.get(10000);
				if (arrList != null) {
					// Only the first field under key 10000 is read, and its value must be a JSON
					// object string. An empty list or malformed JSON throws, and the method
					// returns 1.
					String value = arrList.get(0).value;
					nRet = insertAlarm(new JSONObject(value));
				} else {
					LorriTorLog.logError("G2AlarmClock", "addNewItemFromAndroid, arrList == null");
					nRet = 0;
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError("G2AlarmClock", "addNewItemFromAndroid, Exception");
			e.printStackTrace();
			nRet = 1;
		}

		return nRet;
	}

	@Override
	public int getCount() {
		int bookmarkCount = 0;
		Cursor cursor = null;
		try {
			String[] projection = {"_id"};
			// Counts every row in the provider. A null cursor or an exception gives 0.
			cursor = resolver.query(alarmUri, projection, null, null, null);

			if (cursor != null) {
				bookmarkCount = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable("G2AlarmClock", "Bookmark Counts Exception.", e);
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			bookmarkCount = 0;
		}
		LorriTorLog.logInfo("G2AlarmClock", "getCounts:" + bookmarkCount);
		return bookmarkCount;
	}

	@Override
	public int deleteAll() {
		int nRet = 0;
		int nCountDelete = 0;

		try {
			// A null selection deletes every alarm row, not only those this class inserted. The
			// deleted count is only logged, so the method returns 0 even when nothing was removed.
			nCountDelete = resolver.delete(alarmUri, null, null);
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable("G2AlarmClock", "DeleteBookmarks Exception.", e);
			nRet = 1;
		}

		LorriTorLog.logInfo("G2AlarmClock", "DeleteAll,nCountDelete:" + nCountDelete);
		return nRet;
	}

	@Override
	public int getPhoneMemCount() {
		int phonememCount = 0;
		Cursor cursor = null;
		try {
			String[] projection = {"_id"};
			// Gives the same row count as getCount, but the cursor is closed in finally, so it is
			// released on both the normal and the exception path.
			cursor = resolver.query(alarmUri, projection, null, null, null);

			if (cursor != null) {
				phonememCount = cursor.getCount();

			}
		} catch (Exception e) {
			LorriTorLog.logError("G2AlarmClock", "getPhoneMemCounts Exception." + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		LorriTorLog.logInfo("G2AlarmClock", "getPhoneMemCounts:" + phonememCount);
		return phonememCount;

	}

	@Override
	public int initialize() {
		// Replaces any earlier reader and returns whatever openCursor reports.
		store = new AlarmClockReader(context);
		return store.openCursor();
	}

	@Override
	public int release() {
		return store.close();
	}
}
