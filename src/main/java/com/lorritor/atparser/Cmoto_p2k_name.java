/*
 * Cuts one string at a character offset into two results. Parameters are the text, a flag and the
 * offset, and all three are required. sItemValue is always pushed first.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class Cmoto_p2k_name extends ParserBase
{
	public Cmoto_p2k_name()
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
			String content = parameters.get(0);
			Integer nAttrib = Integer.parseInt(parameters.get(1));
			Integer nOffset = Integer.parseInt(parameters.get(2));
			String sItemValue = "";
			String eItemValue = "";
			// Flag 0 puts the head first: "abcdef" at offset 2 gives "ab" then "cdef"; any other
			// flag gives "cdef" then "ab". A non-numeric flag or offset throws
			// NumberFormatException, and an offset past the end throws
			// StringIndexOutOfBoundsException.
			if (nAttrib == 0) {
				sItemValue = content.substring(0, nOffset);
				eItemValue = content.substring(nOffset);
			} else {
				eItemValue = content.substring(0, nOffset);
				sItemValue = content.substring(nOffset);
			}
			this.results.add(new NamedList(sItemValue));
			this.results.add(new NamedList(eItemValue));
			ret = true;
		} while (false);
		return ret;
	}
}
