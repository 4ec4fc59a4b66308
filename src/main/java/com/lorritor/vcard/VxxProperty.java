package com.lorritor.vcard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One property line of a vCard or vCalendar record, as VCardReader builds it.
 */
public class VxxProperty
{
	public String name = "";
	/** the decoded value; a structured value keeps its components joined by ";" */
	public String value = "";
	/** TYPE parameters, upper case */
	public Set<String> params = new HashSet<String>();
	/** the decoded components of the value, in order */
	public List<String> components = new ArrayList<String>();
}
