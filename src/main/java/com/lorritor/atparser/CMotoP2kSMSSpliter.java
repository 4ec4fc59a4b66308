/*
 * Splits a message-read response with the regular expression set by clear, after dropping
 * everything up to the last +CMGR: header. When no header line ending in a quoted date and time
 * followed by CRLF is found, an empty quoted field is first inserted before each CRLF.
 */
package com.lorritor.atparser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CMotoP2kSMSSpliter implements ResponseFilter {

	public StringBuffer delimiter = new StringBuffer();
	
	public CMotoP2kSMSSpliter() {
	}
	
	@Override
	public void clear(StringBuffer rule) {
		// Keeps the caller's buffer itself, so later changes to that buffer change the delimiter.
		delimiter = rule;
	}

	@Override
	public boolean extract(StringBuffer response, ArrayList results) {
		boolean ret = false;
		
		if (response == null || response.length() == 0 || delimiter == null
				|| delimiter.length() == 0) {
			return ret;
		}
		
		String ss = response.toString();
		String foundHead = "+CMGR: ";
        // search AT header
        int index = ss.lastIndexOf(foundHead);
        // The last header found, including one at index 0, is cut.
        if (index >= 0) {
        	ss = ss.substring(index + "+CMGR: ".length());
        }

        // fix header line format
        String regex = "\\d{4}/\\d{1,2}/\\d{1,2},(\\d{1,2}:){2}\\d{1,2}\"" + "\r\n";
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		Matcher m = p.matcher(ss);

		if (!m.find()) {
			ss = ss.replace("\r\n", ",\"\"" + "\r\n");
		}
		
		// Parts are appended to results, which is not cleared first, and String.split drops
		// trailing empty parts.
		String[] delimiters = ss.split(delimiter.toString());
		for (int i = 0; i < delimiters.length; i++) {
			results.add(delimiters[i]);
		}
		
		ret = true;
		return ret;
	}
}
