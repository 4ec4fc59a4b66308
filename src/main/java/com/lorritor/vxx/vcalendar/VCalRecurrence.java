package com.lorritor.vxx.vcalendar;

import com.lorritor.publicobj.Field;
import com.lorritor.publicobj.Item;

import java.util.HashMap;

/**
 * Holds one parsed vCalendar recurrence rule as strings, and copies it into an Item as fields. An
 * empty string means "not set", and AddRecurrenceToItem skips it; no field is ever null.
 */
public class VCalRecurrence {

	private String strRecurType;
	private String strStartTime;
	private String strEndTime;
	private String strDayOfMonth;
	private String strMonthOfYear;
	private String strDayOfYear;
	private String strWeekFlag;
	private String strWeekMask;
	private String strInterval;
	private String strInstance;
	private String strRepeatTime;

	public VCalRecurrence() {

		ResetRecurrence();
	}

	public void ResetRecurrence() {

		strRecurType = "";
		strStartTime = "";
		strEndTime = "";
		strDayOfMonth = "";
		strMonthOfYear = "";
		strDayOfYear = "";
		strWeekFlag = "";
		strWeekMask = "";
		strInterval = "";
		strInstance = "";
		strRepeatTime = "";
	}

	// parse the recurrence rule into the vxx recurrence values.
	public boolean InitRecurrence(String strRecurValue) {

		// sample formats
		// MD1 3 1T123456 / MD1 03 1T123456 / MD1 13 1T123456
		// MP1 1+ TU W 1T123456 / MP3 1- SA (note: +/- should be disregarded)
		// M15 / D1 x 2T123456
		// W1 SU MO TU 2T123456
		// YM1 1 1T123456 / YM1 13 1T123456
		// YD1 4 1T123456 / YD1 30 1T123456

		boolean bRet = false;

		// Rules shorter than two characters leave every field unchanged. A null rule throws
		// NullPointerException. Fields from an earlier call are not cleared here, so call
		// ResetRecurrence before reusing the instance.
		if (strRecurValue.length() < 2)
			return bRet;

		// split strRecurValue based on "." and " "
		String strSeparatingChar = " ";
		// A single "." anywhere in the rule makes "." the only separator, e.g. "W1.MO.TU" is split
		// on ".", and its spaces are then kept as part of the tokens.
		if (strRecurValue.indexOf(".") != -1)
			strSeparatingChar = ".";

		// dispatch by recurrence type
		if (strRecurValue.startsWith("MP")) {
			ParseMonthlyByPos(strRecurValue, strSeparatingChar);
		}

		else if (strRecurValue.startsWith("MD")) {
			ParseMonthlyByDay(strRecurValue, strSeparatingChar);
		}

		else if (strRecurValue.startsWith("M")) {
			// Any other rule starting with "M", e.g. "M15", lands here, and ParseMinuteOp sets
			// nothing, so the type and interval stay as they were.
			ParseMinuteOp(strRecurValue, strSeparatingChar);
		}

		else if (strRecurValue.startsWith("D")) {
			ParseDaily(strRecurValue, strSeparatingChar);
		}

		else if (strRecurValue.startsWith("W")) {

			ParseWeekly(strRecurValue, strSeparatingChar);
		}

		else if (strRecurValue.startsWith("YM")) {
			ParseYearlyByMonth(strRecurValue, strSeparatingChar);
		}

		else if (strRecurValue.startsWith("YD")) {
			ParseYearlyByDay(strRecurValue, strSeparatingChar);
		}

		// We should disregard the end time which is less than 8 (date only)
		if (strEndTime.length() > 0 && strEndTime.length() < 8)
			strEndTime = "";

		bRet = strRecurType.length() > 0;

		return bRet;
	}

	// create a field for the recurrence added into the input Item passed in
	public void AddRecurrenceToItem(String strRecurTag,
			HashMap<String, Integer> hmVCalTagToID, Item item) {

		// add single date
		if (strStartTime.length() > 0) {

			// A tag missing from hmVCalTagToID is skipped silently; keys are the tag plus a suffix
			// such as ";STARTTIME".
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";STARTTIME");
			if (fieldID != null)
				item.AddFieldString(fieldID, strStartTime);
		}

