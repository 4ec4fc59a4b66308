/*
 * Collects capture group 1 of successive DOTALL matches of a regex over a string into a list.
 */
package com.lorritor.atengine;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexGroups {
	
	static void collectMatchGroups(	String expression,
									String regex,
									ArrayList result) {
		
		
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		
        Matcher matcher = pattern.matcher(expression);
        
        Integer matchPosition = 0;

        // The length bound keeps find's start index in range.
        while (matchPosition <= expression.length() && true ==matcher.find(matchPosition))
        {
        	// After an empty match the search restarts one character later, so find cannot repeat
        	// at the same spot.
        	matchPosition = (matcher.end() == matcher.start()) ? matcher.end() + 1 : matcher.end();
        	// The regex needs at least one capture group, or group(1) throws.
        	result.add(matcher.toMatchResult().group(1));
            
        }
    }
}
