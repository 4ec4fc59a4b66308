/*
 * Builds one yyyyMMddTHHmm00 result from year, month, day, hour and minute text, with seconds
 * fixed at 00.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Csam_build_datetime extends ParserBase
{
	public Csam_build_datetime()
	{
	}

	@Override
	public boolean parse(ArrayList<String> parameters) {
		boolean ret = false;
		do {
			// need 5 parameters
			if (parameters.size() < 5) {
				break;
			}
			if (parameters.size() != 3) {
				String y = parameters.get(0);
				String mon = parameters.get(1);
				String d = parameters.get(2);
				String h = parameters.get(3);
				String min = parameters.get(4);
				// Blank or all-whitespace fields are replaced by 0 before conversion, so an empty
				// hour prints as 00 instead of throwing. Any other non-numeric text still throws
				// NumberFormatException.
				y = (y.trim().length()!=0) ? y : "0";
				mon = (mon.trim().length()!=0) ? mon : "0";
				d = (d.trim().length()!=0) ? d : "0";
				h = (h.trim().length()!=0) ? h : "0";
				min = (min.trim().length()!=0) ? min : "0";
				String dateTime = String.format("%04d%02d%02dT%02d%02d00", new Integer(y), new Integer(mon), new Integer(d), new Integer(h), new Integer(min));
				this.results.add(new NamedList(dateTime));
			}
			ret = true;
		} while (false);
		return ret;
	}

}
