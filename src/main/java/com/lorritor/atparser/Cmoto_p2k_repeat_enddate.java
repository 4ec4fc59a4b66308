/*
 * Converts a repeat end date at fixed positions (month 0–1, day 3–4, year 6–9) into YYYYMMDD.
 */
package com.lorritor.atparser;

class Cmoto_p2k_repeat_enddate extends BaseParser {
	
	public Cmoto_p2k_repeat_enddate() {
	}

	@Override
	public String parse(String content) {
		String ret;
		if (content.length() < 10) {
			ret = "";
		}
		else {
			// The fixed placeholder date means no end date and yields an empty string, as does
			// input under ten characters.
			if (content.equalsIgnoreCase("00-00-2000")) {
				ret = "";
			} else {
				String srcMonth = content.substring(0, 2);
				String srcDay = content.substring(3, 5);
				String year = content.substring(6, 10);
				ret = year + srcMonth + srcDay;
			}
		}
		return ret;	
	}

}
