/*
 * Collects the phone-book group that FBusConfig selected: the group's id, the text of an fbus_guid
 * child, and one FBusGroup for each type child. The FBusGroups are appended to types in document
 * order, which FBusConfig later searches and indexes.
 */
package com.lorritor.fbus;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FBusGroups {
	final FBusConfig section;
	private String groupId;
	ArrayList types;
	public String fbusGuid;

	public FBusGroups(FBusConfig owner) { 
		section = owner; 
		groupId = "";
		types = new ArrayList();
		fbusGuid = "";
	}
	
	public void parseGroup(Node n) {
		if( n == null ) return;
		
		NamedNodeMap atts = n.getAttributes();
		if( atts != null ) {
			Node item = atts.getNamedItem("id");
			if( item != null ) {
				// The value is taken from the attribute node's first child, its text, and groupId
				// keeps its old value when that child is absent.
				if( item.getFirstChild() != null ) {
					groupId = item.getFirstChild().getNodeValue();
				}
			}
		}
		NodeList nodes2 = n.getChildNodes();
    	for(int j=0; j < nodes2.getLength(); j++) {
    		Node node3 = nodes2.item(j);
    		if( node3 != null && (Node.ELEMENT_NODE == node3.getNodeType()) ) {
    			if( node3.getNodeName().compareToIgnoreCase("fbus_guid") == 0) {
    				fbusGuid = "";
    				if( node3.getFirstChild() != null ) {
        				fbusGuid = node3.getFirstChild().getNodeValue();
    				}
    			} else if( node3.getNodeName().compareToIgnoreCase("type") == 0) {
    				// parseGroup never clears types, so a second call appends to the groups from
    				// the earlier call.
    				FBusGroup t = new FBusGroup(section);
    				t.parse(node3);
    				types.add(t);
    			}
    		}    			
		}
	}
}
