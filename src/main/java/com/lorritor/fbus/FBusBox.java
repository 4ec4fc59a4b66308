/*
 * Holds one box element of the SMS settings: its id and name attributes and the text of its first
 * child, read through the owning service's config.
 */
package com.lorritor.fbus;

import org.w3c.dom.Node;

public class FBusBox {
	final FBusService section;
	public String id;
	public String name;
	public String value;

	public FBusBox(FBusService owner) { 
		section = owner;
		id = "";
		name = "";
		value = "";
	}
	
	public void parse(Node n) {
		if( n != null && n.getNodeType() == Node.ELEMENT_NODE) {
			id = section.config.GetAttribute(n, "id");
			name = section.config.GetAttribute(n, "name");
			// The value is reset here, so an element with no children yields an empty string.
			value = "";
			if( n.getFirstChild() != null ) {
				value = n.getFirstChild().getNodeValue();
			}
    	}
	}
}
