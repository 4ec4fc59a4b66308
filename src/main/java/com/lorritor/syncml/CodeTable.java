/*
 * Maps integer tokens to names; lookupName is a direct map get, while lookupCode scans every entry
 * for an exact, case-sensitive name match and returns its key or -1.
 */
package com.lorritor.syncml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CodeTable {

	protected HashMap tokenMap = new HashMap();

	public int lookupCode(String name )  
	{
		int code = -1;		
		Iterator i = tokenMap.entrySet().iterator();
	
		while( i.hasNext() ) {
			Map.Entry me = (Map.Entry) i.next();
			if( ((String)me.getValue()).compareTo(name) == 0  )
			{
				code = ((Integer)me.getKey()).intValue();
				break;
			}
		}
		
		return code;
	}

	public String lookupName( int code )
	{
		return (String) tokenMap.get(code);
	}
}
