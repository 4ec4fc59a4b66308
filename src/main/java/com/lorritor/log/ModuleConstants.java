/*
 * Holds a shared list of module names and the integer values for the off and on states.
 */
package com.lorritor.log;

public class ModuleConstants {
	public static String[] moduleNames = {
		"pb" , "cal" , "sms" , "bookmark" , "photo",
		"music" , "task" , "settings" , "alarm"
	};
	
	public static int stateOff = 0;
	public static int stateOn  = 1;
}
