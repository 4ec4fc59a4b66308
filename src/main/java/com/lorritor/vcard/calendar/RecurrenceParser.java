/*
 * Parses a compact recurrence string such as "W1.MO.WE" or "MD1.15" into string fields and writes
 * them onto an ItemRecord. parse picks a separator (a dot if the text has one, otherwise a space)
 * and dispatches on the leading letters to one helper. Each helper sets type, instance, interval
 * and whichever day, month, weekday mask or end time its form carries. The fields are shared state
 * between parse and writeTo, and parse never clears them, so call reset before reusing an
 * instance. writeTo then looks each non-empty field up in a property-code map and emits it.
 */
package com.lorritor.vcard.calendar;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;

import java.util.HashMap;

public class RecurrenceParser
{
	/**
	 * Recurrence kind as a digit string: "1" from the daily form, "2" weekly, "3" either monthly
	 * form, "4" either yearly form.
	 */
	private String	type;
	private String	startTime;
	private String	endTime;
	private String	dayOfMonth;
	private String	monthOfYear;
	private String	dayOfYear;
	/**
	 * Week position text from the positional monthly form, with any + or - removed.
	 */
	private String	weekFlag;
	/**
	 * Decimal string of the weekday bit sum, Sunday 1 up to Saturday 64; MO and WE give 2 + 8 =
	 * "10".
	 */
	private String	weekMask;
	private String	interval;
	/**
	 * "1" for the positional monthly, daily, weekly and yearly-by-day forms; "0" for the
	 * monthly-by-day and yearly-by-month forms.
	 */
	private String	instance;
	private String	repeatTime;

	public RecurrenceParser()
	{
		// Starts every field as an empty string rather than null, so the length checks and replace
		// calls elsewhere need no null tests.
		this.reset();
	}

	/**
	 * Reads "MP<interval><sep><week><sep><days...><end>". For "MP2.1+.MO.TU" the interval is "2",
	 * weekFlag "1" and weekMask "6" (2 + 4). Without any separator, everything after "MP" is the
	 * interval.
	 */
	private void parseMonthByPosition(String seg, String dot)
	{
		this.type = String.valueOf(3);
		this.instance = "1";
		int idx = seg.indexOf(dot);
		if(idx == -1)
		{
			this.interval = seg.substring(2);
			return;
		}
		this.interval = seg.substring(2, idx);
		int idx1 = idx + 1;
		idx = seg.indexOf(dot, idx1);
		if(idx != -1)
		{
			this.weekFlag = seg.substring(idx1, idx);
			idx1 = idx + 1;
			// From here idx1 is reused as the weekday bit accumulator instead of an index.
			String str = seg.substring(idx1);
			idx1 = 0;

			// collect the weekdays as a bit mask, Sunday = 1 ... Saturday = 64
			while(str.length() >= 2)
			{
				if(str.startsWith("SU"))
					idx1 |= 1;
				else if(str.startsWith("MO"))
					idx1 |= 2;
				else if(str.startsWith("TU"))
					idx1 |= 4;
				else if(str.startsWith("WE"))
					idx1 |= 8;
				else if(str.startsWith("TH"))
					idx1 |= 16;
				else if(str.startsWith("FR"))
					idx1 |= 32;
				else if(str.startsWith("SA"))
					idx1 |= 64;
				else
					break;
				// Drops the two-letter code and then at most one separator, so the next code
				// starts at position 0.
				if(str.length() > 2)
					str = str.substring(2);
				else
					str = "";
				if(str.length() > 0 && str.startsWith(dot))
					str = str.substring(1);
			}
			if(idx1 != 0)
				this.weekMask = String.valueOf(idx1);
			// Whatever is left after the weekday codes counts as an end time only if it starts
			// with a digit and contains a T; otherwise it is dropped.
			if(str.length() > 0 
					&& (str.charAt(0) >= '0' && str.charAt(0) <= '9')
					&& str.indexOf("T") != -1)
				this.endTime = str;
		}
		// Also runs when no week token followed the interval, which relies on weekFlag being a
		// string rather than null.
		this.weekFlag = this.weekFlag
				.replace("+", "").replace("-", "");
	}

