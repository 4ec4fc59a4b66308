/*
 * Holds one attribute's name and value and renders it as name="value", either appended to a
 * StringWriter or returned as a String. XmlElement calls these when it writes its start tag.
 */
package com.lorritor.xmlbuild;

import java.io.StringWriter;

public class XmlAttr 
{
    protected String m_strName;
    protected String m_strValue;
    
    public XmlAttr()
    {
        m_strName = null;
        m_strValue = null;
    }
    public XmlAttr(String strName, String strValue)
    {
        m_strName = strName;
        m_strValue = strValue;
    }
    public XmlAttr(String strName)
    {
        m_strName = strName;
        m_strValue = null;        
    }
    
    public void setName( String strName )
    {
        m_strName = strName;
    }
    public void setValue( String strValue )
    {
        m_strValue = strValue;
    }
    public String getName()
    {
        return m_strName;
    }
    public String getValue()
    {
        return m_strValue;
    }
    
    public void getXmlString( StringWriter output )
    {
        output.write( m_strName );
        output.write( "=\"" );
        // A null value still yields empty quotes; for example, name "a" with no value gives a="".
        if ( m_strValue != null )
            output.write( m_strValue );
        output.write( "\"" );
    }
    
    public String getXmlString()
    {
        // Unlike the StringWriter form, a null name yields null instead of a rendered attribute.
        if ( m_strName == null )
            return null;
        
        String strRet; 
        strRet = m_strName;
        strRet += "=\"";
        if ( m_strValue != null )
            strRet += m_strValue;
        strRet += "\"";
        return strRet;
    }
}
