/*
 * Reads the XML asset FBusConfig.xml and hands one group element to the phone-book, calendar or
 * SMS parser, chosen by a numeric type and an id. LoadConfig fills the FBusGroups, CalendarConfig
 * or FBusService held here. getType and getEntry then search the phone-book groups that LoadConfig
 * filled, so they find nothing until a type-0 load has run. GetAttribute is the shared helper for
 * reading attributes: FBusBox and FBusService reach it through their owner.
 */
package com.lorritor.fbus;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.lorritor.log.LorriTorLog;

public class FBusConfig {
	private FBusGroups phoneBook;
	private CalendarConfig calendar;
	public FBusService sms;


	public FBusConfig() {
		phoneBook = new FBusGroups(this);
		calendar = new CalendarConfig(this);
		sms = new FBusService(this);
	}
	
    /**
     * Returns the named attribute's value. It returns an empty string when the node has no
     * attribute map or lacks that attribute, so callers can compare the result without a null
     * check.
     */
    String GetAttribute(Node n, String attr) {
		String result = "";    	
    	NamedNodeMap nodeMap = n.getAttributes();
		if( nodeMap != null ) {
			Node item = nodeMap.getNamedItem(attr);
			if( item != null ) {
				result = item.getNodeValue();
			}
		}
		return result;
    }
    
	// 1 for a "number" group, 2 for a "general" group, 0 if the phone id is in no known group
	public int getType(int phoneId) {
		String group = "";
		int groups = phoneBook.types.size();
		// Searches the groups in order. Each group's phoneIds is a comma-separated list, and every
		// item must parse as an integer. For example, with phoneIds "3,7" and a category of
		// "Number", a phoneId of 7 gives 1.
		for(int i=0; i < groups; i++) {
			FBusGroup t = (FBusGroup)phoneBook.types.get(i);
			String[] ids = t.phoneIds.split(",");
			for(int j=0; j < ids.length; j++) {
				if( Integer.valueOf(ids[j]) == phoneId) {
					group = t.category;
					break;
				}
			}
			// Stops at the first group that matched. If a matching group has an empty category,
			// the search goes on to the later groups.
			if( group.length() > 0 ) break;
		}
		int result = 0;
		// The category is compared without regard to case, so "NUMBER" and "number" both give 1.
		// Any other category gives 0.
		if( group.compareToIgnoreCase("number") == 0) {
			result = 1;
		} else if( group.compareToIgnoreCase("general") == 0) {
			result = 2;
		}
		return result;
	}
	
	/**
	 * Returns the field at index entry of the first group whose id equals group. It returns null
	 * when no group matches. An entry outside the field list's range makes ArrayList.get throw.
	 */
	public FBusType getEntry(int group, int entry) {
		int groups = phoneBook.types.size();
		FBusGroup item;
		for(int i=0; i < groups; i++) {
			item = (FBusGroup)phoneBook.types.get(i);
			if( item.id == group) {
				return (FBusType)item.fields.get(entry);
			}
		}
		return null;
	}

	/**
	 * type 0 loads the "pb" section, 1 loads "cal" and 2 loads "sms". Within the chosen section,
	 * the first "group" element whose id attribute equals the email argument, ignoring case, is
	 * parsed. Parser and I/O errors are logged rather than thrown, and the method returns true in
	 * either case.
	 */
	public boolean LoadConfig(Context ctx, String cmd, String email, int type) {
		try {
			AssetManager am = ctx.getAssets();
			Document doc;
			Node node;
			NodeList nodes;
			Node node2;
			NodeList nodes2;
			InputStream f = am.open("FBusConfig.xml");
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            doc = builder.parse(f);
            // get the root node
            node = doc.getDocumentElement();
            // the child nodes of the root node
            nodes = node.getChildNodes();
            // Only the root element's direct children are examined. A non-element child, such as
            // whitespace text, is skipped.
            for (int i=0; i<nodes.getLength(); i++) {
            	node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if( node.getNodeName().compareToIgnoreCase("pb") == 0 && 0 == type) {
                    	nodes2 = node.getChildNodes();
                    	for(int j=0; j < nodes2.getLength(); j++) {
                    		node2 = nodes2.item(j);
                    		if( node2 != null && (node2.getNodeType() == Node.ELEMENT_NODE) ) {
                    			if( node2.getNodeName().compareToIgnoreCase("group") == 0) {
                    				if( GetAttribute(node2, "id").compareToIgnoreCase(email) == 0) {
                    					phoneBook.parseGroup(node2);
                    					// This break leaves only the group loop, so a second
                    					// section with the same name later in the file is still
                    					// scanned.
                    					break;
                    				}
                    			}
                    		}
                    	}
                    } else if( node.getNodeName().compareToIgnoreCase("cal") == 0 && 1 == type) {
                    	nodes2 = node.getChildNodes();
                    	for(int j=0; j < nodes2.getLength(); j++) {
                    		node2 = nodes2.item(j);
                    		if( node2 != null && (node2.getNodeType() == Node.ELEMENT_NODE) ) {
                    			if( node2.getNodeName().compareToIgnoreCase("group") == 0) {
                    				if( GetAttribute(node2, "id").compareToIgnoreCase(email) == 0) {
                    					calendar.parse(node2);
                    					break;
                    				}
                    			}
                    		}
                    	}
                    } else if( node.getNodeName().compareToIgnoreCase("sms") == 0 && 2 == type) {
                    	nodes2 = node.getChildNodes();
                    	for(int j=0; j < nodes2.getLength(); j++) {
                    		node2 = nodes2.item(j);
                    		if( node2 != null && (node2.getNodeType() == Node.ELEMENT_NODE) ) {
                    			if( node2.getNodeName().compareToIgnoreCase("group") == 0) {
                    				if( GetAttribute(node2, "id").compareToIgnoreCase(email) == 0) {
                    					sms.parse(node2);
                    					break;
                    				}
                    			}
                    		}
                    	}
                    }
                }
            }
            f.close();
		} catch (ParserConfigurationException e) {
			LorriTorLog.logErrorWithThrowable("FBusConfig::LoadConfig", e.getMessage(), e.getCause());
		} catch (SAXException e) {
			LorriTorLog.logErrorWithThrowable("FBusConfig::LoadConfig", e.getMessage(), e.getCause());
		} catch (IOException e) {
			LorriTorLog.logErrorWithThrowable("FBusConfig::LoadConfig", e.getMessage(), e.getCause());
		}
		return true;
	}
}
