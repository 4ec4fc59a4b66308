package com.lorritor.wbxml;

import com.lorritor.xmlbuild.XmlDoc;

public class Convert {
	public static String ConvertWBXML2XML( byte[] cWBXMLDataStream )
	{
		ConvertWBXML cov = new ConvertWBXML();
		String strRet = cov.ConvertToXML(cWBXMLDataStream);
		return strRet;
	}
	
	public static XmlDoc ConvertWBXML2XmlDoc( byte[] cWBXMLDataStream )
	{
		ConvertWBXML cov = new ConvertWBXML();
		XmlDoc doc = cov.ConvertToXmlDoc(cWBXMLDataStream);
		return doc;
	}
	
	public static byte[] ConvertXmlDoc2WBXML( XmlDoc xmlDoc )
	{
		ConvertXML cov = new ConvertXML();
		byte[] ret = cov.ConvertXmlDoc2WBXML( xmlDoc );
		return ret;
	}
	public static byte[] SamConvertXmlDoc2WBXML( XmlDoc xmlDoc )
	{
		SamConvertXML cov = new SamConvertXML();
		byte[] ret = cov.ConvertXmlDoc2WBXML( xmlDoc );
		return ret;
	}
	
	public static byte[] ConvertXML2WBXML( String strXML )
	{
		ConvertXML cov = new ConvertXML();
		byte[] ret = cov.ConvertToWBXML( strXML );
		return ret;
	}
}
