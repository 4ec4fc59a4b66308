package com.lorritor.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * One BEGIN/END record (VCARD, VCALENDAR, VEVENT, VTODO ...) and its properties in order.
 */
public class VxxEntry
{
	public String name = "";
	public List<VxxProperty> properties = new ArrayList<VxxProperty>();
}
