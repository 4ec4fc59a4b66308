/*
 * Imports browser bookmarks into the provider at bookmarksUri, and counts or clears them.
 * addNewItem takes one of two routes. A record with key 10000 holds a JSON string in its first
 * field, which insertBookmark decodes into title, url and a Base64 favicon. Any other record
 * supplies the title and url from keys 1 and 2. Both routes stamp each row with the same fixed
 * created value, and deleteAll later removes rows by matching that value. initialize creates the
 * reader that addItemFromJson and release depend on.
 */
package com.lorritor.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.util.Base64;

import com.lorritor.datasource.BookmarkReader;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONObject;

public class BookmarkSource extends BaseTask {
	Uri bookmarksUri = BookmarkUris.getUri(2);

	private BookmarkReader store = null;
	private String idKey = "_id";
	private String folderKey = "folder";
	private String parentKey = "parent";
	private String deletedKey = "deleted";
	private String accountNameKey = "account_name";
	private String accountTypeKey = "account_type";
	private String bookmarksTable = "bookmarks";
	private String folderArrayKey = "folder_array";
	private HashMap cache = new HashMap();
	/**
	 * getPhoneMemCount overwrites this with the folder filter each time it runs.
	 */
	private String selection = null;
	private String folderSelection = null;

	public BookmarkSource(Context context) {
		super(context);
	}

	/**
	 * Returns 0 on success, 20019 when the insert yields no URI, and 1 when anything throws, such
	 * as a non-string JSON value or invalid Base64.
	 */
	private int insertBookmark(JSONObject data) {
		int nRet = 0;
		try {
			String value = null;
			ContentValues values = new ContentValues();
			// deleteAll matches rows on this constant, so changing it here alone would leave the
			// inserted rows out of deleteAll's reach.
			long date = 1287111783159L;
			values.put("created", date);

			if (data.has("title")) {
				value = (String) data.get("title");
				values.put("title", value);
			}

			if (data.has("url")) {
				value = (String) data.get("url");
				values.put("url", value);
			}

			if (data.has("favicon")) {
				value = (String) data.get("favicon");
				byte[] iconOfByte = Base64.decode(value, Base64.DEFAULT);
				// An empty decoded icon is skipped rather than stored as a zero-length blob.
				if (iconOfByte != null && iconOfByte.length > 0) {
					values.put("favicon", iconOfByte);
				}
			}

			// Below SDK level 14 the row is also flagged with bookmark = 1. From level 14 on, that
			// column is not set.
			if (Build.VERSION.SDK_INT < 14) {
				values.put("bookmark", 1L);
			}

			Uri uri = resolver.insert(bookmarksUri, values);
			if (uri != null) {
				addedUris.add(uri);
			} else {
				nRet = 20019;
				LorriTorLog.logError("G2BookMark", "doBookmarksDatabase,Insert BookMark FAILED!");
			}

		} catch (Exception e) {
			LorriTorLog.logError("G2BookMark", "doBookmarksDatabase,Exception");
			nRet = 1;
			e.printStackTrace();
		}

		return nRet;
	}

	@Override
	public int addNewItem(ItemRecord data, boolean isOfficaldata) {
		int nRet = 1;
		try {
			// Records holding key 10000 go through the JSON path. All others are built field by
			// field from the numbered keys.
			if (data != null && data.itemsByType.containsKey(10000)) {
				nRet = addItemFromData(data, isOfficaldata);
			} else {
				String title = null;
				String url = null;

				ContentValues values = new ContentValues();
				Enumeration<Integer> keys = data.itemsByType.keys();

				while (keys.hasMoreElements()) {
					Integer key = keys.nextElement();
					ArrayList<ItemField> fieldsArr = data.itemsByType.get(key);
					// Empty field lists are skipped, and only the first value of each key is used.
					// Key 1 gives the title and key 2 the url; key 3 and any other key are
					// ignored.
					if (fieldsArr.size() == 0) {
						continue;
					}

					if (key == 1) {
						title = fieldsArr.get(0).value;
						values.put("title", title);
					} else if (key == 2) {
						url = fieldsArr.get(0).value;
						values.put("url", url);
					} else if (key == 3) {
						// order is not stored
					}
				}

				// Uses the same created marker as insertBookmark, so deleteAll covers rows from
				// both paths.
				long uniqueValue = 1287111783159L;
				values.put("created", uniqueValue);

				if (Build.VERSION.SDK_INT < 14) {
					values.put("bookmark", 1L);
				}

				Uri uri = resolver.insert(bookmarksUri, values);
				if (uri != null) {
					addedUris.add(uri);
					// Success is set explicitly here because nRet starts at 1.
					nRet = 0;
				} else {
					nRet = 20019;
					LorriTorLog.logError("G2BookMark", "INSERT ENVETN FAILED!");
				}
				LorriTorLog.logInfo("G2BookMark", "addnewItem,nRet:" + nRet);
			}
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable("G2BookMark", "INSERT ENVETN Exception!", e);
			nRet = 1;
		}

		return nRet;
	}

