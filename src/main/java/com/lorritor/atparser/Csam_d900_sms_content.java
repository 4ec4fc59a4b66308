/*
 * Pushes the second parameter unchanged as the first of three results, followed by the fixed
 * values "1" and "-1". Fewer than two parameters returns false with no results.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Csam_d900_sms_content extends ParserBase
{
	public Csam_d900_sms_content()
	{
	}

	@Override
	public boolean parse(ArrayList<String> parameters) {
		boolean ret = false;
		do {
			// need 2 parameters
			if (parameters.size() < 2) {
				break;
			}
			String tmpStatus = parameters.get(0);
			String decodedContent = parameters.get(1);
			this.results.add(new NamedList(decodedContent));
			this.results.add(new NamedList("1"));
			this.results.add(new NamedList(String.valueOf(-1)));
			ret = true;
		} while (false);
		return ret;
	};
}
