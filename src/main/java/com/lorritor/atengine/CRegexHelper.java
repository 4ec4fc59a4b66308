/*
 * Collects capture group 1 of each successive, non-overlapping regex match into the caller's list.
 */
package com.lorritor.atengine;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CRegexHelper {
	
	
	static void match_single_group_loop(String data ,String regex, ArrayList<String> result) {
		 
		// DOTALL lets the dot match line breaks, so one entry may span several lines.
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		Matcher m = p.matcher(data);
		Integer istart = 0;
		while (m.find()) {
			istart =m.end();
			 result.add(m.toMatchResult().group(1));
        }
	}	
}
