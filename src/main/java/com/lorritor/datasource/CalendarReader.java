/*
 * Reads calendar events into JSON objects, one event per readItem call, with reminder minutes
 * taken from a second query per event. The constructor builds the selection that openCursor
 * applies to the events URI, limiting rows to non-deleted events of the phone account reported by
 * AccountHelper. readOneItem copies the event columns and opens a reminders cursor only when
 * hasAlarm is "1", closing it before returning. The main cursor advances after each row, and
 * finished stops further reads.
 */
package com.lorritor.datasource;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

import com.lorritor.calendar.CalendarEventUris;
import com.lorritor.calendar.CalendarReminderUris;
import com.lorritor.log.LorriTorLog;

/**
 * this is a reader for calendars
 */
public class CalendarReader extends BaseReader {

	public CalendarReader(Context context) {
		super(context);
		tag = "FDCalendarRead";
		uriMap.put("events", CalendarEventUris.CONTENT_URI);
		uriMap.put("reminders", CalendarReminderUris.CONTENT_URI);

		// Set selection only backup native account
		String whereCondition = " is null and deleted = 0";
		// Default filter: the account column is null and deleted = 0. It stays in use when init
		// fails or when the account type equals "native", ignoring case.
		selection = phoneAccount.getAccountColumn() + whereCondition;

		if (true != phoneAccount.init(context, 1)) {
			LorriTorLog.logError(tag, "Init phone account failed!");
		} else {
			// Any other type is matched literally; for example, type X gives "<column> = 'X' and
			// deleted = 0".
			if (!phoneAccount.getAccountType().equalsIgnoreCase(accountType)) {
				whereCondition = " = ";
				whereCondition += "'";
				whereCondition += phoneAccount.getAccountType();
				whereCondition += "' and deleted = 0";
				selection = phoneAccount.getAccountColumn() + whereCondition;
			}
			LorriTorLog.logInfo(tag, "" + selection);
		}
	}

	public int openCursor() {
		int result = 0;
		try {
			LorriTorLog.logDebug(tag, "Cursor open.");
			// If query returns null, moveToFirst throws and the catch returns 1.
			cursor = resolver.query(uriMap.get("events"), null,
					selection, null, null);
			cursor.moveToFirst();

		} catch (Exception e) {
			LorriTorLog.logError(tag, "Query Calendar failed.");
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
			cursor = null;
		}
		LorriTorLog.logDebug(tag, "Cursor close.");
		return 0;
	}

	/**
	 * Every event column read below is required. A missing column makes `getString(-1)` throw, so
	 * the row is reported as 1 and skipped. `readItem` returns that result.
	 */
	protected int readOneItem() {
		LorriTorLog.logDebug(tag, "ReadOneItem in");
		Cursor remindersCursor = null;
		int result = 0;
		try {
			if (finished) {
				return result;
			}

			String uid = cursor.getString(cursor.getColumnIndex("_id"));
			item.put("_id", uid);

			String title = cursor.getString(cursor.getColumnIndex("title"));
			item.put("title", title);

			String deleted = cursor.getString(cursor.getColumnIndex("deleted"));
			item.put("deleted", deleted);

			// get location
			String location = cursor.getString(cursor
					.getColumnIndex("eventLocation"));
			item.put("eventLocation", location);

			// get description
			String description = cursor.getString(cursor
					.getColumnIndex("description"));
			item.put("description", description);

			// get dtend
			String dtend = cursor.getString(cursor.getColumnIndex("dtend"));
			item.put("dtend", dtend);

			// get dtstart
			String dtstart = cursor.getString(cursor.getColumnIndex("dtstart"));
			item.put("dtstart", dtstart);

			// get duration
			String duration = cursor.getString(cursor.getColumnIndex("duration"));
			item.put("duration", duration);

			String hasAlarm = cursor.getString(cursor.getColumnIndex("hasAlarm"));
			item.put("hasAlarm", hasAlarm);
			// A null hasAlarm throws here, and the whole row is reported as 1.
			if (hasAlarm.equals("1")) {
				String[] whereArgs = { uid };
				String[] projection = { "minutes" };
				LorriTorLog.logDebug(tag, "Cursor(calendar reminders) open");
				// Reminder rows are matched to the event's _id through a bound event_id argument.
				remindersCursor = resolver.query(uriMap.get("reminders"),
						projection, "event_id=?", whereArgs, null);

				if (remindersCursor != null
						&& remindersCursor.moveToFirst()) {
					// get minutes
					int index =  remindersCursor.getColumnIndex("minutes");
					if (-1 == index) {
						LorriTorLog.logDebug(tag, "Column minutes does not exist.");
					} else {
						String minutes = remindersCursor.getString(index);
						item.put("minutes", minutes);
						// further reminders are joined with ';'
						String customminutes = "";
						while (remindersCursor.moveToNext()) {
							minutes = remindersCursor.getString(index);
							if (minutes != null && !minutes.isEmpty()) {
								if (!customminutes.isEmpty()) minutes = customminutes + ";" + minutes;
							} else {
								minutes = customminutes;
							}
							customminutes = minutes;
						}

						if (!customminutes.isEmpty()) {
							item.put("FDCustomize_minutes", customminutes);
						}
					}
				}
			}

			// get rrule
			String rrule = cursor.getString(cursor.getColumnIndex("rrule"));
			item.put("rrule", rrule);

			// get eventTimezone
			String eventTimezone = cursor.getString(cursor
					.getColumnIndex("eventTimezone"));
			item.put("eventTimezone", eventTimezone);

			String allDay = cursor.getString(cursor.getColumnIndex("allDay"));
			item.put("allDay", allDay);

		} catch (Exception e) {
			LorriTorLog.logError(tag, "ReadOneItem(),Exception");
			e.printStackTrace();

			result = 1;
		} finally {
			// Advances the event cursor even after an exception, so a bad event is skipped; the
			// reminders cursor is closed for each event if it was opened.
			if (cursor.moveToNext() == false) {
				finished = true;
			}

			if (remindersCursor != null
					&& remindersCursor.isClosed() == false) {
				remindersCursor.close();
			}
			LorriTorLog.logDebug(tag, "Cursor(calendar reminders) closed");
		}

		LorriTorLog.logDebug(tag, "ReadOneItem out");
		return result;
	}
}
