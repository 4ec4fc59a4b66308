/*
 * Converts sync records into rows of the Android calendar provider: events, their reminders and,
 * when needed, the calendar that owns them. A record is written through one of two paths. If it
 * carries field 10000, a JSON text is copied column by column; otherwise typed fields are mapped
 * one by one, and a recurrence rule and reminder are derived from them. setAccount must run before
 * any insert, because it finds or creates the calendar whose id every event row gets. initialize
 * creates the reader that importJson and release use, so it must come first.
 */
package com.lorritor.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import com.lorritor.datasource.CalendarReader;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Writes, counts and deletes calendar events for one account. The BaseTask overrides at the end
 * forward to the public methods here, and every URI this class inserts is added to insertedUris.
 */
public class CalendarEventWriter extends BaseTask {
	private final static String TAG = "G2Calendar";
	/**
	 * Calendar id stamped on each inserted event. It stays 1 until findCalendarId matches a
	 * calendar or insertSyncAccount creates one.
	 */
	private int calendarId = 1;
	/**
	 * Set by findCalendarId when a calendar row matches the account type and name; setAccount
	 * reads it to decide whether a calendar must be inserted.
	 */
	private boolean calendarFound = false;
	/**
	 * Created only by startSync; importJson and finishSync use it afterwards.
	 */
	private CalendarReader syncer = null;
	/**
	 * Filter for countEventsInPhone, built once in the constructor from the account type known at
	 * that moment.
	 */
	private String selection = null;
	/**
	 * Holds the description lines joined by addEventFromJson. It is cleared at the start of each
	 * call, so text never carries over between events.
	 */
	private List descriptions = new ArrayList();
	public CalendarEventWriter(Context context) {
		super(context);
		// Default filter: rows with no account type that are not deleted. It is replaced below
		// only when the helper starts and the account type is not "native".
		selection = AccountHelper.accountTypeColumn() + " is null"+" and deleted = 0" ;
		boolean _ret = AccountHelper.init(context, 1);
		if (!_ret) {
			LorriTorLog.logError(TAG, "Init phone account failed!");
		} else {
			accountName = AccountHelper.getAccountName();
			accountType = AccountHelper.getAccountType();			
			if (!accountType.equalsIgnoreCase("native")) {				
				selection = AccountHelper.accountTypeColumn() + " = '" + AccountHelper.getAccountType() + "'"
					+" and deleted = 0"	;
			}
			LorriTorLog.logInfo(TAG, selection);
		}
	}

	/**
	 * Turns a weekday index (0 for Sunday up to 6 for Saturday) into a single bit 1 << index. For
	 * example, 3 gives 8. Any other value logs a warning and returns 0. populateRecurrence uses
	 * this to supply a weekday mask when the record gives none.
	 */
	public static int dayOfWeekToMask(int dayOfWeek) {
		int dayMask = 0;
		switch (dayOfWeek) {
		case 0: // SUNDAY:
			dayMask = 1;
			break;

		case 1: // MONDAY:
			dayMask = 2;
			break;

		case 2: // TUESDAY:
			dayMask = 4;
			break;

		case 3: // WEDNESDAY:
			dayMask = 8;
			break;

		case 4: // THURSDAY:
			dayMask = 16;
			break;

		case 5: // FRIDAY:
			dayMask = 32;
			break;

		case 6: // SATURDAY:
			dayMask = 64;
			break;

		default:
			LorriTorLog.logWarn(TAG, "bad day of week: " + dayOfWeek);
			break;
		}
		return dayMask;
	}
	/**
	 * Adds one reminder row per entry in a semicolon-separated list of minute values, tied to the
	 * event id taken from the event URI's last path segment. For example, "10;;30" yields rows for
	 * 10 and 30, because the empty middle entry is skipped. The first failed insert returns 20019
	 * at once. Rows inserted before it stay in insertedUris.
	 */
	private int addReminders(String strReminders, Uri itemuri){
		int insertRet = 0;
		String fields[] = strReminders.split(";");
		for (int index = 0; index < fields.length; index++) {
			String remtime = fields[index];
			if (remtime.length() > 0) {
				ContentValues remvalues = new ContentValues();
				remvalues.put("event_id", itemuri.getLastPathSegment());
				remvalues.put("minutes", remtime);
				Uri remuri = null;
				remuri = resolver.insert(RemindersTable.CONTENT_URI,
						remvalues);
				LorriTorLog.logInfo(TAG, remvalues.toString());
				if (remuri == null) {
					LorriTorLog.logWarn(TAG,
							"INSERT Event  Reminder failed ,Event id :" + itemuri.getLastPathSegment());
					return 20019;
				}
				this.insertedUris.add(remuri);
			}
		}
		return insertRet;
	}
	/**
	 * Whole minutes from toTime up to fromTime, truncated by integer division. A start of 10:00
	 * and an alarm at 09:30 give 30. A later alarm gives a negative value.
	 */
	public static long minutesBetween(Time fromTime, Time toTime) {
		long fromMilliSeconds = fromTime.toMillis(false);
		long toMilliSeconds = toTime.toMillis(false);
		long minutes = (fromMilliSeconds - toMilliSeconds) / 1000;
		minutes /= 60;
		return minutes;
	}

