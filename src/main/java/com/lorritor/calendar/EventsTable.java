package com.lorritor.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Uri of the calendar provider's events.
 */
public class EventsTable {
	public static final Uri CONTENT_URI = CalendarContract.Events.CONTENT_URI;
}
