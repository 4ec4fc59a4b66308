/*
 * Produces one yyyyMMddTHHmmss result with seconds 00. It returns false with no result when fewer
 * than three parameters arrive, the time text is under five characters or the date text is under
 * ten.
 */
package com.lorritor.atparser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/* Builds the calendar end date-time: start time and date plus a duration in minutes */
class Cmoto_v3m_cal_enddatetime extends ParserBase
{
	public Cmoto_v3m_cal_enddatetime()
	{
	}

	@Override
	public boolean parse(ArrayList<String> parameters) {
		boolean ret = false;
		do {
			// need 3 parameters
			if (parameters.size() < 3) {
				break;
			}
			String timetmp = parameters.get(0);
			if (timetmp.length() < 5) {
				break;
			}
			int hour = Integer.valueOf(timetmp.substring(0, 2));
			int minute = Integer.valueOf(timetmp.substring(3, 5));
			
			String datetmp = parameters.get(1);
			if (datetmp.length() < 10) {
				break;
			}
			// Date characters 0–1 land in the month position of both formatted strings, and
			// characters 3–4 in the day position.
			int day = Integer.valueOf(datetmp.substring(0, 2));
			int month = Integer.valueOf(datetmp.substring(3, 5));
			int year = Integer.valueOf(datetmp.substring(6, 10));
			
			// Fallback result, used unchanged if the formatted string fails to parse.
			String date = String.format("%04d%02d%02dT%02d%02d00", year, day, month, hour, minute);
			String alarmLline = parameters.get(2);
			try	{
				String format1 = String.format("%04d-%02d-%02d %02d:%02d:00", year, day, month, hour, minute);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				Date alarmTime = df.parse(format1);
				long alarmTimeLong = alarmTime.getTime();
				// Minutes become milliseconds before adding, so "45" adds 2,700,000 ms and a start
				// of 23:30 rolls over to 00:15 on the next day. A non-numeric count throws
				// NumberFormatException, which this catch does not handle.
				long alarmTimeResult = alarmTimeLong + Long.valueOf(alarmLline) * 1000 * 60;
				alarmTime.setTime(alarmTimeResult);
				date = df.format(alarmTime);
				// Removing dashes and colons and turning the space into T gives the same compact
				// layout as the fallback.
				date = date.replace("-", "");
				date = date.replace(":", "");
				date = date.replace(" ", "T");
			} catch(ParseException px) {
				px.printStackTrace();
			}
			this.results.add(new NamedList(date));
			ret = true;
		} while (false);
		return ret;
	}
}
