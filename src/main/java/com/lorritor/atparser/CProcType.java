/*
 * Base for single-value procedures: proc_value returns the converted string, or null, which
 * CProcContext reports as failure.
 */
package com.lorritor.atparser;

import com.lorritor.publicobj.Field;

import java.util.ArrayList;

public abstract class CProcType {
	public ArrayList<Field> m_properties = new ArrayList<Field>();
	
	public abstract String proc_value(String s);
}
