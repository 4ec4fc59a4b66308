package com.lorritor.calendar;

import android.content.Context;

import com.lorritor.log.LorriTorLog;

import org.json.JSONObject;

/**
 * One read of this device's records of a data type, served to a peer: 0 contacts, 1 calendar,
 * 2 SMS, 3 bookmarks, 6 tasks, 7 settings, 8 alarms, 1000 device info.
 */
public class CalendarSession {

	private static final String logTag = "CalendarSession";

	private DataSource source = null;

	public CalendarSession(Context context, int tag) {
		BaseTask handler = null;
		switch (tag) {
		case 0:
			handler = new PhonebookWriter(context);
			break;
		case 1:
			handler = new CalendarEventWriter(context);
			break;
		case 2:
			handler = new SmsWriter(context);
			break;
		case 3:
			handler = new BookmarkSource(context);
			break;
		case 6:
			handler = new TaskHandler(context);
			break;
		case 7:
			handler = new SettingsSync(context);
			break;
		case 8:
			handler = new AlarmClockSource(context);
			break;
		case 1000:
			handler = new RecordSource(context);
			break;
		default:
			LorriTorLog.logError(logTag, "unknown data type: " + tag);
			break;
		}
		source = new DataSource(handler);
	}

	public DataSource getDataSource() {
		return source;
	}

	/**
	 * The records of the session's type, read one at a time. Without a handler nothing is read:
	 * the count is 0 and every call fails with 1.
	 */
	public static class DataSource {

		private BaseTask handler = null;
		private boolean opened = false;

		DataSource(BaseTask handler) {
			this.handler = handler;
		}

		public int open() {
			if (handler == null) {
				return 1;
			}
			int result = handler.initialize();
			opened = (result == 0);
			return result;
		}

		public int getItemCount() {
			return handler == null ? 0 : handler.getCount();
		}

		/**
		 * Fills the JSON object with the next record, 0 on success.
		 */
		public int fillJson(JSONObject json) {
			if (handler == null || !opened) {
				return 1;
			}
			return handler.addItemFromJson(json);
		}

		public int close() {
			if (handler == null || !opened) {
				return 1;
			}
			opened = false;
			return handler.release();
		}
	}
}
