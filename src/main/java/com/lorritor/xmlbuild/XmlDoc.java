package com.lorritor.xmlbuild;

/**
 * An XML document of xmlbuild elements: the XML declaration (format), the DOCTYPE declaration and
 * the root element.
 */
public class XmlDoc
{
	protected String m_strFormat = "";
	protected String m_strDocType = "";
	protected XmlElement m_RootElement = null;

	/** ("a", "P", "u") gives <!DOCTYPE a PUBLIC "P" "u">. */
	public void addDocType(String strRoot, String strPublicID, String strUrl)
	{
		m_strDocType = "<!DOCTYPE " + strRoot + " PUBLIC \"" + strPublicID + "\" \"" + strUrl + "\">";
	}

	public void clearContent()
	{
		m_strFormat = "";
		m_strDocType = "";
		m_RootElement = null;
	}

	public void setRootElement(XmlElement element)
	{
		m_RootElement = element;
	}

	public XmlElement getRootElement()
	{
		return m_RootElement;
	}

	public String getDocTypeString()
	{
		return m_strDocType;
	}

	public void setDocTypeString(String strDocType)
	{
		m_strDocType = strDocType;
	}

	public String getFormat()
	{
		return m_strFormat;
	}

	public void setFormat(String strFormat)
	{
		m_strFormat = strFormat;
	}

	public String getXmlString()
	{
		return m_strFormat + m_strDocType + (m_RootElement == null ? "" : m_RootElement.getXmlString());
	}
}
