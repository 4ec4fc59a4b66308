/*
 * One rs record from the XML: its communication and info attributes and a map from module type to
 * ModulePolicy. parseXml clears it before each tag until a match, mergeResults folds several into
 * one, and toString formats them for logs.
 */
package com.lorritor.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class QueryResult {
	HashMap modules;

	String communication;

	String info;
	
	 final DmiQueryService owner;
	
	QueryResult(DmiQueryService owner)
	{
		this.owner = owner;
		modules = new HashMap();
	}
	

	void clear() {
		communication = "";
		info = "";
		modules.clear();
	}

	@Override
	public String toString() {

		String str = "";
		Set set = modules.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			ModulePolicy value = (ModulePolicy) modules.get(key);
			str += key + "===" + value.policy + " ";
		}

		return "communication:" + communication + "  info:" + info
				+ "   has Module:" + str;
	}

}
