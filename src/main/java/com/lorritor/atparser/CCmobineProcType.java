/*
 * Base for combine procedures: procValue consumes argument strings, fills m_result and reports
 * success.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

public abstract class CCmobineProcType {
	ArrayList<FieldValue> m_result = new ArrayList<FieldValue>();
	public abstract boolean procValue(ArrayList<String> args);
}
