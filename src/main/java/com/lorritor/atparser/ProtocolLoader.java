/*
 * Creates a ResponseFilter by reflection from the class in this package named "C" plus the
 * protocol name, using its public no-argument constructor. It then primes the filter by passing
 * the keyword to clear. parseBuffer forwards to the filter's extract.
 */
package com.lorritor.atparser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ProtocolLoader {
	private ResponseFilter protocol = null;
	
	public ProtocolLoader(String protocolName, String keyword){
		String comProtocolName = "C" + protocolName;
		
		try {
			Class<?> clz = Class.forName("com.lorritor.atparser." + comProtocolName);
			Constructor<?> ctor = clz.getConstructor();
			protocol = (ResponseFilter)ctor.newInstance();
			StringBuffer newGroup = new StringBuffer();
			
			if (protocol != null){
				newGroup.append(keyword);
				protocol.clear(newGroup);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public boolean parseBuffer(StringBuffer buffer, ArrayList<String>items){
		boolean ret = false;
		
		if (protocol == null){
			return ret;
		}
		
		// Returns whatever extract reports, leaving buffer and items as extract leaves them.
		ret = protocol.extract(buffer, items);
		return ret;		
	}
}
