package com.lorritor.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Uri of the calendar provider's calendars.
 */
public class CalendarsTable {
	public static final Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;
}
