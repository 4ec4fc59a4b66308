/*
 * Models an XML tree node with a name, one value held as BinaryText, a namespace number,
 * attributes, children and a parent link, and writes it back out as text. Builders grow the tree
 * with addElement and addAttr, then getXmlString renders each child recursively inside its
 * parent's tags, either into a StringWriter or as a returned String. The value type decides
 * whether a Data element's value is wrapped in a CDATA section. The attribute and child lists stay
 * null until the first add, so the methods that read them check for null first.
 */
package com.lorritor.xmlbuild;

import com.lorritor.xml.BinaryText;

import java.io.StringWriter;
import java.util.ArrayList;

public class XmlElement 
{
    protected String m_strName;
	/**
	 * Null until a value is set or a constructor with a value runs; until then getValue and
	 * getCDATAValue return null.
	 */
	protected BinaryText m_strValue;
    /**
     * Holds one of the XmlConst codes; setValue, setCDATAValue and setCDATABinHexValue each
     * overwrite it along with the value.
     */
    protected int     m_nValType;
	/**
	 * No constructor sets this, so it stays 0 until setNameSpace is called.
	 */
	protected int m_nNameSpace;
    protected ArrayList<XmlAttr> m_AttrList;
    protected ArrayList<XmlElement> m_ChildList;
    /**
     * addElement does not fill this in on the child; setParentElement has to be called separately.
     */
    protected XmlElement m_ParentElement;

	/**
	 * Returns the live child list, not a copy, and null if no child was ever added.
	 */
	public ArrayList<XmlElement> getChildXmlElementList()
    {
		return m_ChildList;
	}
    
    /**
     * Matches names case-sensitively and returns the value of the first matching attribute, or
     * null when none matches or no attribute exists.
     */
    public String findAttrValue( String attrName )
    {
        if ( m_AttrList != null )
        {
            int nCount = m_AttrList.size();
            for (int i = 0; i< nCount; i++) 
            {
            	if ( attrName.compareTo( m_AttrList.get(i).getName() ) == 0 )
            	{
            		return m_AttrList.get(i).getValue();
            	}
			}
        }
        return null;
    }
    public XmlElement()
    {
        m_strName = null;
        m_strValue = null;
        m_nValType = XmlConst.TXT_VALUE;
        m_AttrList = null;
        m_ChildList = null;
        m_ParentElement = null;
    }

    public XmlElement( String strName, String strValue )
    {
        m_strName = strName;
        m_strValue = new BinaryText(strValue);
        m_nValType = XmlConst.TXT_VALUE;
        m_AttrList = null;
        m_ChildList = null;
        m_ParentElement = null;
    }
    
    /**
     * Raw bytes are marked CDATA_VALUE here, whereas setCDATABinHexValue marks them
     * CDATA_BIN_VALUE; both render the same way.
     */
    public XmlElement( String strName, byte[] binData )
    {
        m_strName = strName;
        m_strValue = new BinaryText();
        m_strValue.setBytes(binData);
        m_nValType = XmlConst.CDATA_VALUE;
        m_AttrList = null;
        m_ChildList = null;
        m_ParentElement = null;
    }
    
    public XmlElement( String strName )
    {
        m_strName = strName;
        m_strValue = null;
        m_nValType = XmlConst.TXT_VALUE;
        m_AttrList = null;
        m_ChildList = null;
        m_ParentElement = null;
    }
    
    public int getNameSpace()
    {
        return m_nNameSpace;
    }
    public void setNameSpace( int nNameSpace )
    {
        m_nNameSpace = nNameSpace;
    }

    public void setParentElement( XmlElement element )
    {
        m_ParentElement = element;
    }
    public XmlElement getParentElement()
    {
        return m_ParentElement;
    }