	/**
	 * Builds the recurrence text from the first value of field 211 and the start time. It returns
	 * "" when the field is absent or empty, when populateRecurrence reports no recurrence, or when
	 * anything throws, for example a null start time in the Time copy. Working on a copy keeps the
	 * caller's start time unchanged.
	 */
	public static String getRecurrenceRule2(ItemRecord item, Time sDateTime, int e, String timeZone)
			 {
		String strRFC5545RecurrenceRule = "";

		try {
			if (item.itemsByType.containsKey(211)) {
				ArrayList itemlist = (ArrayList) item.itemsByType
						.get(211);
				ItemField itemfld = new ItemField();
				if (itemlist.size() > 0) {
					itemfld = (ItemField) itemlist.get(0);
					RecurrenceRule recurRule = new RecurrenceRule();

					Time dateTime = new Time(sDateTime);

					// shift the start time from its own time zone to this device's zone
					long llEpochMsec = dateTime.toMillis(false);
					// The offset comes from BaseTask's getTimeZoneOffset for the copy's own zone.
					// dateTime.set then re-reads the shifted milliseconds, so the fields the rule
					// reads later (weekDay, monthDay, month) describe the shifted moment.
					long nOffsetTZ = getTimeZoneOffset(dateTime.timezone);

					dateTime.set(llEpochMsec + nOffsetTZ);

					recurRule.setStartDate(dateTime);

					boolean bRet = populateRecurrence(itemfld, recurRule, e, timeZone);
					if (bRet) {
						strRFC5545RecurrenceRule = recurRule.toString();
					}
				}
			}
		} catch (Exception ex) {
			LorriTorLog.logError(TAG, "getRecurrenceRule(),Exception");
			ex.printStackTrace();
		}
		return strRFC5545RecurrenceRule;
	}
	
