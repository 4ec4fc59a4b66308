/*
 * Reads browser bookmark rows into JSON objects, one per readItem call, after openCursor has
 * queried the bookmark URI with the inherited selection and moved to the first row. Folder rows
 * are stepped over. For each other row the title, url and favicon are copied, with the favicon as
 * Base64 text. close closes the cursor and empties the URI map.
 */
package com.lorritor.datasource;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import com.lorritor.calendar.BookmarkUris;
import com.lorritor.log.LorriTorLog;

/**
 * this is a reader for bookmarks
 */
public class BookmarkReader extends BaseReader {

	public BookmarkReader(Context context) {
		super(context);
		tag = "FDBookMarkRead";
		uriMap.put("bookmark", BookmarkUris.getUri(2));
		// selection is never set in this class, so this logs "null" and openCursor queries with no
		// filter.
		LorriTorLog.logInfo(tag, "" + selection);
	}

	public int openCursor() {
		int result = 0;

		try {
			LorriTorLog.logDebug(tag, "Cursor open.");
			cursor = resolver.query(uriMap.get("bookmark"), null, selection,
					null, null);
			cursor.moveToFirst();

		} catch (Exception e) {
			LorriTorLog.logError(tag, "Query BookMark failed.");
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
		if (jsonObj != null) {
			item = jsonObj;
			result = readOneItem();
		} else {
			result = 1;
		}

		LorriTorLog.logDebug(tag, "ReadItem out");
		return result;
	}

	public int close() {
		uriMap.clear();
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}

		cursor = null;
		LorriTorLog.logDebug(tag, "Cursor close.");
		return 0;
	}

	protected int readOneItem() {
		LorriTorLog.logDebug(tag, "ReadOneItem in");

		int result = 0;

		try {
			if (finished) {
				return result;
			}

			// skip folder entries
			while (true) {
				int index = -1;
				String data = "";

				index = cursor.getColumnIndex("folder");
				// A missing folder column gives index -1, so getString throws; the value then
				// counts as "" and the row is treated as a bookmark.
				try {
					data = cursor.getString(index);
				} catch (Exception e) {
					e.printStackTrace();
					data = "";
				}
				if (!data.equalsIgnoreCase("1")) {
					break;
				}

				// If every remaining row is a folder, this returns 0 with item unfilled; the
				// finally block then finds no next row and sets finished.
				if (cursor.isLast()) {
					return 0;
				} else {
					cursor.moveToNext();
				}
			}

			int iIndex = -1;
			
			iIndex = cursor.getColumnIndex("title");
			String title = cursor.getString(iIndex);
			// Every bookmark gets _id -1 rather than a value from the cursor.
			item.put("_id", -1);
			item.put("title", title);

			iIndex = cursor.getColumnIndex("url");
			String url = cursor.getString(iIndex);
			if (url != null)
				item.put("url", url);

			iIndex = cursor.getColumnIndex("favicon");
			byte[] favicon = cursor.getBlob(iIndex);
			// A null or empty blob leaves the favicon key out.
			if (favicon != null && favicon.length > 0)
				item.put("favicon", Base64.encodeToString(favicon, Base64.DEFAULT));

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ReadOneItem(),Exception");
			e.printStackTrace();
			result = 1;
		} finally {
			// Advances past the row just read, whether it succeeded or not, so a failed row is not
			// retried.
			if (cursor.moveToNext() == false) {
				finished = true;
			}
		}

		LorriTorLog.logDebug(tag, "ReadOneItem out");
		return result;
	}

}
