/*
 * Reorders a date held at fixed positions (month 0–1, day 3–4, year 6–9) into YYYYMMDD. Input
 * shorter than ten characters gives an empty string.
 */
package com.lorritor.atparser;

class Cmoto_p2k_date extends BaseParser {

	public Cmoto_p2k_date() {
	}

	@Override
	public String parse(String content) {
		String ret;
		if (content.length() < 10) {
			ret = "";
		} else {
			String srcMonth = content.substring(0, 2);
			String srcDay = content.substring(3, 5);
			String year = content.substring(6, 10);
			ret = year + srcMonth + srcDay;
		}
		return ret;
	}
}
