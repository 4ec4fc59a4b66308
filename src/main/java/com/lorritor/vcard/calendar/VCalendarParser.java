/*
 * Parses one vCalendar text into an ItemRecord. NUL characters are removed, CalendarSettings lexes
 * the text into the entries of a VCardReader, and the first VCALENDAR entry and the first VEVENT
 * or VTODO entry are picked from them. The BEGIN code is written first, then applyFields maps the
 * properties of the outer record and then those of the event or to-do through
 * calendarPropertyCodes. The charset for quoted-printable values is static state on VCardReader,
 * so parse sets it before lexing. On any failure the cleaned text is logged and false is returned.
 */
package com.lorritor.vcard.calendar;

import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.log.LorriTorLog;
import com.lorritor.vcard.ParseConfig;
import com.lorritor.vcard.VCardReader;
import com.lorritor.vcard.VxxEntry;
import com.lorritor.vcard.VxxProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Turns one vCalendar 1.0 text (a VCALENDAR with one VEVENT or VTODO) into an ItemRecord, with
 * the codes of ParseConfig.calendarPropertyCodes: the BEGIN code holds 0 for an event and 1 for a
 * to-do, RRULE becomes the recurrence group of RecurrenceParser, an alarm a group whose child holds
 * its run time, CATEGORIES and X-EPOCAGENDAENTRYTYPE the code of calendarComponentCodes. The
 * lexer joins folded lines whether or not the caller has unfolded them already (isFolding).
 */
public class VCalendarParser
{
	/**
	 * Returns true only when the lexer accepts the text and a VEVENT or VTODO entry exists; fields
	 * are added to item only in that case.
	 */
	public boolean parse(ParseConfig cfg, String buffer, ItemRecord item, boolean isFolding)
	{
		boolean isOK = false;
		try
		{
			// This is a static field, so it must be set before the reader decodes anything, and
			// later readers keep it.
			VCardReader.quotedPrintCharset = cfg.calendarQuotedPrintCharset;
			VCardReader reader = new VCardReader(cfg.calendarDefaultCharset, null, false);
			buffer = buffer.replaceAll("\0", "");
			// The text is encoded to UTF-8 and read back with the same charset, so the lexer sees
			// the same characters.
			isOK = new CalendarSettings().parse(
					new ByteArrayInputStream(buffer.getBytes("UTF-8")), "UTF-8", reader);
			if (isOK)
			{
				VxxEntry calendar = null;
				VxxEntry entity = null;
				// Only the first entry of each kind is kept: for VCALENDAR, VEVENT, VTODO the
				// VTODO is ignored.
				for (int i = 0; i < reader.entries.size(); ++i)
				{
					VxxEntry entry = reader.entries.get(i);
					if (calendar == null && entry.name.equals("VCALENDAR"))
						calendar = entry;
					else if (entity == null && (entry.name.equals("VEVENT") || entry.name.equals("VTODO")))
						entity = entry;
				}
				if (entity == null)
				{
					LorriTorLog.logError("VCalendarParser", "no VEVENT or VTODO");
					isOK = false;
				}
				else
				{
					Integer code = (Integer) cfg.calendarPropertyCodes.get("BEGIN");
					// The BEGIN code is optional; when it is mapped it holds "0" for VEVENT and
					// "1" for VTODO.
					if (code != null)
						item.addStringField(code.intValue(), entity.name.equals("VEVENT") ? "0" : "1");
					// The outer record's fields go into item before the entity's fields, and both
					// are added, not merged.
					if (calendar != null)
						applyFields(cfg, calendar, item);
					applyFields(cfg, entity, item);
				}
			}
		}
		catch (IOException ex)
		{
			LorriTorLog.logErrorWithThrowable("VCalendarParser", ex.getMessage(), ex);
			isOK = false;
		}
		if (!isOK)
		{
			// Because of the earlier replacement, the logged buffer has its NUL characters
			// removed.
			LorriTorLog.logError("VCalendarParser", "fail in parsing vcalendar: \n" + buffer);
		}
		return isOK;
	}

	private void applyFields(ParseConfig cfg, VxxEntry entry, ItemRecord item)
	{
		for (int i = 0; i < entry.properties.size(); ++i)
		{
			VxxProperty prop = entry.properties.get(i);
			// FDINCORRECTFIELD is the name the lexer gives a property whose value failed to
			// decode.
			if (prop.value.length() == 0 || prop.name.equals("FDINCORRECTFIELD"))
				continue;
			Integer code = (Integer) cfg.calendarPropertyCodes.get(prop.name);
			// RRULE is tested before the code lookup, so RecurrenceParser writes it through the
			// whole code map even when RRULE itself has no code.
			if (prop.name.equals("RRULE"))
			{
				RecurrenceParser recurrence = new RecurrenceParser();
				recurrence.parse(prop.value);
				recurrence.writeTo(prop.name, cfg.calendarPropertyCodes, item);
			}
			else if (code == null)
			{
				continue;
			}
			else if (prop.name.equals("AALARM") || prop.name.equals("DALARM"))
			{
				// An alarm is a group whose own field holds "1" and whose child, under the code of
				// "AALARM;TIME" or "DALARM;TIME", holds the run time. The run time is the first
				// component, so "T;S;R" gives "T", while ";S" gives an empty run time and a group
				// with no child.
				ItemField alarm = new ItemField();
				alarm.setStringValue(code.intValue(), "1");
				Integer timeCode = (Integer) cfg.calendarPropertyCodes.get(prop.name + ";TIME");
				String runTime = prop.components.get(0);
				if (timeCode != null && runTime.length() > 0)
				{
					ItemField time = new ItemField();
					time.setStringValue(timeCode.intValue(), runTime);
					alarm.addChild(time);
				}
				item.addItemField(alarm);
			}
			else if (prop.name.equals("CATEGORIES") || prop.name.equals("X-EPOCAGENDAENTRYTYPE"))
			{
				// Upper-casing makes "appointment" and "APPOINTMENT" map to the same number; a
				// value with no mapping adds no field.
				Integer kind = (Integer) cfg.calendarComponentCodes.get(prop.value.toUpperCase());
				if (kind != null)
					item.addStringField(code.intValue(), String.valueOf(kind));
			}
			else
			{
				item.addStringField(code.intValue(), prop.value);
			}
		}
	}
}
