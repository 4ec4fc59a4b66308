package com.lorritor.vcard.calendar;

import com.lorritor.vcard.codec.CodecSettings;

/**
 * vCalendar 1.0 lexer: the vCard 2.1 rules on a VCALENDAR record with nested VEVENT and VTODO
 * records. Alarm values are split into their components (run time; snooze; repeat; ...).
 */
public class CalendarSettings extends CodecSettings
{
	/** Characters that a backslash escapes in a value (from the vCalendar policy). */
	public static String escChar = ";\\";

	@Override
	protected String recordType()
	{
		return "VCALENDAR";
	}

	@Override
	protected String escapeChars()
	{
		return escChar;
	}

	@Override
	protected boolean escapeSingleField()
	{
		return true;
	}

	@Override
	protected boolean isStructured(String name)
	{
		return name.equals("AALARM") || name.equals("DALARM");
	}
}