	@Override
	public int addItemFromJson(JSONObject data) {
		return store.readItem(data);
	}

	public int addItemFromData(ItemRecord data, boolean isG2File) {
		// Returns 1 for null or an exception, 0 when key 10000 has no list, and otherwise
		// insertBookmark's result. Only the JSON in the first field is used.
		int nRet = 1;
		try {
			if (data != null) {

				ArrayList<ItemField> arrList = data.itemsByType.get(10000);
				if (arrList != null) {
					String value = arrList.get(0).value;
					nRet = insertBookmark(new JSONObject(value));
				} else {
					LorriTorLog.logError("G2BookMark", "addNewItemFromAndroid, arrList == null");
					nRet = 0;
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError("G2BookMark", "addNewItemFromAndroid, Exception");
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
			// All columns are requested so the folder column can be probed below. A null cursor or
			// an outer exception gives 0.
			cursor = resolver.query(bookmarksUri, null, null, null, null);
			if (cursor != null) {
				bookmarkCount = cursor.getCount();

				// one row is left out of the count when the folder column can be read
				try {
					if (cursor.moveToFirst()) {
						// If reading the folder value throws, the catch keeps the full count. With
						// 5 rows and a readable folder value, the result is 4.
						int nIndex = cursor.getColumnIndex(folderKey);
						cursor.getInt(nIndex);
						bookmarkCount--;
					}
					LorriTorLog.logInfo("G2BookMark", "the field folder is exist");
				} catch (Exception e) {
					LorriTorLog.logInfo("G2BookMark", "the field folder is not exist");
				}
				cursor.close();
			}
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable("G2BookMark", "Bookmark Counts Exception.", e);
			e.printStackTrace();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			bookmarkCount = 0;
		}
		LorriTorLog.logInfo("[bookmark query]", String.format("bookmark count:%d", bookmarkCount));
		return bookmarkCount;

	}

	@Override
	public int deleteAll() {
		int nRet = 0;
		try {
			// Removes only rows whose created value equals the marker written by both insert
			// paths. This delete goes to Browser.BOOKMARKS_URI through SmsResolver, not to
			// bookmarksUri.
			SmsResolver.delete(resolver, Browser.BOOKMARKS_URI, "created=1287111783159", null);
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable("G2BookMark", "DeleteBookmarks Exception.", e);
			nRet = 1;
		}
		return nRet;
	}

	@Override
	public int getPhoneMemCount() {
		int bookmarkCount = 0;
		int phonememCount = 0;
		Cursor cursor = null;
		Cursor cursor1 = null;
		try {
			String[] projection = {"_id"};
			// all rows first, then the folders are subtracted
			cursor1 = resolver.query(bookmarksUri, projection, null, null, null);

			if (cursor1 != null) {
				bookmarkCount = cursor1.getCount();
				phonememCount = bookmarkCount;
				// Folder rows not marked deleted are subtracted, so 10 rows with 3 matching
				// folders give 7. If the second query throws, phonememCount keeps the full total
				// already assigned.
				selection = folderKey + " = 1" + " and deleted = 0";
				cursor = resolver.query(bookmarksUri, projection, selection, null, null);
				if (cursor != null) {
					phonememCount -= cursor.getCount();
				}
			}
		} catch (Exception e) {
			LorriTorLog.logError("G2BookMark", "getPhoneMemCounts Exception." + e);
		} finally {
			// Both cursors are closed whichever path was taken.
			if (cursor1 != null) {
				cursor1.close();
			}
			if (cursor != null) {
				cursor.close();
			}

		}

		LorriTorLog.logInfo("G2BookMark", "getPhoneMemCounts," + String.format("bookmark count in phonememory:%d", phonememCount));
		return phonememCount;
	}

	@Override
	public int initialize() {
		// Creates the reader used by addItemFromJson and release, and returns openCursor's result.
		store = new BookmarkReader(context);
		return store.openCursor();
	}

	@Override
	public int release() {
		return store.close();
	}
}
