/*
 * Holds a group's fbus_guid. parse keeps the first-child text of the last direct child element
 * named fbus_guid, matched ignoring case, or "" when that element is empty.
 */
package com.lorritor.fbus;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Calendar section of one group: its fbus_guid.
 */
public class CalendarConfig {
	final FBusConfig section;
	public String fbusGuid;

	public CalendarConfig(FBusConfig owner) {
		section = owner;
		fbusGuid = "";
	}

	public void parse(Node n) {
		NodeList nodes = n.getChildNodes();
		for(int i=0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			if( Node.ELEMENT_NODE == child.getNodeType() && child.getNodeName().compareToIgnoreCase("fbus_guid") == 0 ) {
				fbusGuid = child.getFirstChild() != null ? child.getFirstChild().getNodeValue() : "";
			}
		}
	}
}
