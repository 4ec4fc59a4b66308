/*
 * Returns true only for command name moto_p2k_bored_repeat (any case) with a nonzero match count
 * and at least two items.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

public class MotoCommandRules {
	
	public static boolean isMotoBoredRepeat(String commandName, ArrayList<String> atItems, int matched){
		boolean rc = false;
		
		if (commandName.equalsIgnoreCase("moto_p2k_bored_repeat") 
				&& matched!=0 && atItems.size()>=2){
			rc = true;
		}
		
		return rc;
	}
}
