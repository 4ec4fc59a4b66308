/*
 * Turns a repeat rule (event date, type, mask and period) into one named result whose name is a
 * group code. Field 213 always carries the raw mask parameter. For types 1 and 2, weekMask
 * converts the period parameter into a weekday bit set anchored on the event date and stores it as
 * field 212. Types 3 to 6 map to groups 3 and 4 with field 216, as in the other repeat parsers.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class Cmoto_z6c_cal_repeat extends ParserBase
{
	public Cmoto_z6c_cal_repeat()
	{
	}

	/**
	 * On a parsed date, the result always includes the event day's own bit. Each bit of the
	 * relative mask is then peeled from the high end and added on its calendar weekday.
	 */
	private int weekMask(String dateStr, String maskStr) {
		int parsedMask = 0;
		int sourceMask = Integer.parseInt(maskStr);
		String dateFormat = "MM-dd-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		try {
			Date eventDate = sdf.parse(dateStr);
			Calendar cal = Calendar.getInstance();
			cal.setTime(eventDate);
			//week1: Sunday, week2: Monday, week3: Tuesday ... 
			// corresponding to parsedMask: 0x1, 0x2, 0x4, ...
			int week = cal.get(Calendar.DAY_OF_WEEK);
			switch (week)
			{
			case 1: parsedMask = 0x1; break;
			case 2: parsedMask = 0x2; break;
			case 3: parsedMask = 0x4; break;
			case 4: parsedMask = 0x8; break;
			case 5: parsedMask = 0x10; break;
			case 6: parsedMask = 0x20; break;
			case 7: parsedMask = 0x40; break;
			}
			// sourceMask bits are relative to the event day: 0x40 is the event day, 0x20 the day after, ... 0x1 six days after
			int maskDay = 0;
			// Worked example: an event on a Wednesday (week 4) starts with 0x8. Mask 0x60 removes
			// 0x40 (day 4) and then 0x20 (day 5), giving 0x8 | 0x10 = 0x18. A mask of zero or less
			// skips the loop and leaves only the event day. Values above 0x7F keep subtracting
			// 0x40, reusing the event day.
			while (sourceMask > 0) {
				if (sourceMask >= 0x40) {
					sourceMask -= 0x40;
					maskDay = week;
				}
				else if (sourceMask >= 0x20) {
					sourceMask -= 0x20;
					maskDay = week + 1;
				}
				else if (sourceMask >= 0x10) {
					sourceMask -= 0x10;
					maskDay = week + 2;
				}
				else if (sourceMask >= 0x8) {
					sourceMask -= 0x8;
					maskDay = week + 3;
				}
				else if (sourceMask >= 0x4) {
					sourceMask -= 0x4;
					maskDay = week + 4;
				}
				else if (sourceMask >= 0x2) {
					sourceMask -= 0x2;
					maskDay = week + 5;
				}
				else if (sourceMask >= 0x1) {
					sourceMask -= 0x1;
					maskDay = week + 6;
				}
				// week + 6 is at most 13, so a single subtraction of 7 keeps the day within 1–7.
				if (maskDay > 7) {
					maskDay -= 7;
				}
				switch (maskDay)
				{
				case 1: parsedMask |= 0x1; break;
				case 2: parsedMask |= 0x2; break;
				case 3: parsedMask |= 0x4; break;
				case 4: parsedMask |= 0x8; break;
				case 5: parsedMask |= 0x10; break;
				case 6: parsedMask |= 0x20; break;
				case 7: parsedMask |= 0x40; break;
				}
			}
		} catch (ParseException e) {
			// An unparseable date returns 0, since the exception fires before any bit is set. A
			// non-numeric mask throws NumberFormatException earlier, outside the try.
			e.printStackTrace();
		}
		return parsedMask;
	}
	
	@Override
	public boolean parse(ArrayList<String> parameters) {
		boolean ret = false;
		do {
			// need at least 4 parameters
			if (parameters.size() < 4) {
				break;
			}
			String dateStr = parameters.get(0);
			int repeatType = Integer.parseInt(parameters.get(1));
			String maskStr = parameters.get(2);
			String repeatPeriod = parameters.get(3);
			int number = 0;
			String GroupName = "0";
			NamedList newNamedList = new NamedList();
			// always added, whatever the repeat type
			newNamedList.items.add(new ItemField(213, maskStr));
			switch (repeatType) {
			case 0:
				GroupName = "0";
				break;
			case 1:
				GroupName = "1";
				// Type 1 gets a weekday mask only when the period is positive; type 2 always gets
				// one, even for period 0.
				number = Integer.valueOf(repeatPeriod);
				if (number > 0)
				{
					number = weekMask(dateStr, repeatPeriod);
					newNamedList.items.add(new ItemField(212, String.valueOf(number)));
				}
				break;
			case 2:
				number = weekMask(dateStr, repeatPeriod);
				newNamedList.items.add(new ItemField(212, String.valueOf(number)));
				GroupName = "2";
				break;
			case 3:
				GroupName = "3";
				newNamedList.items.add(new ItemField(216, "0"));
				break;
			case 4:
				GroupName = "3";
				newNamedList.items.add(new ItemField(216, "1"));
				break;
			case 5:
				GroupName = "4";
				newNamedList.items.add(new ItemField(216, "0"));
				break;
			case 6:
				GroupName = "4";
				newNamedList.items.add(new ItemField(216, "1"));
				break;
			default:
				GroupName = "0";
				break;
			}
			newNamedList.name = GroupName;
			this.results.add(newNamedList);
			ret = true;
		} while (false);
		return ret;
	}

}