	/**
	 * Fills recurRule from the value of a recurrence field and its children. It returns true only
	 * when that value is nonzero. Child types 216, 209, 210, 212 and 213 supply occurrence mode,
	 * day, month, weekday mask and interval; type 223 is read but ignored. Values 1 to 4 select
	 * freq 4 to 7; any other nonzero value sets only the shared fields. An exception logs and
	 * returns false.
	 */
	public static boolean populateRecurrence(ItemField itemfld,RecurrenceRule recurRule,int eventType,String strTimeZone)
	{
		try{
			boolean bResult = false;
			int nType;	
			int nOccurrence = 0;
			int nDay = 0;
			int nMonth = 0;
			int nWeekMask = 0;
			
			nType = itemfld.getIntValue();
			
			if (nType != 0){
				bResult = true;
				int k;
				for (k = 0; k < itemfld.children.size() ;k++)
				{
					ItemField field = (ItemField)itemfld.children.get(k);					
					if (field.type == 216){
						nOccurrence = field.getIntValue();
						
					}else if (field.type == 209){
						nDay = field.getIntValue();
						
					}else if (field.type == 210){
						nMonth = field.getIntValue();
						
					}else if (field.type == 223){
						
					}else if (field.type == 212){
						nWeekMask = field.getIntValue();
						
					}else if (field.type == 213){
						recurRule.interval = field.getIntValue();
						
					}
				}
				
				
				// A nonzero third argument is copied into count. The caller in addEvent passes the
				// value of field 208 here.
				if(eventType != 0){
					recurRule.count = eventType;
				}
				recurRule.until = strTimeZone;
				// Normalizing recomputes weekDay and monthDay from the start time, so the defaults
				// taken from them below match the start date.
				recurRule.startDate.normalize(true);
				
				recurRule.wkst = 0x10000;//week start,sunday
				
				if (nType == 1)
				{
					recurRule.freq = 4;
					
					// Here a zero mask leaves byday unset, whereas the nType 2 branch falls back
					// to the start weekday. Each set bit appends one entry, Sunday (0x1 → 1 << 16,
					// the same value wkst uses) through Saturday (0x40 → 1 << 22), in weekday
					// order, and bydayCount records how many were set.
					if (nWeekMask > 0){						
						int nCount = 0;				
						recurRule.bydayNum = new int[7];
						recurRule.byday = new int[7];
							
						LorriTorLog.logInfo(TAG, "nWeekMask:" + nWeekMask);
						if ((nWeekMask & 0x1) == 0x1)
						{
							recurRule.bydayNum[nCount]= 0;
							recurRule.byday[nCount] = 1 << 16;
							nCount++;
						}
						if ((nWeekMask & 0x2) == 0x2)
						{
							recurRule.bydayNum[nCount]= 0;
							recurRule.byday[nCount] = 1 << 17;
							nCount++;
						}
						if ((nWeekMask & 0x4) == 0x4)
						{
							recurRule.bydayNum[nCount]= 0;
							recurRule.byday[nCount] = 1 << 18;
							nCount++;
						}
						if ((nWeekMask & 0x8) == 0x8)
						{
							recurRule.bydayNum[nCount]= 0;
							recurRule.byday[nCount] = 1 << 19;
							nCount++;
						}
						if ((nWeekMask & 0x10) == 0x10)
						{
							recurRule.bydayNum[nCount]= 0;
							recurRule.byday[nCount] = 1 << 20;
							nCount++;
						}
						if ((nWeekMask & 0x20) == 0x20)
						{
							recurRule.bydayNum[nCount]= 0;
							recurRule.byday[nCount] = 1 << 21;
							nCount++;
						}
						if ((nWeekMask & 0x40) == 0x40)
						{
							recurRule.bydayNum[nCount]= 0;
							recurRule.byday[nCount] = 1 << 22;
							nCount++;
						}
						recurRule.bydayCount = nCount;
					}
				}
				else if (nType == 2)
				{
					
					recurRule.freq = 5;
					int nCount = 0;				
					recurRule.bydayNum = new int[7];
					recurRule.byday = new int[7];
					// With no mask, the start date's own weekday is used. A Wednesday start gives
					// mask 8 and one entry of 1 << 19.
					if(nWeekMask == 0){
						nWeekMask = dayOfWeekToMask(recurRule.startDate.weekDay);
					}
					LorriTorLog.logInfo(TAG, "nWeekMask:" + nWeekMask);
					if ((nWeekMask & 0x1) == 0x1)
					{
						recurRule.bydayNum[nCount]= 0;
						recurRule.byday[nCount] = 1 << 16;
						nCount++;
					}
					if ((nWeekMask & 0x2) == 0x2)
					{
						recurRule.bydayNum[nCount]= 0;
						recurRule.byday[nCount] = 1 << 17;
						nCount++;
					}
					if ((nWeekMask & 0x4) == 0x4)
					{
						recurRule.bydayNum[nCount]= 0;
						recurRule.byday[nCount] = 1 << 18;
						nCount++;
					}
					if ((nWeekMask & 0x8) == 0x8)
					{
						recurRule.bydayNum[nCount]= 0;
						recurRule.byday[nCount] = 1 << 19;
						nCount++;
					}
					if ((nWeekMask & 0x10) == 0x10)
					{
						recurRule.bydayNum[nCount]= 0;
						recurRule.byday[nCount] = 1 << 20;
						nCount++;
					}
					if ((nWeekMask & 0x20) == 0x20)
					{
						recurRule.bydayNum[nCount]= 0;
						recurRule.byday[nCount] = 1 << 21;
						nCount++;
					}
					if ((nWeekMask & 0x40) == 0x40)
					{
						recurRule.bydayNum[nCount]= 0;
						recurRule.byday[nCount] = 1 << 22;
						nCount++;
					}
					recurRule.bydayCount = nCount;
					LorriTorLog.logInfo(TAG, "count:" + nCount);
				}
				else if (nType == 3)
				{
					recurRule.freq = 6;
					
					// A missing day defaults to the start date's day of month.
					if(nDay == 0){
						nDay = recurRule.startDate.monthDay;
					}
					
					// Occurrence 0 repeats on that day of the month. Occurrence 1 instead picks
					// the start weekday's nth appearance, where n is the day divided by 7 and
					// rounded up. Day 15 gives 15 / 7 + 1 = 3, day 14 gives exactly 2. Other
					// occurrence values add neither list.
					if(nOccurrence == 0)
					{
						recurRule.bymonthdayCount = 1;
						recurRule.bymonthday = new int[1];
						recurRule.bymonthday[0] = nDay;
					}
					else if(nOccurrence == 1 )
					{
						recurRule.bydayNum = new int[7];
						recurRule.byday = new int[7];
						if(nDay%7 == 0){
							recurRule.bydayNum[0] = nDay/7;
						}else{
							recurRule.bydayNum[0] = nDay/7 +1;
						}
						recurRule.byday[0] = RecurrenceRule.weekDayToDay(recurRule.startDate.weekDay);
						recurRule.bydayCount = 1;
					}
				}
				else if (nType == 4)
				{
					recurRule.freq = 7;
					
					// Day and month default to the start date's, with the month moved from Time's
					// zero-based index to 1 to 12. A March start gives 2 + 1 = 3.
					if(nDay == 0){
						nDay = recurRule.startDate.monthDay;
					}
					
					if(nMonth == 0){
						nMonth = recurRule.startDate.month +1;
					}
					if(nOccurrence == 0 )
					{
						recurRule.bymonthdayCount = 1;
						recurRule.bymonthday = new int[1];
						recurRule.bymonthday[0] = nDay;
						recurRule.bymonthCount = 1;
						recurRule.bymonth = new int[1];
						recurRule.bymonth[0] = nMonth;
					}
					else if(nOccurrence == 1 )
					{
						// Same nth-weekday rounding as the branch above, restricted to one month.
						// Here the arrays are sized 1 rather than 7.
						recurRule.bymonthCount = 1;
						recurRule.bymonth = new int[1];
						recurRule.bymonth[0] = nMonth;
						recurRule.bydayCount = 1;
						recurRule.byday = new int[1];
						recurRule.byday[0] = RecurrenceRule.weekDayToDay(recurRule.startDate.weekDay);
						recurRule.bydayNum = new int[1];
						if(nDay%7 == 0){
							recurRule.bydayNum[0] = nDay/7;
						}else{
							recurRule.bydayNum[0] = nDay/7 +1;
						}
					}
				}
				// An interval of 1 is stored as 0.
				if(recurRule.interval == 1){
					recurRule.interval = 0;
				}
				
			}else{
				LorriTorLog.logDebug(TAG, "populateEventRecurrence,no recurrence type !");
			}
			return bResult;
		}catch(Exception ex){
			LorriTorLog.logError(TAG, "populateEventRecurrence(),Exception");
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * An item counts as an event when field 1 is absent, holds no values, or its first value is 0.
	 * Any other first value makes it not an event, and addEvent then returns 20004.
	 */
	public static boolean isEvent(ItemRecord item) {
		boolean bret = true;
		try {
			bret = item.itemsByType.containsKey(1);

			if (bret) {
				ArrayList list = (ArrayList) item.itemsByType.get(1);

				if (list.size() > 0) {
					ItemField field = (ItemField) list.get(0);
					bret = (field.getIntValue() == 0 ? true : false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logError(TAG, "isEvent exception" + e.getMessage());
		}
		return bret;
	}

	/**
	 * Duration in seconds as "P<n>S". An end time of -1 is replaced by the start, giving "P0S". A
	 * one-hour event gives "P3600S".
	 */
	private String durationBetween(Time dtstart, Time dtend) {
		if (dtend.toMillis(false) == -1)
			dtend = dtstart;
		long seconds = (dtend.toMillis(false) - dtstart.toMillis(false)) / 1000;
		return "P" + seconds + "S";
	}

	/**
	 * Returns the first value of field 218, prefixed with "GMT" unless it already starts with it.
	 * For example, "+0800" becomes "GMT+0800" and "GMT+8" is unchanged. It returns null when the
	 * field is missing or empty, or when reading it throws.
	 */
	public static String getTimeZone(ItemRecord item) {
		String timeZone = null;
		try {
			if (item.itemsByType.containsKey(218)) {

				ArrayList list = (ArrayList) item.itemsByType.get(218);
				if (list.size() > 0) {
					ItemField field = (ItemField) list.get(0);
					timeZone = field.value;
					if (!(timeZone.regionMatches(0, ("GMT"), 0, ("GMT")
							.length())))
						timeZone = "GMT" + timeZone;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logDebug(TAG, "Cannot getTimefromFld:" + e.toString());
		}
		return timeZone;
	}

	/**
	 * Scans every calendar row and stops at the first whose account type and account name both
	 * equal this task's account. That row's _id becomes calendarId and calendarFound is set. With
	 * no match, both keep their values, which setAccount reset beforehand.
	 */
	private void findCalendarId() {

		Cursor cur = null;

		Uri calendarUri = CalendarsTable.CONTENT_URI;
		String[] projection = new String[] { "_id", AccountHelper.accountNameColumn(),
				AccountHelper.accountTypeColumn() };
		try {

			cur = resolver.query(calendarUri, projection, null, null,
					null);

			if (cur == null || !cur.moveToFirst()) {
				LorriTorLog.logInfo(TAG, "No Calendars");
			} else {
				LorriTorLog.logInfo(TAG, "Listing Selected Calendars Only");

				do {
					String displayName = cur.getString(cur
							.getColumnIndex(AccountHelper.accountNameColumn()));
					String accountTypeValue = cur.getString(cur
							.getColumnIndex(AccountHelper.accountTypeColumn()));
					String calendarID = cur.getString(cur
							.getColumnIndex("_id"));
					// accountType is the receiver, so it must be set, as setAccount does, before
					// this runs. A row whose type column is null simply fails the test.
					if (accountType.equals(accountTypeValue)) {
						if (accountName.equals(displayName)) {
							calendarFound = true;
							calendarId = Integer.parseInt(calendarID);
							break;
						}
					}
				} while (cur.moveToNext());

				cur.close();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logError(TAG, "GetCalendarID exception" + e.getMessage());
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
		}
	}

	/**
	 * Creates a visible calendar with sync enabled for the current account, using the sync-adapter
	 * query parameter. calendarId becomes the id in the returned URI. It returns 0 on success and
	 * 1 on any exception, including a null insert result. In that case calendarId keeps its
	 * earlier value.
	 */
	synchronized private int insertSyncAccount() {
		int result = 0;
		try {

			ContentValues values = new ContentValues();
			// Only a non-native account gets the account columns and names. The display name falls
			// back to the account name when the helper has none.
			if (!accountType.equalsIgnoreCase("native")) {
				
				values.put(AccountHelper.accountNameColumn(), accountName);
				values.put(AccountHelper.accountTypeColumn(), accountType);		
				
				String display_name = accountName;
				if(AccountHelper.getDisplayName() != null){
					display_name = AccountHelper.getDisplayName();
				}
				
				values.put("name",display_name);
				values.put( BookmarkUris.displayNameColumn(),display_name);			
				values.put("ownerAccount", accountName);
			}

			values.put( BookmarkUris.visibleColumn(), 1);
			values.put("sync_events", 1);
			values.put( BookmarkUris.accessLevelColumn(), 700);
			values.put( BookmarkUris.colorColumn(), 0xFF123456);
			values.put( BookmarkUris.timezoneColumn(), "America/Los_Angeles");
			
			// Google accounts also get feed addresses. On Ice Cream Sandwich and later they go
			// into the cal_sync columns; earlier releases use a single "url" column.
			if (accountType.equalsIgnoreCase("com.google")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					String allCalendars = String
							.format("https://www.google.com/calendar/feeds/%s/private/full",
									URLEncoder.encode(accountName));
					values.put("cal_sync1", allCalendars);
					allCalendars = String.format(
							"https://www.google.com/calendar/feeds/default/allcalendars/full/%s",
							URLEncoder.encode(accountName));
					values.put("cal_sync2", allCalendars);
					values.put("cal_sync3", allCalendars);
				} else{
					values.put(
							"url",
							String.format(
									"https://www.google.com/calendar/feeds/%s/private/full",
									URLEncoder.encode(accountName)));
				}
			}

			Uri calUri = CalendarsTable.CONTENT_URI;

			Uri.Builder builder = calUri.buildUpon().appendQueryParameter(
					"caller_is_syncadapter", "true");

			// The same account name and type go into the query string as well as the row.
			if (!accountType.equalsIgnoreCase("native")) {				

				builder.appendQueryParameter(AccountHelper.accountNameColumn(), accountName);
				builder.appendQueryParameter(AccountHelper.accountTypeColumn(),accountType);
			}
			calUri = builder.build();
			Uri ret = resolver.insert(calUri, values);

			calendarId = Integer.parseInt(ret.getLastPathSegment());
			LorriTorLog.logInfo(TAG, "insertSyncAccount:" + ret);
		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logError(TAG, "InsertSyncAccount exception" + e.getMessage());
			result = 1;
		}

		return result;
	}

	/**
	 * Stores one record as an event. The isHistory flag is passed on only to the JSON path. On
	 * success it returns 0, or insertRet if the reminder minutes stay unset. Failures return 20019
	 * for an empty field list, an unparsable time or a failed insert, 20004 for a non-event record
	 * and 1 for any exception. Field 101 (start time) is needed, since the steps after the loop
	 * call methods on dtstart.
	 */
	public int addEvent(ItemRecord item_record, boolean isHistory) {
		int insertRet = 0;
		if (item_record != null && item_record.itemsByType.containsKey(10000))
		{
			insertRet = addEventFromJson(item_record, isHistory);
		}
		else
		{
			try {
				if (CalendarEventWriter.isEvent(item_record)) {
					ContentValues values = new ContentValues();
					Time dtstart = null;
					Time dtend = null;
					Time remvalues = null;
					String remvtmzone = null;
					int recurtype = 0;
					int hasreminder = 0;
					int remtm = 0;
					long remind_min = -1;
					String tmzone = CalendarEventWriter.getTimeZone(item_record);
					// reading each field from items
					Enumeration iter = item_record.itemsByType.keys();
					while (iter.hasMoreElements()) {
						Integer nfieldid = (Integer) iter.nextElement();
						// items of specified field type
						List fieldlist = (ArrayList) item_record.itemsByType.get(nfieldid); 
						ItemField field = new ItemField();  
						if (fieldlist.size() <= 0) {
							LorriTorLog.logWarn(TAG, "ITEM NO DATA ,FIELDID :" + nfieldid);
							return 20019;
						}
						ItemField item_field = (ItemField) fieldlist.get(0);
						if (nfieldid == 1) {
							continue;
						} else if (nfieldid == 11
								|| nfieldid == 16) {
							values.put("title",
									item_field.value.replace("\r\n", "\n"));
						} else if (nfieldid == 13) {
							values.put("eventLocation",
									item_field.value.replace("\r\n", "\n"));
						} else if (nfieldid == 12) {
							values.put("description",
									item_field.value.replace("\r\n", "\n"));
						} else if (nfieldid == 101) {
							dtstart = parseTime(
									item_field.value, tmzone);
							// set the time
							if (dtstart == null) {
								return 20019;
							}
							values.put("dtstart", dtstart.toMillis(false));
							values.put("eventTimezone", TimeZone.getDefault()
									.getID());
						} else if (nfieldid == 102) {
							dtend = parseTime(
									item_field.value, tmzone);
							// set the time
							if (dtend == null) {
								return 20019;
							}
							values.put("dtend", dtend.toMillis(false));
						} else if (nfieldid == 204) {
							// A value already in "P..." form is kept as is. Otherwise it is read
							// as minutes, so 90 becomes "P5400S", and 0 adds nothing. When dtstart
							// and dtend are both set, the duration written after the loop replaces
							// this value.
							if (item_field.value.matches("P.*")) {
								values.put("duration", item_field.value);
							} else {
								int duration = item_field.getIntValue();
								if (duration != 0) {
									values.put("duration","P"+ Integer.toString(duration * 60)+ "S");
								}
							}
						} else if (nfieldid == 208) {
							recurtype = item_field.getIntValue();
						} else if (nfieldid == 104) {
							remvtmzone = item_field.value;
						} else if (nfieldid == 201) {
							// Only the first child of a positive alarm count is read. Type 105 is
							// an absolute alarm time, converted to minutes once dtstart is known.
							// Type 230 is already a number of minutes. Any children at all set
							// hasreminder; only types 105 and 230 set hasAlarm.
							int alarmcount = item_field.getIntValue();
							if (alarmcount > 0) {
								if (item_field.children.size() > 0) {
									ItemField childs = (ItemField) item_field.children
											.get(0);
									if (childs.getType() == 105) {
										values.put("hasAlarm", 1);
										remvalues = parseTime(
												childs.value, tmzone);
										remtm = 1;
									} else if (childs.getType() == 230) {
										values.put("hasAlarm", 1);
										remind_min = Long.parseLong(childs.value);
									}
									hasreminder = 1;
								} else {
									hasreminder = 1;
								}
							}
						} else if (nfieldid == 221) {
							// On API 14 and later, transparency 0 stores availability 1 and any
							// other value stores 0. Older releases skip the column.
							if (Build.VERSION.SDK_INT >= 14) {
								int transparency = item_field.getIntValue();
								if (transparency == 0) {
									values.put("availability", 1);
								} else
									values.put("availability", 0);
							}
						}
					}
					String strRRule = CalendarEventWriter.getRecurrenceRule2(item_record,dtstart,recurtype,remvtmzone);
					if (strRRule != null && strRRule.length() > 0) {
						values.put("rrule", strRRule);
					}
					// A missing, invalid (-1) or earlier-than-start end is set equal to the start,
					// so the computed duration is "P0S".
					if (dtend == null || dtend.toMillis(false) == -1 || dtstart.toMillis(false) > dtend.toMillis(false)) {
						values.put("dtend", dtstart.toMillis(false));
						dtend = dtstart;
					}
					if (dtstart != null && dtend != null) {
						String sduration = durationBetween(dtstart, dtend);
						if (sduration.length() > 0)
							values.put("duration", sduration);
					}
					values.put("calendar_id", calendarId);
					values.put( BookmarkUris.eventFlagColumn(), 0);
					values.put("hasExtendedProperties", 0);
					Uri itemuri = null;
					Uri calentserURI = EventsTable.CONTENT_URI;
					// Before API 14, the plain Events URI is used. From 14 on, the sync-adapter
					// URI is used, with account parameters for non-native accounts, and one more
					// flag column is written.
					if (Build.VERSION.SDK_INT < 14) {
						itemuri = resolver.insert(EventsTable.CONTENT_URI,
								values);
					} else {
						values.put( BookmarkUris.modernEventFlagColumn(), 0);
						Uri.Builder builer = calentserURI.buildUpon()
								.appendQueryParameter("caller_is_syncadapter",
										"true");
						if (!accountType.equalsIgnoreCase("native")) {
							builer.appendQueryParameter(AccountHelper.accountNameColumn(),
									accountName);
							builer.appendQueryParameter(AccountHelper.accountTypeColumn(),
									accountType);
						}
						calentserURI = builer.build();
						itemuri = resolver.insert(
								calentserURI, values);
					}

					LorriTorLog.logInfo(TAG, values.toString());
					if (itemuri == null) {
						LorriTorLog.logError(TAG, "INSERT ENVETN FAILED!"); 
						return 20019;
					}
					this.insertedUris.add(itemuri);
					if (hasreminder != 0) {
						// The same ContentValues object is reused for the reminder row, so it is
						// cleared first.
						values.clear();
						values.put("event_id",
								itemuri.getLastPathSegment());
						if (remtm != 0) {
							remind_min = CalendarEventWriter.minutesBetween(
									dtstart, remvalues);
						}
						// Reminders are capped at one week: 7 * 24 * 60 = 10080 minutes. An alarm
						// 12000 minutes early is stored as 10080.
						if (remind_min > 7 * 24 * 60) {
							remind_min = 7 * 24 * 60;
						}
						// -1 means no minutes could be found, for example an alarm child of
						// another type. The event is then kept and no reminder row is added.
						if (remind_min != -1) {
							values.put("minutes", remind_min);
						} else {
							return insertRet;
						}
						Uri remuri = null;
						remuri = resolver.insert(RemindersTable.CONTENT_URI,
								values);
						LorriTorLog.logInfo(TAG, values.toString());
						if (remuri != null) {
							this.insertedUris.add(remuri);
						} else {
							LorriTorLog.logWarn(TAG,
									"INSERT Event  Reminder failed ,Event id :" + itemuri.getLastPathSegment());
							return 20019;
						}
					}
				} else {
					insertRet = 20004;
				}
			} catch (Exception e) {
				LorriTorLog.logError(TAG, "addNewOneEvent Exception" + e.getMessage());
				e.printStackTrace();
				insertRet = 1;
			}
		}
		return insertRet;
	}

	/**
	 * Passes a JSON item to the reader created by startSync, so initialize must already have run.
	 */
	public int importJson(JSONObject json) {
		return syncer.readItem(json);
	}
	
	/**
	 * Stores the account, then makes sure a matching calendar exists. It reuses one that
	 * findCalendarId finds, and otherwise inserts one, which also sets calendarId.
	 */
	@Override
	public void setAccount(String type, String  name){
		super.setAccount(type, name);
		
		this.calendarFound = false;
		findCalendarId();
		if(!this.calendarFound){
			insertSyncAccount();
		}
	}
	

	/**
	 * Inserts an event whose columns are copied from a JSON text in the first value of field
	 * 10000. It returns 1 for a null record or any exception, 0 when field 10000 is absent, and
	 * 20019 when the event insert fails. Otherwise it returns the result of adding reminders. Each
	 * copied value is cast to String, so a number or boolean in the JSON throws and yields 1.
	 */
	public int addEventFromJson(ItemRecord item_record, boolean isHistory) {
		int iRet = 1;
		
		descriptions.clear();
		
		
		try{
			if(item_record == null)
				return iRet;
		    ArrayList itemlst = (ArrayList) item_record.itemsByType.get(10000);
		    if (itemlst == null) {
		    	return 0;
		    }			
		    
			ItemField _item = (ItemField) itemlst.get(0);
			String _str = _item.value;
			JSONObject json = new JSONObject(_str);
			
			ContentValues values = new ContentValues();
			values.put("eventTimezone", TimeZone.getDefault()
					.getID());
			
			if(json.has("title"))
				values.put("title",(String)json.get("title"));
			
			if(json.has("deleted"))
				values.put("deleted",(String)json.get("deleted"));
			
			if(json.has("eventLocation"))
				values.put("eventLocation",(String)json.get("eventLocation"));
			
			if(json.has("description"))
			{
				String _desc = (String)json.get("description");
				// inset at the first location.
				descriptions.add(0, _desc);
			}
			
			if(descriptions.size() > 0)
			{
				int nSize = descriptions.size();
				StringBuilder _descBuiler = new StringBuilder();
				String _tmp = null;
				for(int n=0;n<nSize;n++)
				{
					_tmp = (String)descriptions.get(n);
					if(n == nSize -1)
						_descBuiler.append(_tmp);
					else
						_descBuiler.append(_tmp +"\n");
				}
				values.put("description",_descBuiler.toString());
			}


			// When both dtend and duration are present, duration is dropped from the JSON so only
			// the end time is stored.
			if(json.has("dtend"))
			{
			    String strdtend =(String)json.get("dtend");
				values.put("dtend",strdtend);
				
				if(json.has("duration")){
					json.remove("duration");
				}
			}

			if(json.has("dtstart"))
				values.put("dtstart",(String)json.get("dtstart"));
			
			if(json.has("duration")){
				values.put("duration",(String)json.get("duration"));
			}

			if(json.has("hasAlarm")){
				values.put("hasAlarm",(String)json.get("hasAlarm"));
			}

			if(json.has("rrule")){
				values.put("rrule",(String)json.get("rrule"));
			}
			
			if(json.has("eventTimezone")){
				values.put("eventTimezone",(String)json.get("eventTimezone"));
			}

			if(json.has("allDay")){
				values.put("allDay",(String)json.get("allDay"));
			}
							
			values.put("calendar_id", calendarId);
			values.put("hasExtendedProperties", 0);
			
			Uri itemuri = null;
						
			// Unlike addEvent, this always uses the plain Events URI with no sync-adapter
			// parameter and no flag columns.
			itemuri = resolver.insert(EventsTable.CONTENT_URI,values);

			LorriTorLog.logInfo(TAG, values.toString());
			if (itemuri != null) {
				
				this.insertedUris.add(itemuri);
				
				//handle reminder
				if(json.has("minutes")){
					String strMin =(String)json.get("minutes");
					iRet = addReminders(strMin, itemuri);
				} else {
					iRet = 0;
				}
				
				// The second minutes list is added only if the first one fully succeeded, or if
				// there was none.
				if(iRet == 0 && json.has("FDCustomize_minutes")){
					String strMin =(String)json.get("FDCustomize_minutes");
					iRet =  addReminders(strMin, itemuri);
				}
				
			} else {
				LorriTorLog.logError(TAG, "INSERT ENVETN FAILED!");
				iRet = 20019;
			}

		}catch(Exception e1){
			LorriTorLog.logError(TAG, "addNewOneEvent Exception" + e1.getMessage());
			e1.printStackTrace();
			iRet = 1;
		}
		
		return iRet;
	}	

	/**
	 * Counts non-deleted events in all calendars, not only the current account's. It returns 0
	 * when the query yields no cursor or throws.
	 */
	public int countEvents() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = resolver.query(EventsTable.CONTENT_URI, null,
					"deleted= 0 " , null, null);

			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logErrorWithThrowable(TAG, "Event Counts Exception.", e);
			if (cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		LorriTorLog.logInfo("[calendar query]", String.format("calendar count:%d", count));
		return count;
	}
	
	/**
	 * Returns 0 when all rows were handled and 1 when anything threw. A cursor left open by the
	 * exception is closed in the catch.
	 */
	public int deleteAllEvents() {

		Cursor cursor = null;
		int insertRet = 0;
		try {
			// This deletes only rows whose calendar_id equals calendarId, and clears
			// reminders first when hasAlarm is "1".
			cursor = resolver.query(EventsTable.CONTENT_URI, null,
					"calendar_id=" + calendarId, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String eventid = cursor
							.getString(cursor.getColumnIndex("_id"));
					String hasAlarm = cursor.getString(cursor
							.getColumnIndex("hasAlarm"));
					if ((hasAlarm != null) && ("1".equals(hasAlarm))) {
						resolver.delete(RemindersTable.CONTENT_URI,
								"event_id=" + eventid, null);
					}
					// Each event is deleted through its own URI, which is the Events URI with the
					// id appended.
					Uri deleteEvent = Uri.withAppendedPath(EventsTable.CONTENT_URI,
							eventid);
					resolver.delete(deleteEvent,
							null, null);

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logErrorWithThrowable(TAG, "DeleteAllEvents Exception.", e);
			insertRet = 1;
			if (cursor != null && cursor.isClosed() == false)
				cursor.close();
		}

		return insertRet;
	}
	
	/**
	 * Uses the account filter chosen in the constructor. Any exception, including a query that
	 * returns no cursor, leaves the count at 0.
	 */
	public int countEventsInPhone() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = resolver.query(EventsTable.CONTENT_URI, null,
					selection, null, null);

			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logErrorWithThrowable(TAG, "InquireCalendarNumbers Exception.", e);
			if (cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		LorriTorLog.logInfo("[calendar query]", String.format("calendar count in phonememory:%d", count));
		return count;
	}	

	/**
	 * Opens a new reader and returns the result of its openCursor. Later importJson and finishSync
	 * calls use this reader.
	 */
	public int startSync() {
		syncer = new CalendarReader(context);
		return syncer.openCursor();
	}

	public int finishSync() {
		return syncer.close();
	}

	@Override
	public int addNewItem(ItemRecord item_record, boolean last) {
		// The last flag becomes addEvent's isHistory argument.
		return addEvent(item_record, last);
	}

	@Override
	public int addItemFromJson(JSONObject json) {
		return importJson(json);
	}

	@Override
	public int getCount() {
		return countEvents();
	}

	@Override
	public int getPhoneMemCount() {
		return countEventsInPhone();
	}

	@Override
	public int deleteAll() {
		return deleteAllEvents();
	}

	@Override
	public int initialize() {
		return startSync();
	}

	@Override
	public int release() {
		return finishSync();
	}
}
