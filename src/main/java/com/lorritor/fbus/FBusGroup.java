package com.lorritor.fbus;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One phone book "type" element: its id, its category ("number" or "general"), the phone ids it
 * covers (comma-separated) and its field definitions by phone id.
 */
public class FBusGroup {
	final FBusConfig section;
	int id;
	String category;
	String phoneIds;
	HashMap fields;

	public FBusGroup(FBusConfig owner) {
		section = owner;
		id = 0;
		category = "";
		phoneIds = "";
		fields = new HashMap();
	}

	public void parse(Node n) {
		String value = section.GetAttribute(n, "id");
		if( value.length() > 0 ) {
			id = Integer.parseInt(value);
		}
		category = section.GetAttribute(n, "category");
		phoneIds = section.GetAttribute(n, "phoneids");
		NodeList nodes = n.getChildNodes();
		for(int i=0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			if( Node.ELEMENT_NODE == child.getNodeType() ) {
				FBusType t = new FBusType(section, child);
				fields.put(Integer.valueOf(t.getPhoneId()), t);
			}
		}
	}
}
