package com.lorritor.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Uri of the calendar provider's reminders.
 */
public class CalendarReminderUris {
	public static final Uri CONTENT_URI = CalendarContract.Reminders.CONTENT_URI;
}