	/**
	 * Reads "MD<interval><sep><day>[<sep><end>]"; "MD1.15" gives interval "1" and dayOfMonth "15".
	 * Only the single token after the first separator can be the day, and only if it starts with a
	 * digit and has no T (84 is the code of 'T'). An end time needs a leading digit and a T.
	 */
	private void parseMonthByDay(String seg, String dot)
	{
		this.type = String.valueOf(3);
		this.instance = "0";
		int idx = seg.indexOf(dot);
		if(idx != -1)
		{
			this.interval = seg.substring(2, idx);
			int idx1 = idx + 1;
			idx = seg.indexOf(dot, idx1);
			if(idx != -1)
			{
				String str = seg.substring(idx1, idx);
				if(str.length() > 0
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) == -1)
						this.dayOfMonth = str;
				str = seg.substring(idx + 1);
				if(str.length() > 0
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) != -1)
						this.endTime = str;
			}
			else
			{
				String str = seg.substring(idx1);
				if(str.length() > 0 
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) == -1)
						this.dayOfMonth = str;
			}
			// Strips sign characters, so "15-" becomes "15"; this runs only when a separator was
			// present.
			this.dayOfMonth = this.dayOfMonth
					.replace("+", "").replace("-", "");
		}
		else
			this.interval = seg.substring(2);
	}

	private void parseMonthDefault(String seg, String dot)
	{
	}

	/**
	 * Reads "D<interval>[<sep><end>]"; the prefix is one letter, so the interval starts at index 1
	 * and "D2" gives "2". Text after the separator is kept only as an end time.
	 */
	private void parseDaily(String seg, String dot)
	{
		this.type = String.valueOf(1);
		this.instance = "1";
		int idx = seg.indexOf(dot);
		if(idx != -1)
		{
			this.interval = seg.substring(1, idx);
			String str = seg.substring(idx + 1);
			if(str.length() > 0 
					&&(str.charAt(0) >= '0' && str.charAt(0) <= '9'))
				if(str.indexOf(84) != -1)
					this.endTime = str;
		}
		else
			this.interval = seg.substring(1);
	}

	/**
	 * Reads "W<interval><sep><days...><end>"; "W1.MO.WE" gives interval "1" and weekMask "10".
	 */
	private void parseWeekly(String seg, String dot)
	{
		this.type = String.valueOf(2);
		this.instance = "1";
		int idx = seg.indexOf(dot);
		if(idx == -1)
		{
			// Appending a separator lets the same substring arithmetic work without a day list:
			// seg.substring(idx + 1) is then empty.
			idx = seg.length();
			seg = seg + dot;
		}
		this.interval = seg.substring(1, idx);
		int idx1 = idx + 1;
		String str = seg.substring(idx1);
		idx1 = 0;
		while(str.length() >= 2)
		{
			if(str.startsWith("SU"))
				idx1 |= 1;
			else if(str.startsWith("MO"))
				idx1 |= 2;
			else if(str.startsWith("TU"))
				idx1 |= 4;
			else if(str.startsWith("WE"))
				idx1 |= 8;
			else if(str.startsWith("TH"))
				idx1 |= 16;
			else if(str.startsWith("FR"))
				idx1 |= 32;
			else if(str.startsWith("SA"))
				idx1 |= 64;
			else
				break;
			if(str.length() > 2)
				str = str.substring(2);
			else
				str = "";
			if(str.length() > 0 && str.startsWith(dot))
				str = str.substring(1);
		}
		// no weekdays given: default to Monday through Friday
		if(idx1 == 0)
			idx1 = 62;
		if(idx1 != 0)
			this.weekMask = String.valueOf(idx1);
		// As in the positional monthly form, leftover text becomes the end time only with a
		// leading digit and a T.
		if(str .length()> 0
				&& (str.charAt(0) >= '0' && str.charAt(0) <= '9')
				&& str.indexOf("T") != -1)
			this.endTime = str;
	}

	/**
	 * Same layout as the monthly-by-day form, but the token goes into monthOfYear; "YM1.6" gives
	 * interval "1" and monthOfYear "6". Unlike that form, + and - are not stripped.
	 */
	private void parseYearlyByMonth(String seg, String dot)
	{
		this.type = String.valueOf(4);
		this.instance = "0";
		int idx = seg.indexOf(dot);
		if(idx != -1)
		{
			this.interval = seg.substring(2, idx);
			int idx1 = idx + 1;
			idx = seg.indexOf(dot, idx1);
			if(idx != -1)
			{
				String str = seg.substring(idx1, idx);
				if(str.length() > 0 
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) == -1)
						this.monthOfYear= str;
				str = seg.substring(idx + 1);
				if(str.length() > 0 
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) != -1)
						this.endTime = str;
			}
			else
			{
				String str = seg.substring(idx1);
				if(str.length() > 0 
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) == -1)
						this.monthOfYear = str;
			}
		}
		else
			this.interval = seg.substring(2);
	}

	/**
	 * Same layout again, storing the token in dayOfYear and setting instance to "1".
	 */
	private void parseYearlyByDay(String seg, String dot)
	{
		this.type = String.valueOf(4);
		this.instance = "1";
		int idx = seg.indexOf(dot);
		if(idx != -1)
		{
			this.interval = seg.substring(2, idx);
			int idx1 = idx + 1;
			idx = seg.indexOf(dot, idx1);
			if(idx != -1)
			{
				String str = seg.substring(idx1, idx);
				if(str.length() > 0 
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) == -1)
						this.dayOfYear = str;
				str = seg.substring(idx + 1);
				if(str.length() > 0 
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) != -1)
						this.endTime = str;
			}
			else
			{
				String str = seg.substring(idx1);
				if(str.length() > 0 
						&& (str.charAt(0) >= '0' && str.charAt(0) <= '9'))
					if(str.indexOf(84) == -1)
						this.dayOfYear = str;
			}
		}
		else
			this.interval = seg.substring(2);
	}

	/**
	 * writeTo treats empty strings as absent, so after reset it emits only the bare root field.
	 */
	public void reset()
	{
		this.type = "";
		this.startTime = "";
		this.endTime = "";
		this.dayOfMonth = "";
		this.monthOfYear = "";
		this.dayOfYear = "";
		this.weekFlag = "";
		this.weekMask = "";
		this.interval = "";
		this.instance = "";
		this.repeatTime = "";
	}

	/**
	 * Keys in propCodes are propName plus a suffix such as ";TYPE". A missing key silently skips
	 * that field, and a non-Integer value fails the cast. Start, end and repeat times go straight
	 * onto the item; the rest nest under one root field.
	 */
	public void writeTo(String propName, HashMap propCodes, ItemRecord item)
	{
		if(this.startTime.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";STARTTIME");
			if(code != null)
				item.addStringField(code.intValue(), this.startTime);
		}
		if(this.endTime.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";ENDTIME");
			if(code != null)
				item.addStringField(code.intValue(), this.endTime);
		}
		if(this.repeatTime.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";REPEATTIME");
			if(code != null)
				item.addStringField(code.intValue(), this.repeatTime);
		}

		// The root field carries the type code as its own value and the other parts as children.
		// It is added to the item even when none of them were set.
		ItemField rootField = new ItemField();

		if(this.type.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";TYPE");
			if(code != null)
				rootField.setStringValue(code.intValue(), this.type);
		}
		if(this.dayOfMonth.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";DAYOFMONTH");
			if(code != null)
			{
				ItemField field = new ItemField();
				field.setStringValue(code.intValue(), this.dayOfMonth);
				rootField.addChild(field);
			}
		}
		if(this.monthOfYear.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";MONTHOFYEAR");
			if(code != null)
			{
				ItemField field = new ItemField();
				field.setStringValue(code.intValue(), this.monthOfYear);
				rootField.addChild(field);
			}
		}
		if(this.dayOfYear.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";DAYOFYEAR");
			if(code != null)
			{
				ItemField field = new ItemField();
				field.setStringValue(code.intValue(), this.dayOfYear);
				rootField.addChild(field);
			}
		}
		if(this.instance.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";INSTANCE");
			if(code != null)
			{
				ItemField field = new ItemField();
				field.setStringValue(code.intValue(), this.instance);
				rootField.addChild(field);
			}
		}
		if(this.weekFlag.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";WEEKFLAG");
			if(code != null)
			{
				ItemField field = new ItemField();
				field.setStringValue(code.intValue(), this.weekFlag);
				rootField.addChild(field);
			}
		}
		if(this.weekMask.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";WEEKMASK");
			if(code != null)
			{
				ItemField field = new ItemField();
				field.setStringValue(code.intValue(), this.weekMask);
				rootField.addChild(field);
			}
		}
		if(this.interval.length() > 0)
		{
			Integer code = (Integer)propCodes.get(propName + ";INTERVAL");
			if(code != null)
			{
				ItemField field = new ItemField();
				field.setStringValue(code.intValue(), this.interval);
				rootField.addChild(field);
			}
		}

		item.addItemField(rootField);
	}

	/**
	 * Returns false only for input shorter than two characters; an unrecognised prefix still
	 * returns true with the fields as they were.
	 */
	public boolean parse(String recur)
	{
		// Space is the default separator; any dot anywhere in the text switches the whole string
		// to dot-separated.
		String dot = " ";
		if(recur.length() < 2)
			return false;
		if(recur.indexOf(".") != -1)
			dot = ".";
		// The two-letter MP and MD checks must come before the single M check, which would
		// otherwise catch them.
		if(recur.startsWith("MP"))
			this.parseMonthByPosition(recur, dot);
		else if(recur.startsWith("MD"))
			this.parseMonthByDay(recur, dot);
		else if(recur.startsWith("M"))
			this.parseMonthDefault(recur, dot);
		else if(recur.startsWith("D"))
			this.parseDaily(recur, dot);
		else if(recur.startsWith("W"))
			this.parseWeekly(recur, dot);
		else if(recur.startsWith("YM"))
			this.parseYearlyByMonth(recur, dot);
		else if(recur.startsWith("YD"))
			this.parseYearlyByDay(recur, dot);
		// An end time of one to seven characters is discarded; eight or more characters are kept
		// as parsed.
		if(this.endTime.length() > 0
				&& this.endTime.length() < 8)
			this.endTime = "";
		return true;
	}
}
