/*
 * Describes one field of a phone-book group, taken from an element's desc, phoneid, pimid, type
 * and headlen attributes. Each missing attribute leaves its default, so the ids stay 0, the
 * strings stay empty and headerLength stays -1.
 */
package com.lorritor.fbus;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FBusType {
	final FBusConfig section;
	private String description;
	private int phoneId;
	private int pimId;
	private String type;
	private int headerLength;

	public FBusType(FBusConfig owner, Node n) { 
		section = owner;
		description = "";
		phoneId = 0;
		pimId = 0;
		type = "";
		// -1 is the length that EntryHeader treats as its default six-byte header.
		headerLength = -1;
		parseAttributes(n);
	}
	
	private void parseAttributes(Node n) {
		if( n == null ) return;
		
		NamedNodeMap atts = n.getAttributes();
		if( atts != null ) {
			Node item = atts.getNamedItem("desc");
			if( item != null ) {
				description = item.getNodeValue();
			}
			item = atts.getNamedItem("phoneid");
			if( item != null ) {
				// A non-numeric phoneid or pimid makes parseInt throw NumberFormatException. This
				// escapes the constructor, because parseAttributes catches nothing.
				this.phoneId = Integer.parseInt(item.getNodeValue());
			}
			item = atts.getNamedItem("pimid");
			if( item != null ) {
				this.pimId = Integer.parseInt(item.getNodeValue());
			}
			item = atts.getNamedItem("type");
			if( item != null ) {
				this.type = item.getNodeValue();
			}
			item = atts.getNamedItem("headlen");
			if( item != null ) {
				headerLength = Integer.valueOf(item.getNodeValue());
			}
		}
	}
	public int getPhoneId() { return phoneId; }
	public int getPimId() { return pimId; }
	public String getType() { return type; }
	public int getHeaderLength() { return headerLength; }

}