    /**
     * Children take priority over the value: an element with any child writes only its children
     * between its tags. Otherwise a non-empty value gives an open tag, the value and a close tag,
     * and a null or zero-length value gives a self-closing tag; every element ends with CRLF.
     */
    public void getXmlString( StringWriter output )
    {
        output.write( "<" );
        output.write( m_strName );

        if ( m_AttrList != null && 
             m_AttrList.size() > 0 
           )
        {
            if ( m_AttrList.size() > 0 )
            {
                int nCount = m_AttrList.size();
                for (int i = 0; i< nCount; i++) 
                {
                    output.write( " " );
                	XmlAttr attr = m_AttrList.get(i);
                    attr.getXmlString( output );
                }
            }
        }
        if ( m_ChildList != null && m_ChildList.size() > 0 )
        {
        	// For example, SyncML with the single child Final renders <SyncML>, CRLF, <Final/>,
        	// CRLF, </SyncML>, CRLF.
        	output.write( ">\r\n" );
            int nCount = m_ChildList.size();
            for (int i = 0; i< nCount; i++) 
            {
            	XmlElement ele = m_ChildList.get(i);
                ele.getXmlString( output );
            }
            output.write( "</" );
            output.write( m_strName );
        	output.write( ">\r\n" );
        }
        else
        {
            if ( m_strValue != null && m_strValue.getLen() > 0 )
            {
            	output.write( ">" );
                // only a "Data" element gets its CDATA value wrapped in a CDATA section
                if ( (m_nValType == XmlConst.CDATA_VALUE || m_nValType == XmlConst.CDATA_BIN_VALUE ) && m_strName.compareTo("Data") == 0 )
                {
                    // The name test is case-sensitive, so a CDATA element named data is written as
                    // plain text; for example, Data with setCDATAValue("x") gives
                    // <Data><![CDATA[x]]></Data>.
                    output.write( "<![CDATA[" );
                    output.write( m_strValue.getText() );
                    output.write( "]]>" );
                }
                else
                {
                	output.write( m_strValue.getText() );
                }
            	output.write( "</" );
            	output.write( m_strName );
            	output.write( ">\r\n" );
            }
            else
            {
            	output.write( "/>\r\n" );
            }
        }
    }
    /**
     * Produces the same markup as the StringWriter overload, but by string concatenation,
     * recursing through each child's String form.
     */
    public String getXmlString()
    {        
        String strXml;
        strXml = "<";
        strXml += m_strName;

        if ( m_AttrList != null && 
             m_AttrList.size() > 0 
           )
        {
            if ( m_AttrList.size() > 0 )
            {
                int nCount = m_AttrList.size();
                for (int i = 0; i< nCount; i++) 
                {
                    strXml += " ";
                	XmlAttr attr = m_AttrList.get(i);
                    strXml += attr.getXmlString();
                }
            }
        }
        if ( m_ChildList != null && m_ChildList.size() > 0 )
        {
        	strXml += ">\r\n";
            int nCount = m_ChildList.size();
            for (int i = 0; i< nCount; i++) 
            {
            	XmlElement ele = m_ChildList.get(i);
                strXml += ele.getXmlString();
            }
            strXml += "</";
            strXml += m_strName;
        	strXml += ">\r\n";
        }
        else
        {
            if ( m_strValue != null && m_strValue.getLen() > 0 )
            {
            	strXml += ">";
                if ( (m_nValType == XmlConst.CDATA_VALUE || m_nValType == XmlConst.CDATA_BIN_VALUE ) && m_strName.compareTo("Data") == 0 )
                {
                    strXml += "<![CDATA[";
                    strXml += m_strValue.getText();
                    strXml += "]]>";
                }
                else
                {
                	strXml += m_strValue.getText();
                }
            	strXml += "</";
            	strXml += m_strName;
            	strXml += ">\r\n";
            }
            else
            {
            	strXml += "/>\r\n";
            }
        }
        return strXml;
    }

    /**
     * Appends the given element as a child, creating the list on first use; the child's parent
     * link is not set.
     */
    public void addElement( XmlElement ele )
    {
        if ( m_ChildList == null )
        {
            m_ChildList = new ArrayList<XmlElement>();
        }
        m_ChildList.add(ele);
    }
    
    /**
     * Appends every element of eleList in order; the list object itself is not kept.
     */
    public void addElement( ArrayList<XmlElement> eleList )
    {
        if ( m_ChildList == null )
        {
            m_ChildList = new ArrayList<XmlElement>();
        }
        m_ChildList.addAll(eleList);
    }

