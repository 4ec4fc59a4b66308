/*
 * Splits a message-list response with the regular expression set by clear, keeping only the text
 * after the last +CMGL: header.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class CRegexSpliter implements ResponseFilter {

	public StringBuffer delimiter = new StringBuffer();
	
	public CRegexSpliter() {
	}
	
	@Override
	public void clear(StringBuffer _delimiter) {
		// A null or empty delimiter makes extract return false without touching results.
		delimiter = _delimiter;
	}

	@Override
	public boolean extract(StringBuffer response, ArrayList results) {
		boolean ret = false;
		
		if (response == null || response.length() == 0 || delimiter == null
				|| delimiter.length() == 0) {
			return ret;
		}
		
		String ss = response.toString();
		String foundHead = "+CMGL: ";
        // search AT header
        int index = ss.lastIndexOf(foundHead);
        // A header at index 0 is stripped as well.
        if (index >= 0) {
        	ss = ss.substring(index + "+CMGL: ".length());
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
