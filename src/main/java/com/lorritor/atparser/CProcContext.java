/*
 * Wraps one reflectively loaded single-value procedure and applies it in place to a StringBuffer.
 */
package com.lorritor.atparser;

import com.lorritor.publicobj.Field;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CProcContext {
	private CProcType m_pProc = null;
	
	/**
	 * Loads com.lorritor.atparser.C+str by reflection. If loading fails, get_result returns false.
	 */
	public CProcContext(String str) {
		if (str != null) {
			String clazzName = "C" + str;
			try {
				Class clazz = Class.forName("com.lorritor.atparser." + clazzName);
						      
				Constructor constructor = clazz.getConstructor();
				m_pProc = (CProcType)constructor.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }	
	}
	
	/**
	 * On a non-null proc_value result the buffer's contents are replaced and true is returned; for
	 * example, a procedure returning "42" leaves sb holding exactly "42". Otherwise sb is left
	 * unchanged.
	 */
	public boolean get_result(StringBuffer sb) {
		boolean result = false;
		String str = sb.toString();
	    if (m_pProc != null) {		
			String temp = m_pProc.proc_value(str);
			if (temp != null) {
				sb.delete(0, sb.length());
				sb.append(temp);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns the procedure's own list, so callers see and affect it directly; with nothing
	 * loaded, a fresh empty list.
	 */
	public ArrayList<Field> get_properties() {
		if (m_pProc == null) return new ArrayList<Field>();
		return m_pProc.m_properties;
	}
}
