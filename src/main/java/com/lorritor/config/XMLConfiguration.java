/*
 * Loads one XML file from the app's assets when it is built and answers lookups against it with
 * XPath. Each getter builds a path from its arguments, such as
 * /settings/type/contentType/communication/classname, and returns the text or attribute it finds.
 * XPath errors are printed and give null. The two static helpers walk a slash-separated path of
 * tag names from any element without XPath.
 */
package com.lorritor.config;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLConfiguration {

    private Document doc = null;

    private XPath xpath = null;

    private String xml = null;
    private String TAG = "XMLConfiguration";
    /**
     * The file is parsed at once; if loading fails, doc stays null and the getters are called
     * against a null document.
     */
    public XMLConfiguration(Context activity, String xml) {
        xpath = XPathFactory.newInstance().newXPath();
        this.xml = xml;
        setDocument(activity);
    }

    private void setDocument(Context activity) {
    	Logger.pld(TAG, "Enter method:setDocument()");
        InputStream ins = null;
        try {
            Resources r = activity.getResources();
            // The xml argument is the asset's path inside the APK's assets folder, not XML text.
            ins = r.getAssets().open(xml);
            DocumentBuilderFactory builderfactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = builderfactory.newDocumentBuilder();
            doc = builder.parse(ins);
        } catch (Exception e) {
        	Logger.ple(TAG, "ERROR. Cause:");
            e.printStackTrace();
            return;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.pld(TAG, "Enter method:setDocument()");
    }    

    public String getParserPolicy(String param) {
        String ret = null;
        try {
            // Finds the first rs element whose value attribute equals param and returns its
            // parsePolicy attribute; a match is expected to exist.
            Node node = (Node) xpath.evaluate("/returnstrings/rs[@value='"
                    + param + "']", doc,
                    XPathConstants.NODE);
            Element e = (Element) node;
            ret = e.getAttribute("parsePolicy");
        } catch (XPathExpressionException e1) {
            e1.printStackTrace();
        }
        return ret;
    }

    public String getType(String param) {
        String ret = null;
        try {
            Node node = (Node) xpath.evaluate("/returnstrings/rs[@value='"
                    + param + "']", doc,
                    XPathConstants.NODE);
            // Returns the whole text content of the matching rs element, including the text of any
            // child elements.
            ret = node.getTextContent();
        } catch (XPathExpressionException e1) {
            e1.printStackTrace();
        }
        return ret;
    }

    public String getCommClassName(String contentType, String type) {
        String ret = null;
        try {
            Node node = (Node) xpath.evaluate("/settings/"+type+"/" + contentType
                    + "/communication/classname", doc,
                    XPathConstants.NODE);
            ret = node.getTextContent();
        } catch (XPathExpressionException e1) {
            e1.printStackTrace();
        }
        return ret;
    }

    public String getCommuPolicy(String contentType, String type) {
        String ret = null;
        try {
            Node node = (Node) xpath.evaluate("/settings/"+type+"/" + contentType
                    + "/communication/policy", doc,
                    XPathConstants.NODE);
            ret = node.getTextContent();
        } catch (XPathExpressionException e1) {
            e1.printStackTrace();
        }
        return ret;
    }

    public String[] getUUID(String contentType, String type) {
        NodeList l = null;
        String[] ss = null;
        try {
        	// The leading // matches a settings element at any depth, unlike the single / used by
        	// the other getters.
        	String command = "//settings/"+type+"/" + contentType
            + "/communication/uuid";
            l = ((NodeList) xpath.evaluate(command,
                    doc, XPathConstants.NODESET));
            // Collects the text of every uuid element, in document order; with no match the array
            // is empty, and on an XPath error the result is null.
            int size = l.getLength();
            ss = new String[size];
            for(int i=0;i<size;i++){
            	Node e = l.item(i);
            	ss[i] = e.getTextContent();
            }
        } catch (XPathExpressionException e1) {
            e1.printStackTrace();
        }
        return ss;
    }

    public String getParserClassName(String contentType, String type) {
        String ret = null;
        try {
            Node node = (Node) xpath.evaluate("/settings/"+type + "/" + contentType
                    + "/parser/classname", doc,
                    XPathConstants.NODE);
            ret = node.getTextContent();
        } catch (XPathExpressionException e1) {
            e1.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Resolves a path such as "a/b" by finding a elements under parentNode, then searching each
     * one in turn for b and returning the first hit. getElementsByTagName searches all
     * descendants, so each step can match at any depth. The path must not be empty, because its
     * first character is read.
     */
    public static Node getSingleChildByName(Node parentNode, String strname)
    {
        // A single leading slash is dropped, so "/a/b" and "a/b" find the same node.
        if(strname.charAt(0)=='/')
        {
            strname = strname.substring(1);
        }
        
        int splitIndex = strname.indexOf("/");
        if(splitIndex == -1)
        {
            NodeList nl = ((Element)parentNode).getElementsByTagName(strname);
            if(nl != null && nl.getLength() > 0)
            {
                return nl.item(0);
            }
        }
        else
        {
            String name = strname.substring(0, splitIndex);
            NodeList nl = ((Element)parentNode).getElementsByTagName(name);
            if(nl != null && nl.getLength() > 0)
            {
                for(int i=0; i<nl.getLength(); i++)
                {
                    // Searching depth first: a later a element is tried only if the earlier ones
                    // yield no match for the rest of the path.
                    Node nd = getSingleChildByName(nl.item(i), strname.substring(splitIndex + 1));
                    if(nd != null)
                    {
                        return nd;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Same path rules as getSingleChildByName, but the last step returns a whole NodeList. Null
     * comes back only when an intermediate step matches nothing.
     */
    public static NodeList getChildsByName(Node parentNode, String strName)
    {
        if(strName.charAt(0) == '/')
        {
            strName = strName.substring(1);
        }
        
        int splitIndex = strName.indexOf("/");
        if(splitIndex == -1)
        {
            return ((Element)parentNode).getElementsByTagName(strName); 
        }
        else
        {
            String name = strName.substring(0, splitIndex);
            NodeList nl = ((Element)parentNode).getElementsByTagName(name);
            if(nl != null && nl.getLength() > 0)
            {
                for(int i=0; i<nl.getLength(); i++)
                {
                    NodeList cur_nl = getChildsByName(nl.item(i), strName.substring(splitIndex + 1));
                    // Returns the first non-empty list, or the last branch's list even when it is
                    // empty; for "a/b" with two a elements where only the second has b children,
                    // the second one's b list is returned.
                    if(cur_nl != null && cur_nl.getLength() > 0 || (i == nl.getLength() - 1))
                    {
                        return cur_nl;
                    }
                }
            }
        }
        
        return null;
    }
    
}
