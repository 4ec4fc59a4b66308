/*
 * Finds descendant elements of a DOM node by a slash-separated path of tag names. Each segment is
 * matched with getElementsByTagName, so matches are found at any depth, not only among direct
 * children. A leading slash is dropped, and an empty path throws because charAt(0) is read.
 */
package com.lorritor.log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNodes
{

    public static Node findNode(Node parent, String xmlPath)
    {
        Node childNode = null;
        if ((xmlPath.charAt(0)) == '/')
            xmlPath = xmlPath.substring(1);

        // For ParseSolution/SolutionName, each ParseSolution element is tried in document order,
        // and the first SolutionName found under any of them is returned; null when nothing
        // matches.
        int i = xmlPath.indexOf("/");
        if (i == -1)
        {
            Element element = (Element) parent;
            NodeList nodeList = element.getElementsByTagName(xmlPath);
            if (nodeList != null && nodeList.getLength() > 0)
                return nodeList.item(0);
        }
        else
        {
            String childStr = xmlPath.substring(0, i);
            
            Element element = (Element) parent;
            NodeList nodeList = element.getElementsByTagName(childStr);
            if (nodeList != null && nodeList.getLength() > 0)
                for (int j = 0; j < nodeList.getLength(); j++)
                {
                    int pos = i;
                    childNode = findNode(nodeList.item(j), xmlPath.substring(pos + 1));
                    if(childNode != null)
                    {
                    	return childNode;
                    }
                }
        }

        return null;
    }

    public static NodeList findNodes(Node parent, String xmlPath)
    {
        NodeList nodeList = null;
        if ((xmlPath.charAt(0)) == '/')
            xmlPath = xmlPath.substring(1);
        
        // Returns the first non-empty list found for the rest of the path. If every list is empty,
        // the last element's empty list is returned; null comes back only when the first segment
        // matches no element.
        int i = xmlPath.indexOf("/");
        if (i == -1)
        {
            Element element = (Element) parent;
            return element.getElementsByTagName(xmlPath);
        }
        else
        {
            String childStr = xmlPath.substring(0, i);
            Element element = (Element) parent;
            NodeList childNodes = element.getElementsByTagName(childStr);
            NodeList childrenNodes = null;
            if (childNodes != null && childNodes.getLength() > 0)
                for (int j = 0; j < childNodes.getLength(); j++)
                {
               
                    int pos = i;
                    childrenNodes = findNodes(childNodes.item(j), xmlPath.substring(pos + 1));
                    if (childrenNodes != null && childrenNodes.getLength() > 0)
                    {
                        return childrenNodes;
                    }
                    else if (j == (childNodes.getLength() -1))
                    {
                        return childrenNodes;
                    }
                    
                }
        }

        return null;
    }
   
}
