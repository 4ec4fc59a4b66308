/*
 * Holds the SMS settings of one configuration group: the fbus_guid and obex_guid texts, five
 * recognised param values and a list of box entries. Each value is the text of the element's first
 * child, and an element with no child gives an empty string. parse empties boxes first, but a
 * scalar field keeps its earlier value unless the new group contains that element again.
 */
package com.lorritor.fbus;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FBusService {
	final FBusConfig config;
	public String fbusGuid;
	public String obexGuid;
	public String smsType;
	public String recipient;
	public String obexCapability;
	public String folderListGuid;
	public String folderListType;
	public ArrayList boxes;
	
	public FBusService(FBusConfig owner) { 
		config = owner; 
		fbusGuid = "";
		obexGuid = "";
		smsType = "";
		recipient = "";
		obexCapability = "";
		folderListGuid = "";
		folderListType = "";
		boxes = new ArrayList();
	}

	public void parse(Node n) {
		if( n != null && Node.ELEMENT_NODE == n.getNodeType()) {
			// Boxes are cleared so that re-parsing does not pile up boxes from an earlier group.
			boxes.clear();
	    	NodeList nodes2 = n.getChildNodes();
	    	for(int j=0; j < nodes2.getLength(); j++) {
	    		Node n3 = nodes2.item(j);
	    		if( n3 != null && (Node.ELEMENT_NODE == n3.getNodeType()) ) {
	    			if( n3.getNodeName().compareToIgnoreCase("fbus_guid") == 0) {
	    				fbusGuid = "";
	    				if( n3.getFirstChild() != null ) {
	        				fbusGuid = n3.getFirstChild().getNodeValue();
	    				}
	    			} else if( n3.getNodeName().compareToIgnoreCase("obex_guid") == 0) {
	    				obexGuid = "";
	    				if( n3.getFirstChild() != null ) {
	        				obexGuid = n3.getFirstChild().getNodeValue();
	    				}
	    			} else if( n3.getNodeName().compareToIgnoreCase("param") == 0) {
	    				// The param's name attribute picks the target field, compared without
	    				// regard to case. A param with an unrecognised name is ignored.
	    				String p = config.GetAttribute(n3, "name");
	    				if( p.compareToIgnoreCase("sms_type") == 0) {
	    					smsType = "";
		    				if( n3.getFirstChild() != null ) {
		    					smsType = n3.getFirstChild().getNodeValue();
		    				}
	    				} else if( p.compareToIgnoreCase("who") == 0) {
	    					recipient = "";
		    				if( n3.getFirstChild() != null ) {
		    					recipient = n3.getFirstChild().getNodeValue();
		    				}
	    				} else if( p.compareToIgnoreCase("obex_capability") == 0) {
	    					obexCapability = "";
		    				if( n3.getFirstChild() != null ) {
		    					obexCapability = n3.getFirstChild().getNodeValue();
		    				}
	    				} else if( p.compareToIgnoreCase("folder_list_guid") == 0) {
	    					folderListGuid = "";
		    				if( n3.getFirstChild() != null ) {
		    					folderListGuid = n3.getFirstChild().getNodeValue();
		    				}
	    				} else if( p.compareToIgnoreCase("folder_list_type") == 0) {
	    					folderListType = "";
		    				if( n3.getFirstChild() != null ) {
		    					folderListType = n3.getFirstChild().getNodeValue();
		    				}
	    				}
	    			} else if( n3.getNodeName().compareToIgnoreCase("box") == 0) {
	    				// The box gets this service so it can reach the config's GetAttribute
	    				// helper.
	    				FBusBox b = new FBusBox(this);
	    				b.parse(n3);
	    				boxes.add(b);
	    			}
	    		}    			
			}
    	}
	}
}
