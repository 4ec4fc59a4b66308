package com.lorritor.calendar;

import android.net.Uri;

/**
 * Uris and column names of the browser and calendar providers.
 */
public class BookmarkUris {

	/**
	 * Uri of the given kind: 2 = browser bookmarks. Other kinds give null.
	 */
	public static Uri getUri(int kind) {
		if (kind == 2) {
			return Uri.parse("content://browser/bookmarks");
		}
		return null;
	}

	public static String displayNameColumn() {
		return "calendar_displayName";
	}

	public static String visibleColumn() {
		return "visible";
	}

	public static String accessLevelColumn() {
		return "calendar_access_level";
	}

	public static String colorColumn() {
		return "calendar_color";
	}

	public static String timezoneColumn() {
		return "calendar_timezone";
	}

	/**
	 * Access level column of an event.
	 */
	public static String eventFlagColumn() {
		return "accessLevel";
	}

	/**
	 * Dirty flag column of an event.
	 */
	public static String modernEventFlagColumn() {
		return "dirty";
	}
}
