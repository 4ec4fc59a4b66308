/*
 * Creates an ItemCombiner by reflection from the class in this package named "C" plus the checker
 * name. checkResponse runs its combine on an ItemStore, or returns false when no checker was
 * created.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemStore;

import java.lang.reflect.Constructor;

public class ResponseCheckerLoader {
	private ItemCombiner checker = null;
		
	public ResponseCheckerLoader(String checkerName){
		if (checkerName != null){
			String comCheckerName = "C" + checkerName;
			
			try {
				Class<?> clz = Class.forName("com.lorritor.atparser." + comCheckerName);
				Constructor<?> ctor = clz.getConstructor();
				checker = (ItemCombiner)ctor.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean checkResponse(ItemStore itemStore){
		boolean rc = false;
		if (checker == null){
			return rc;
		} else {
			rc = checker.combine(itemStore);
		}
		
		return rc;
	}
}
