/*
 * Wraps one reflectively loaded combine procedure and collects its results for callers.
 */
package com.lorritor.atparser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CCombineProcContext {
	private CCmobineProcType m_pCombineProc = null;
	
	/**
	 * Loads com.lorritor.atparser.C+str by reflection, e.g. "X" loads CX. On failure the context
	 * stays empty.
	 */
	public CCombineProcContext(String str) {
		if (str != null) {
			String clazzName = "C" + str;
			try {
				Class clazz = Class.forName("com.lorritor.atparser." + clazzName);
						      
				Constructor constructor = clazz.getConstructor();
				m_pCombineProc = (CCmobineProcType)constructor.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }	
	}
	
	/**
	 * Returns the first result only when procValue succeeds and produced at least one; otherwise
	 * it returns a new empty FieldValue, never null.
	 */
	public FieldValue get_result(ArrayList<String> args) {
		FieldValue res = new FieldValue();
	    if (m_pCombineProc != null) {	    
	    	m_pCombineProc.m_result.clear();
	    	boolean result = m_pCombineProc.procValue(args);
	    	if (result) {
	    		if (m_pCombineProc.m_result.size() != 0)
	    			res = m_pCombineProc.m_result.get(0);
	    	}
		}
		return  res;
	}
	
	/**
	 * Clears the previous results first; all new results are appended even when procValue returns
	 * false, and a null argsOut just skips the copy.
	 */
	public boolean get_results(ArrayList<String> argsIn, ArrayList<FieldValue> argsOut) {
		boolean result = false;
		
		if (m_pCombineProc == null) return result;
		
		m_pCombineProc.m_result.clear();
		result = m_pCombineProc.procValue(argsIn);	
		if (argsOut != null)
			argsOut.addAll(m_pCombineProc.m_result);
			
		return result;
	}
	
}
