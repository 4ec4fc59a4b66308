/*
 * Wraps one reflectively loaded record procedure and forwards ItemArray batches to it.
 */
package com.lorritor.atparser;

import com.lorritor.publicobj.ItemArray;

import java.lang.reflect.Constructor;

public class CRecsProcContext {
	 private CIRecsProcType m_pRecsProc = null;
	 
	 /**
	  * Loads com.lorritor.atparser.C+str by reflection. If loading fails, proc_records returns
	  * false.
	  */
	 public CRecsProcContext(String str) {
			if (str != null) {
				String clazzName = "C" + str;
				try {
					 Class clazz = Class.forName("com.lorritor.atparser." + clazzName);
					 Constructor constructor = clazz.getConstructor();
					 m_pRecsProc = (CIRecsProcType)constructor.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }	
	}
	 
	/**
	 * The array is passed to the procedure as the same object, so any changes it makes are visible
	 * to the caller; with nothing loaded, false is returned.
	 */
	public boolean proc_records(ItemArray obj) {
		boolean result = false;
		ItemArray smss = obj;
		if (m_pRecsProc == null) return result;
			
		result = m_pRecsProc.proc_records(smss);
		
		return result;
	}
}
