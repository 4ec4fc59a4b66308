/*
 * Declares callbacks an implementor supplies: a boolean tag and an int count with getters and
 * setters, string and byte sinks, and an int cancel flag.
 */
package com.lorritor;

public interface DMITaskCallback {
	public void SetTag(boolean flag);
	public boolean GetTag();
	public void SetCount(int count);
	public int GetCount();
	public void InsertString(String buffer);
	public void InsertBytes(byte[] buffer);
	public int GetCancelFlag();
}