    /**
     * Creates a child with only a name, so it renders as a self-closing tag until it gets a value
     * or children, and returns it for further building.
     */
    public XmlElement addElement( String strName )
    {
        XmlElement ele = new XmlElement();
        ele.setName( strName );
        if ( m_ChildList == null )
        {
            m_ChildList = new ArrayList<XmlElement>();
        }
        m_ChildList.add( ele );
        return ele;
    }
    /**
     * Creates a text-valued child, appends it after any existing children and returns it.
     */
    public XmlElement addElement( String strName, String strValue )
    {
        XmlElement ele = new XmlElement( strName, strValue );
        if ( m_ChildList == null )
        {
            m_ChildList = new ArrayList<XmlElement>();
        }
        m_ChildList.add( ele );
        return ele;
    }

    /**
     * Attributes keep insertion order and duplicate names are allowed; findAttrValue returns the
     * first.
     */
    public void addAttr( XmlAttr Attr )
    {
        if ( m_AttrList == null )
        {   
            m_AttrList = new ArrayList<XmlAttr>();
        }
        m_AttrList.add( Attr );
    }
    /**
     * Builds the attribute from the name and value, appends it and returns it so the caller can
     * change it later.
     */
    public XmlAttr addAttr( String strName, String strValue )
    {
        XmlAttr attr = new XmlAttr();
        attr.setName( strName );
        attr.setValue( strValue );
        if ( m_AttrList == null )
        {
            m_AttrList = new ArrayList<XmlAttr>();
        }
        m_AttrList.add( attr );
        return attr;
    }
    
    public int getValueType()
    {
        return m_nValType;
    }
    
    public void setName( String strName )
    {
        m_strName = strName;
    }
    public String getName()
    {
        return m_strName;
    }
    /**
     * Reuses any existing BinaryText and resets the type to plain text, even if a CDATA value was
     * set before.
     */
    public void setValue( String strValue )
    {
        if ( m_strValue == null )
        {
        	m_strValue = new BinaryText();
        }
        m_strValue.setText(strValue);
        m_nValType = XmlConst.TXT_VALUE;
    }
    /**
     * Marks the value CDATA_BIN_VALUE, which IsCDATA and the Data wrapping treat the same as
     * CDATA_VALUE.
     */
    public void setCDATABinHexValue( byte[] binValue )
    {
        if ( m_strValue == null )
        {
        	m_strValue = new BinaryText();
        }
        m_strValue.setBytes(binValue);
        m_nValType = XmlConst.CDATA_BIN_VALUE;
    }
    public void setCDATAValue( String strValue )
    {
        if ( m_strValue == null )
        {
        	m_strValue = new BinaryText();
        }
        m_strValue.setText(strValue);
        m_nValType = XmlConst.CDATA_VALUE;
    }
    /**
     * True for either CDATA code, so it does not tell plain CDATA from the binary form; use
     * getValueType for that.
     */
    public boolean IsCDATA()
    {
        return m_nValType == XmlConst.CDATA_VALUE || m_nValType == XmlConst.CDATA_BIN_VALUE;
    }
    public String getValue()
    {
        return m_strValue == null ? null : m_strValue.getText();
    }
    /**
     * Returns the bytes from BinaryText whatever the type, or null when no value was ever set.
     */
    public byte[] getCDATAValue()
    {
        return m_strValue == null ? null : m_strValue.getBytes();
    }
	public XmlElement getChild(String strChildNodeName) 
	{
        // Names match case-insensitively, unlike in findAttrValue, and the first match is returned.
        int nCount = m_ChildList == null ? 0 : m_ChildList.size();
        for (int i = 0; i< nCount; i++) 
        {
        	XmlElement cld = m_ChildList.get(i);
        	if ( cld.getName().compareToIgnoreCase(strChildNodeName) == 0 )
        	{
        		return cld;
        	}
        }
		return null;
	}
	/**
	 * Collects all children whose names match case-insensitively, in child order; returns null
	 * rather than an empty list when none match.
	 */
	public ArrayList<XmlElement> getChildList(String strChildNodeName) 
	{
        ArrayList<XmlElement> ret = null;
        int nCount = m_ChildList == null ? 0 : m_ChildList.size();
        for (int i = 0; i< nCount; i++) 
        {
        	XmlElement cld = m_ChildList.get(i);
        	if ( cld.getName().compareToIgnoreCase(strChildNodeName) == 0 )
        	{
        		if ( ret == null )
        		{
            		ret = new ArrayList<XmlElement>();
        		}
        		ret.add( cld );
        	}
        }
		return ret;
	}
}
