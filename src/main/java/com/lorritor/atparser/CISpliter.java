/*
 * Splitter contract: set_para configures it, and do_split appends pieces of data to result and
 * reports success.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

public interface CISpliter {	
	boolean do_split(StringBuffer data, ArrayList<String> result);
	void set_para(StringBuffer para);
}