		if (strEndTime.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";ENDTIME");
			if (fieldID != null)
				item.AddFieldString(fieldID, strEndTime);
		}

		if (strRepeatTime.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";REPEATTIME");
			if (fieldID != null)
				item.AddFieldString(fieldID, strRepeatTime);
		}

		// One recurrence Field is built per call and always added to the item, even when no value
		// was set. The start, end and repeat times go onto the item directly instead.
		Field fieldRecur = new Field();

		if (strRecurType.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";TYPE");
			if (fieldID != null)
				fieldRecur.SetStringData(fieldID, strRecurType);
		}

		if (strDayOfMonth.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";DAYOFMONTH");
			if (fieldID != null) {
				Field fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID, strDayOfMonth);
				fieldRecur.AddProperty(fieldProperty);
			}
		}

		if (strMonthOfYear.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";MONTHOFYEAR");
			if (fieldID != null) {
				Field fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID, strMonthOfYear);
				fieldRecur.AddProperty(fieldProperty);
			}
		}

		if (strDayOfYear.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";DAYOFYEAR");
			if (fieldID != null) {
				Field fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID, strDayOfYear);
				fieldRecur.AddProperty(fieldProperty);
			}
		}

		if (strInstance.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";INSTANCE");
			if (fieldID != null) {
				Field fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID, strInstance);
				fieldRecur.AddProperty(fieldProperty);
			}
		}

		if (strWeekFlag.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";WEEKFLAG");
			if (fieldID != null) {
				Field fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID, strWeekFlag);
				fieldRecur.AddProperty(fieldProperty);
			}
		}

		if (strWeekMask.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";WEEKMASK");
			if (fieldID != null) {
				Field fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID, strWeekMask);
				fieldRecur.AddProperty(fieldProperty);
			}
		}

		if (strInterval.length() > 0) {
			Integer fieldID = hmVCalTagToID.get(strRecurTag + ";INTERVAL");
			if (fieldID != null) {
				Field fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID, strInterval);
				fieldRecur.AddProperty(fieldProperty);
			}
		}

		item.AddField(fieldRecur);
	}

	// MP interval WEEKFLAG{+|-} WEEKMASK(SU MO TU WE TH FR SA)
	// ENDTIME(YYYYMMDDTHHMMSSz)
	private void ParseMonthlyByPos(String strRecurValue,
			String strSeparatingChar) {

		// MP and MD both set type 3; the instance value (1 here, 0 in MD) is what tells them apart
		// downstream.
		strRecurType = String.valueOf(3);
		strInstance = String.valueOf(1);

		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);

		// there're other parameters in addition to frequency
		if (iSeparatingCharPos != -1) {

			// get the frequency of recurrence
			strInterval = strRecurValue.substring(2, iSeparatingCharPos);
			iSeparatingCharPos += 1;

			// get the WEEKFLAG
			int iSecondSeparatingCharPos = strRecurValue.indexOf(
					strSeparatingChar, iSeparatingCharPos);
			if (iSecondSeparatingCharPos != -1) {

				strWeekFlag = strRecurValue.substring(iSeparatingCharPos,
						iSecondSeparatingCharPos);
				iSecondSeparatingCharPos += 1;
				// this copy is for remaining parsing work
				// sample: "SU MO TU WE 2T123456"
				String strSpare = strRecurValue
						.substring(iSecondSeparatingCharPos);

				// get the WEEKMASK from the strSpare
				{
					int iWeekMask = 0;
					// Day names are read two characters at a time, each followed by at most one
					// separator. Parsing stops at the first token that is not a day name, and that
					// token is left for the end-time check. Example: "SU MO TU 2T123456" gives
					// 1|2|4 = 7 and leaves "2T123456".
					while (strSpare.length() >= 2) {
						if (strSpare.startsWith("SU"))

							iWeekMask |= 1;
						else if (strSpare.startsWith("MO"))
							iWeekMask |= 2;
						else if (strSpare.startsWith("TU"))
							iWeekMask |= 4;
						else if (strSpare.startsWith("WE"))
							iWeekMask |= 8;
						else if (strSpare.startsWith("TH"))
							iWeekMask |= 16;
						else if (strSpare.startsWith("FR"))
							iWeekMask |= 32;
						else if (strSpare.startsWith("SA"))
							iWeekMask |= 64;
						else
							break;

						// remove the week day
						if (strSpare.length() > 2)
							strSpare = strSpare.substring(2);
						else
							strSpare = "";

						// if strSpare starts with the separator, remove it
						if (strSpare.length() > 0
								&& strSpare.startsWith(strSeparatingChar))
							strSpare = strSpare.substring(1);
					}

					// Unlike the weekly rule, no default days are applied here, so the mask stays
					// empty when no day name follows.
					if (iWeekMask != 0)
						strWeekMask = String.valueOf(iWeekMask);
				}

				// update the ENDTIME with the leftover strSpare
				if (strSpare.length() > 0 && strSpare.charAt(0) >= '0'
						&& strSpare.charAt(0) <= '9'
						&& strSpare.indexOf("T") != -1)
					strEndTime = strSpare;
			}

			// The sign is dropped after the flag is read, e.g. "1+" becomes "1". This also runs
			// when no second separator was found and the flag is still empty.
			strWeekFlag = strWeekFlag.replace("+", "").replace("-", "");
		}
		// only frequency is available for this month recurrence
		else {

			strInterval = strRecurValue.substring(2);

		}
	}

	// MD interval day ENDTIME(YYYYMMDDTHHMMSSz)
	// eg: MD1 3 1T123456
	private void ParseMonthlyByDay(String strRecurValue,
			String strSeparatingChar) {

		strRecurType = String.valueOf(3);
		strInstance = String.valueOf(0);

		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);

		// there're other parameters in addition to frequency
		if (iSeparatingCharPos != -1) {

			// get the frequency of recurrence
			strInterval = strRecurValue.substring(2, iSeparatingCharPos);
			iSeparatingCharPos += 1;

			// get the DAYOFMONTH
			int iSecondSeparatingCharPos = strRecurValue.indexOf(
					strSeparatingChar, iSeparatingCharPos);
			if (iSecondSeparatingCharPos != -1) {

				String strTemp = strRecurValue.substring(iSeparatingCharPos,
						iSecondSeparatingCharPos);
				// A lone middle token is taken as the day only if it starts with a digit and has
				// no 'T', so an end time such as "1T123456" is never read as a day. In "MD1
				// 1T123456" that token is neither day nor end time, because the end time is only
				// taken after a second separator.
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') == -1)
						strDayOfMonth = strTemp;

				iSecondSeparatingCharPos += 1;
				// get the leftover as ENDTIME, if its starts with digit.
				strTemp = strRecurValue.substring(iSecondSeparatingCharPos);
				// The end time must start with a digit and contain 'T', as in "1T123456"; anything
				// else is ignored.
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') != -1)
						strEndTime = strTemp;
			} else {

				String strTemp = strRecurValue
						.substring(iSeparatingCharPos);
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') == -1)
						strDayOfMonth = strTemp;
			}

			// Signs are stripped, so "3-" becomes "3". This runs only when something followed the
			// interval.
			strDayOfMonth = strDayOfMonth.replace("+", "").replace("-", "");
		}
		// only frequency is available for this month recurrence
		else {

			strInterval = strRecurValue.substring(2);
		}
	}

	private void ParseMinuteOp(String strRecurValue, String strSeparatingChar) {

	}

	// D interval x ENDTIME(YYYYMMDDTHHMMSSz)
	private void ParseDaily(String strRecurValue, String strSeparatingChar) {

		// The daily rule has no day token, so everything after the first separator is the end-time
		// candidate, e.g. "D1 x 2T123456" gives "x 2T123456", which is rejected because it starts
		// with a letter.
		strRecurType = String.valueOf(1);
		strInstance = String.valueOf(1);

		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);

		// there're other parameters in addition to frequency parameter
		if (iSeparatingCharPos != -1) {

			strInterval = strRecurValue.substring(1, iSeparatingCharPos);
			iSeparatingCharPos += 1;

			// get the leftover as ENDTIME, if starts with digit.
			String strTemp = strRecurValue.substring(iSeparatingCharPos);
			if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
					&& strTemp.charAt(0) <= '9')
				if (strTemp.indexOf('T') != -1)
					strEndTime = strTemp;
		}
		// only frequency is available for this daily recurrence
		else {
			strInterval = strRecurValue.substring(1);
		}
	}

	// W interval SU MO TU .... ENDTIME(YYYYMMDDTHHMMSSz)
	private void ParseWeekly(String strRecurValue, String strSeparatingChar) {

		strRecurType = String.valueOf(2);
		strInstance = String.valueOf(1);

		// get the frequency of recurrence
		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);
		// only frequency is available for this weekly recurrence
		if (iSeparatingCharPos == -1)
			iSeparatingCharPos = strRecurValue.length();
		// D and W have one-letter prefixes, so the interval starts at index 1. The two-letter
		// types start at 2.
		strInterval = strRecurValue.substring(1, iSeparatingCharPos);

		// Without a separator the position is past the end of the rule, so strSpare becomes empty
		// rather than calling substring out of range.
		iSeparatingCharPos += 1;
		// this copy is for remaining parsing work
		// sample: "SU MO TU WE 2T123456"
		String strSpare = iSeparatingCharPos < strRecurValue.length()
				? strRecurValue.substring(iSeparatingCharPos) : "";

		// get the WEEKMASK from the strSpare
		{
			int iWeekMask = 0;
			while (strSpare.length() >= 2) {

				if (strSpare.startsWith("SU")) {
					// Day bits run SU=1, MO=2, TU=4, WE=8, TH=16, FR=32, SA=64. The default 0x3e
					// is 2+4+8+16+32 = 62, Monday through Friday.
					iWeekMask |= 1;
				} else if (strSpare.startsWith("MO")) {
					iWeekMask |= 2;
				} else if (strSpare.startsWith("TU")) {
					iWeekMask |= 4;
				} else if (strSpare.startsWith("WE")) {
					iWeekMask |= 8;
				} else if (strSpare.startsWith("TH")) {
					iWeekMask |= 16;
				} else if (strSpare.startsWith("FR")) {
					iWeekMask |= 32;
				} else if (strSpare.startsWith("SA")) {
					iWeekMask |= 64;
				} else {
					break;
				}

				// remove the week day from the strSpare
				if (strSpare.length() > 2)
					strSpare = strSpare.substring(2);
				else
					strSpare = "";

				// if strSpare starts with the separator, remove it
				if (strSpare.length() > 0
						&& strSpare.startsWith(strSeparatingChar))
					strSpare = strSpare.substring(1);
			}

			// no week day given: default to Monday through Friday
			if (iWeekMask == 0)
				iWeekMask = 0x3e;

			if (iWeekMask != 0)
				strWeekMask = String.valueOf(iWeekMask);
		}

		// update the ENDTIME with the leftover strRecurValue
		if (strSpare.length() > 0 && strSpare.charAt(0) >= '0'
				&& strSpare.charAt(0) <= '9')
			if (strSpare.indexOf('T') != -1)
				strEndTime = strSpare;
	}

	// YM int_value month_value ENDTIME(YYYYMMDDTHHMMSSz)
	// eg: YM1 10 1T123456
	// YM1 10
	private void ParseYearlyByMonth(String strRecurValue,
			String strSeparatingChar) {

		// YM and YD share type 4. Instance 0 marks a month-of-year rule and 1 a day-of-year rule.
		strRecurType = String.valueOf(4);
		strInstance = String.valueOf(0);

		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);

		// contains other parameters in addition to frequency parameter
		if (iSeparatingCharPos != -1) {

			// get the frequency of recurrence
			strInterval = strRecurValue.substring(2, iSeparatingCharPos);
			iSeparatingCharPos += 1;

			// get the MONTHOFYEAR
			int iSecondSeparatingCharPos = strRecurValue.indexOf(
					strSeparatingChar, iSeparatingCharPos);
			if (iSecondSeparatingCharPos != -1) {
				// get the MONTHOFYEAR
				String strTemp = strRecurValue.substring(iSeparatingCharPos,
						iSecondSeparatingCharPos);
				// The same digit-and-no-'T' test as the monthly day keeps a trailing end time out
				// of the month, e.g. "YM1 10" gives month "10".
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') == -1)
						strMonthOfYear = strTemp;

				iSecondSeparatingCharPos += 1;
				// get the leftover as ENDTIME, if the digits are 1st char
				strTemp = strRecurValue.substring(iSecondSeparatingCharPos);
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') != -1)
						strEndTime = strTemp;
			} else {
				String strTemp = strRecurValue
						.substring(iSeparatingCharPos);
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') == -1)
						strMonthOfYear = strTemp;
			}
		}
		// frequency is the only parameter
		else {
			strInterval = strRecurValue.substring(2);
		}
	}

	// YD int_value day_value ENDTIME(YYYYMMDDTHHMMSSz)
	// eg: YD1 10 1T123456
	// YD1 10
	private void ParseYearlyByDay(String strRecurValue,
			String strSeparatingChar) {

		strRecurType = String.valueOf(4);
		strInstance = String.valueOf(1);

		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);

		// contains other parameters in addition to frequency parameter
		if (iSeparatingCharPos != -1) {

			// get the frequency of recurrence
			strInterval = strRecurValue.substring(2, iSeparatingCharPos);
			iSeparatingCharPos += 1;

			// get the DAYOFYEAR
			int iSecondSeparatingCharPos = strRecurValue.indexOf(
					strSeparatingChar, iSeparatingCharPos);
			if (iSecondSeparatingCharPos != -1) {

				String strTemp = strRecurValue.substring(iSeparatingCharPos,
						iSecondSeparatingCharPos);
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') == -1)
						strDayOfYear = strTemp;

				iSecondSeparatingCharPos += 1;
				// get the leftover as ENDTIME
				strTemp = strRecurValue.substring(iSecondSeparatingCharPos);
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') != -1)
						strEndTime = strTemp;
			} else {
				String strTemp = strRecurValue
						.substring(iSeparatingCharPos);
				if (strTemp.length() > 0 && strTemp.charAt(0) >= '0'
						&& strTemp.charAt(0) <= '9')
					if (strTemp.indexOf('T') == -1)
						strDayOfYear = strTemp;
			}
		}
		// frequency is the only parameter
		else {
			strInterval = strRecurValue.substring(2);
		}
	}
}
