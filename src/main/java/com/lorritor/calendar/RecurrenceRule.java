/*
 * Keeps one recurrence's parts in public fields and renders them as an RRULE value in toString.
 * FREQ is always written; the other parts are written only when set: a non-empty until, a non-zero
 * count, interval or wkst, and positive list counts. Days are single bit flags, so weekDayToDay
 * only shifts SU by the week day. toString throws IllegalArgumentException for a frequency outside
 * 1 to 7, or for a wkst or byday entry that is not exactly one day flag.
 */
package com.lorritor.calendar;

import android.text.TextUtils;
import android.text.format.Time;

/**
 * An event recurrence, written out by toString as an RFC 5545 RRULE value, e.g.
 * "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE".
 */
public class RecurrenceRule {

	/**
	 * The default of 0 matches no frequency, so freq must be set before toString is called.
	 */
	public static final int SECONDLY = 1;
	public static final int MINUTELY = 2;
	public static final int HOURLY = 3;
	public static final int DAILY = 4;
	public static final int WEEKLY = 5;
	public static final int MONTHLY = 6;
	public static final int YEARLY = 7;

	/**
	 * Each day is one bit above the frequency codes, SU shifted left by 0 for Sunday up to 6 for
	 * Saturday.
	 */
	public static final int SU = 0x010000;
	public static final int MO = 0x020000;
	public static final int TU = 0x040000;
	public static final int WE = 0x080000;
	public static final int TH = 0x100000;
	public static final int FR = 0x200000;
	public static final int SA = 0x400000;

	public Time startDate;
	public int freq;
	// RFC 5545 date or date-time, written as is
	public String until;
	public int count;
	public int interval;
	public int wkst;

	// day flags (SU..SA) with their ordinal (0 = every, 2 = second, -1 = last)
	public int[] byday;
	public int[] bydayNum;
	/**
	 * Only the first bydayCount entries of byday and bydayNum are read, so the arrays may be
	 * longer than the count.
	 */
	public int bydayCount;
	public int[] bymonthday;
	public int bymonthdayCount;
	public int[] bymonth;
	public int bymonthCount;

	public void setStartDate(Time date) {
		startDate = date;
	}

	/**
	 * Day flag of a Time week day, 0 = Sunday to 6 = Saturday.
	 */
	public static int weekDayToDay(int weekDay) {
		if (weekDay < 0 || weekDay > 6) {
			throw new IllegalArgumentException("bad week day: " + weekDay);
		}
		// Week day 3 gives 0x010000 << 3 = 0x080000, which is WE.
		return SU << weekDay;
	}

	private static String dayToString(int day) {
		switch (day) {
		case SU:
			return "SU";
		case MO:
			return "MO";
		case TU:
			return "TU";
		case WE:
			return "WE";
		case TH:
			return "TH";
		case FR:
			return "FR";
		case SA:
			return "SA";
		default:
			throw new IllegalArgumentException("bad day: " + day);
		}
	}

	private static String freqToString(int freq) {
		switch (freq) {
		case SECONDLY:
			return "SECONDLY";
		case MINUTELY:
			return "MINUTELY";
		case HOURLY:
			return "HOURLY";
		case DAILY:
			return "DAILY";
		case WEEKLY:
			return "WEEKLY";
		case MONTHLY:
			return "MONTHLY";
		case YEARLY:
			return "YEARLY";
		default:
			throw new IllegalArgumentException("bad frequency: " + freq);
		}
	}

	private static void appendNumbers(StringBuilder s, String label, int count, int[] values) {
		// A count of 0 or less writes nothing, not even the label.
		if (count > 0) {
			s.append(label);
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					s.append(',');
				}
				s.append(values[i]);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("FREQ=").append(freqToString(freq));
		if (!TextUtils.isEmpty(until)) {
			s.append(";UNTIL=").append(until);
		}
		if (count != 0) {
			s.append(";COUNT=").append(count);
		}
		if (interval != 0) {
			s.append(";INTERVAL=").append(interval);
		}
		// No day flag is 0, so 0 here means no week start is written.
		if (wkst != 0) {
			s.append(";WKST=").append(dayToString(wkst));
		}
		if (bydayCount > 0) {
			s.append(";BYDAY=");
			for (int i = 0; i < bydayCount; i++) {
				if (i > 0) {
					s.append(',');
				}
				// Ordinal 0 writes the bare day; 2 with MO gives "2MO", and -1 with FR gives
				// "-1FR".
				if (bydayNum[i] != 0) {
					s.append(bydayNum[i]);
				}
				s.append(dayToString(byday[i]));
			}
		}
		appendNumbers(s, ";BYMONTHDAY=", bymonthdayCount, bymonthday);
		appendNumbers(s, ";BYMONTH=", bymonthCount, bymonth);
		return s.toString();
	}
}
