/*
 * Static entry points for converting between WBXML bytes and XML, given either as a string or as
 * an XmlDoc. Each call builds a new converter, so calls share no state.
 */
package com.lorritor.wbxml;

import com.lorritor.xmlbuild.XmlDoc;

public class Convert {
	public static String ConvertWBXML2XML( byte[] cWBXMLDataStream )
	{
		ConvertWBXML cov = new ConvertWBXML();
		return cov.ConvertToXML(cWBXMLDataStream);
	}
	
	public static XmlDoc ConvertWBXML2XmlDoc( byte[] cWBXMLDataStream )
	{
		ConvertWBXML cov = new ConvertWBXML();
		return cov.ConvertToXmlDoc(cWBXMLDataStream);
	}
	
	public static byte[] ConvertXmlDoc2WBXML( XmlDoc xmlDoc )
	{
		ConvertXML cov = new ConvertXML();
		return cov.ConvertXmlDoc2WBXML( xmlDoc );
	}
	/**
	 * Same as ConvertXmlDoc2WBXML, but goes through SamConvertXML.
	 */
	public static byte[] SamConvertXmlDoc2WBXML( XmlDoc xmlDoc )
	{
		SamConvertXML cov = new SamConvertXML();
		return cov.ConvertXmlDoc2WBXML( xmlDoc );
	}
	
	public static byte[] ConvertXML2WBXML( String strXML )
	{
		ConvertXML cov = new ConvertXML();
		return cov.ConvertToWBXML( strXML );
	}
}
