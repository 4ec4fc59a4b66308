/*
 * Validates year, month and day text and pushes one zero-padded YYYYMMDD result.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

/* 0: year
 * 1: month
 * 2: day
 */
class Csam_build_date extends ParserBase
{
	public Csam_build_date()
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
			if (parameters.get(0).length() != 4) {
				break;	
			}
			// The year must be exactly four characters, and month and day at most two, so "3"
			// becomes "03". Non-numeric text still throws NumberFormatException in the Integer
			// constructors.
			if (parameters.get(1).length() > 2 || parameters.get(2).length() > 2) {
				break;
			}
			String date = String.format("%04d%02d%02d", new Integer(parameters.get(0)), new Integer(parameters.get(1)), new Integer(parameters.get(2)));
			this.results.add(new NamedList(date));
			ret = true;
		} while (false);
		return ret;
	}
}
