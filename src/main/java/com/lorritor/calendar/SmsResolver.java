/*
 * Wraps ContentResolver insert, query and delete so that an exception is logged with its Uri and
 * does not reach the caller. Callers learn of a failure only from the returned value, so each must
 * check it.
 */
package com.lorritor.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lorritor.log.LorriTorLog;

/**
 * ContentResolver calls that log a provider failure instead of throwing it: insert and query then
 * give null, delete gives -1.
 */
public final class SmsResolver {

	private static final String logTag = "SmsResolver";

	public static Uri insert(ContentResolver resolver, Uri uri, ContentValues values) {
		try {
			return resolver.insert(uri, values);
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable(logTag, "insert " + uri + " failed.", e);
			return null;
		}
	}

	/**
	 * When it is not null, the cursor belongs to the caller, who must close it.
	 */
	public static Cursor query(ContentResolver resolver, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		try {
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable(logTag, "query " + uri + " failed.", e);
			return null;
		}
	}

	public static int delete(ContentResolver resolver, Uri uri, String where, String[] selectionArgs) {
		try {
			return resolver.delete(uri, where, selectionArgs);
		} catch (Exception e) {
			LorriTorLog.logErrorWithThrowable(logTag, "delete " + uri + " failed.", e);
			// A real row count is never negative, so -1 tells a failed delete apart from a delete
			// that matched 0 rows.
			return -1;
		}
	}
}
