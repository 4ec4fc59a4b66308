/*
 * Converts a WBXML byte stream into an XmlDoc tree. ConvertToXmlDoc clears the document, loads the
 * bytes into m_WBXMLBuffer and reads the header in byte order: version, document id, charset and
 * string table. The header picks the DOCTYPE, the token table and the namespace string. It then
 * calls ParseTag until every byte is used, and each byte either starts an element or is an inline
 * string, a code page switch, an END or opaque data. Elements that have content sit on m_EleStack
 * until their END, and strings and opaque data attach to the top element. Opaque Data typed as
 * devinf is converted by a fresh nested instance.
 */
package com.lorritor.wbxml;

import com.lorritor.config.Logger;
import com.lorritor.xmlbuild.XmlDoc;
import com.lorritor.xmlbuild.XmlElement;

import java.util.Stack;
import java.util.Vector;

public class ConvertWBXML {
	/**
	 * Values compared with the 32-bit document id from the header; ParseWBXMLDocID and
	 * ParseSwitchPage use them to pick the DOCTYPE, the token table and the namespace string.
	 */
	private static final int WBXML_IMT_SYNCML11 = 4051;
	private static final int WBXML_IMT_DEVINF11 = 4052;
	private static final int WBXML_IMT_SYNCML12 = 4609;
	private static final int WBXML_IMT_DEVINF12 = 4611;
	// second document id that is also read as DevInf 1.2
	private static final int WBXML_IMT_DEVINF12_ALT = 4131;

	/**
	 * ParseTag handles these global token bytes itself and treats every other byte as an element
	 * token.
	 */
	private static final int WBXML_TAG_SWITCHPAGE = 0x00;
	private static final int WBXML_TAG_END = 0x01;
	private static final int WBXML_TAG_STR_I = 0x03;
	private static final int WBXML_TAG_OPAQUE = 0xC3;

	/**
	 * Reset to false by ParseOpaqueData for each opaque block under an open element, and set true
	 * only when the sibling Meta Type contains vmessage; getDataType returns it.
	 */
	protected boolean m_bVxxAsUnicode = true;
	/**
	 * Index into m_strTbl of the document type name, read only when the header id is zero or
	 * below.
	 */
	protected int m_nStringTblID = 0;
	protected int m_nDocID = 0 ;
	protected int m_nCharset = 0;
	protected int m_nWBXMLVersion = 0x02;
	protected XmlDoc m_XMLDoc = new XmlDoc();
	/**
	 * Read cursor over the input; every Parse method consumes from it, so calls must follow the
	 * byte order of the stream.
	 */
	protected BinArray m_WBXMLBuffer = new BinArray();
	protected XMLToken m_XMLToken = new XMLToken();
	protected Vector<String> m_strTbl = new Vector<String>();
	/**
	 * Open elements; the top one receives inline strings, opaque data and new child elements.
	 */
	protected Stack<XmlElement> m_EleStack = new Stack<XmlElement>();

	/**
	 * The namespace string and code page of the active token table; ParseTagContent stamps the
	 * page on each element and writes xmlns only where it differs from the parent.
	 */
	protected String m_strCodePageStr = new String("");
	protected int m_nCodePageID = 0;

	protected boolean ParseWBXMLVersion()
	{
		m_nWBXMLVersion = m_WBXMLBuffer.getByte();
		if(m_nWBXMLVersion==0x02)
			return true;
		return false;
	}
	
	protected boolean ParseWBXMLDocID()
	{
		// An id of zero or below means the type is named in the string table, so the next byte is
		// an index into it, resolved in ParseWBXMLDocIDByStringTbl once the table is read.
		m_nDocID = m_WBXMLBuffer.getInt32();
		if(m_nDocID>0)
		{
			if (m_nDocID==WBXML_IMT_SYNCML11) {
			    m_XMLDoc.addDocType("SyncML","-//SYNCML//DTD_SyncML_1.1//EN","http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
				m_XMLToken = new SyncML11Token();
				m_strCodePageStr = "syncml:SYNCML1.1";
			} else if (m_nDocID==WBXML_IMT_SYNCML12) {
			    m_XMLDoc.addDocType("SyncML","-//SYNCML//DTD_SyncML_1.2//EN","http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
				m_XMLToken = new SyncML12Token();
				m_strCodePageStr = "syncml:SYNCML1.2";
			} else if (m_nDocID==WBXML_IMT_DEVINF11) {
			    m_XMLDoc.addDocType("DevInf","-//SYNCML//DTD_DevInf_1.1//EN","http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
				m_XMLToken = new DevInf11Token();
				m_strCodePageStr = "syncml:devinf";
			} else if (m_nDocID==WBXML_IMT_DEVINF12 || m_nDocID==WBXML_IMT_DEVINF12_ALT) {
			    m_XMLDoc.addDocType("DevInf","-//SYNCML//DTD_DevInf_1.2//EN","http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
				m_XMLToken = new DevInf12Token();
				m_strCodePageStr = "syncml:devinf";
			} else {
				return false;
			}
		}
		else
		{
			m_nStringTblID = m_WBXMLBuffer.getByte();
		}
		return true;
	}
	
	protected boolean ParseWBXMLCharset()
	{
		// Read to move the cursor past the charset field.
		m_nCharset = m_WBXMLBuffer.getInt32();
		return true;
	}
	
	protected boolean ParseWBXMLStringTbl()
	{
		m_strTbl.clear();
		int nLen = m_WBXMLBuffer.getInt32();
		// The declared length must fit in the remaining bytes; the loop below adds string lengths
		// until they reach it, and an empty read returns false so the loop cannot spin.
		if(nLen < 0 || nLen > m_WBXMLBuffer.getRemainSize())
			return false;
		int nTmpLen = 0;
		while(nTmpLen < nLen)
		{
			byte[] pData = m_WBXMLBuffer.getStringA(nLen);
			if(pData == null || pData.length == 0)
				return false;
            nTmpLen += pData.length;
            m_strTbl.add(byte2StringA(pData));
		}
		return true;
	}
	
	protected boolean ParseStringA()
	{
		boolean ret = false;
		byte[] pData = m_WBXMLBuffer.getStringA();
        // An empty inline string returns false and stops the conversion; with no open element the
        // string is read and dropped, yet the call still succeeds.
        if (pData.length > 0) {
			XmlElement current = null;
			if(m_EleStack.size()>0)
			{
				current = m_EleStack.lastElement();
				current.setValue(byte2StringA(pData));
			}
			ret = true;
        }
		return ret;
	}
	
	protected boolean ParseSwitchPage()
	{
		boolean ret = false;
		// Swaps the token table for later element bytes; a page the document id does not list
		// returns false.
		m_nCodePageID = m_WBXMLBuffer.getByte();
		switch(m_nDocID)
		{
			case WBXML_IMT_SYNCML11:
				switch(m_nCodePageID)
				{
				case 0:
					m_XMLToken = new SyncML11Token();
					m_strCodePageStr = "syncml:SYNCML1.1";
					break;
				case 1:
					m_XMLToken = new MetInf11Token();
					m_strCodePageStr = "syncml:metinf";
					break;
				default:
					return ret;
				}
				break;
			case WBXML_IMT_SYNCML12:
				switch(m_nCodePageID)
				{
				case 0:
					m_XMLToken = new SyncML12Token();
					m_strCodePageStr = "syncml:SYNCML1.2";
					break;
				case 1:
					m_XMLToken = new MetInf12Token();
					m_strCodePageStr = "syncml:metinf";
					break;
				default:
					return ret;
				}
				break;
			case WBXML_IMT_DEVINF11:
				switch(m_nCodePageID)
				{
				case 0:
					m_XMLToken = new DevInf11Token();
					m_strCodePageStr = "syncml:devinf";
					break;
				default:
					return ret;
				}
				break;
			case WBXML_IMT_DEVINF12:
			case WBXML_IMT_DEVINF12_ALT:
				switch(m_nCodePageID)
				{
				case 0:
					m_XMLToken = new DevInf12Token();
					m_strCodePageStr = "syncml:devinf";
					break;
				default:
					return ret;
				}
				break;
			default:
				return ret;
		}
		ret = true;
		return ret;
	}

	protected boolean ParseEndFlag()
	{
		boolean ret = false;
		// An END with no open element fails the conversion.
		if(m_EleStack.size()>0)
		{
			m_EleStack.pop();
			ret = true;
		}
		return ret;
	}
	/**
	 * Widens each byte to a char in 0 to 255 and drops one trailing zero, so {0x41, 0xE9, 0x00}
	 * gives "Aé"; null or empty input gives "".
	 */
	public static String byte2StringA(byte [] binData)
	{	
		char [] ret = null;
		if(binData==null || binData.length < 1)
		{
			return new String("");
		}
		if(binData[binData.length - 1]==0)
		{
			ret = new char[binData.length - 1];
			for(int i=0; i < binData.length - 1; i++)
			{
				ret[i] = (char) binData[i];
				ret[i] &= 0x00FF;
			}
		}
		else 
		{
			ret = new char[binData.length];
			for(int i=0; i < binData.length; i++)
			{
				ret[i] = (char) binData[i];
				ret[i] &= 0x00FF;
			}
		}
		
		return new String(ret);
	}
	/**
	 * Every 4 hex digits give one char, with the two byte halves swapped: "4100" becomes "0041",
	 * which is 'A'; input shorter than 4 chars gives "".
	 */
	public static String ByteXStringW2StringW(String strData)
	{
		String strRet = "";
		if(strData==null || strData.length() < 4)
		{
			return strRet;
		}
		StringBuffer rstrbuf = new StringBuffer();
		for(int i = 0; i < strData.length(); i += 4)
		{
			int tmpLen = i + 4;
			if(tmpLen > strData.length())
				tmpLen = strData.length();
			String str = strData.substring(i, tmpLen);
			// low byte comes first: swap the two hex byte halves
			char aChar = (char) Integer.parseInt(str.substring(2) + str.substring(0, 2), 16);
			rstrbuf.append(aChar);
			str = null;
		}
		strRet = rstrbuf.toString();
		return strRet;
	}

	/**
	 * Reads byte pairs low byte first (UTF-16LE), so {0x41, 0x00} gives 'A'; ParseOpaqueData
	 * passes only even lengths.
	 */
	public static String byte2XStringW(byte [] binData)
	{
		char [] ret = new char[binData.length/2];
		for(int i = 0; i < binData.length; i += 2)
		{
		    int highByte = binData[i+1] & 0xff;
		    int lowByte = binData[i] & 0xff;
		    int unicode = ((highByte << 8) | lowByte) & 0xffff;
			ret[i/2] = (char)unicode;
		}
		return new String(ret);
	}
	
	public boolean getDataType()
	{
		return m_bVxxAsUnicode;
	}
	protected boolean ParseOpaqueData()
	{
		boolean ret = true;
		// The length must fit in the remaining bytes, or the block is rejected before any data is
		// read.
		int nLen = m_WBXMLBuffer.getInt32();
		if(nLen < 0 || nLen > m_WBXMLBuffer.getRemainSize())
			return false;
		byte[] pData = m_WBXMLBuffer.getBinData(nLen);
        XmlElement current = null;
        boolean bDevinf = false;
        if(m_EleStack.size()>0)
        {
			current = m_EleStack.lastElement();
			m_bVxxAsUnicode = false;
			// For a Data element, the type is read from the Meta child of its parent; if that
			// parent has no Meta, a Put or Results grandparent's Meta Type is checked for devinf.
			if(current.getName().compareTo("Data")==0)
			{
				XmlElement ptXml = current.getParentElement();
				if(ptXml!=null)
				{
					XmlElement xmlMeta = ptXml.getChild("Meta");
					if(xmlMeta!=null){
						XmlElement xmlType = xmlMeta.getChild("Type");
						if(xmlType!=null){
							// vmessage data is carried as UTF-16LE
							String strType = xmlType.getValue();
							if(strType.toLowerCase().lastIndexOf("vmessage")>0)
							{
								m_bVxxAsUnicode = true;
							}
						}
					}
					else{
						ptXml = ptXml.getParentElement();
						if(ptXml!=null)
						{
							if(ptXml.getName().compareTo("Put")==0||ptXml.getName().compareTo("Results")==0){
								xmlMeta = ptXml.getChild("Meta");
								if(xmlMeta!=null){
									XmlElement xmlType = xmlMeta.getChild("Type");
									if(xmlType!=null){
										String strType = xmlType.getValue();
										if(strType.toLowerCase().lastIndexOf("devinf")>0)
										{
											bDevinf = true;
										}
									}
								}
							}
						}
					}
				}
			}
			
			// A fresh converter keeps the nested buffer, stack and document apart from this one;
			// its root is added under Data, and a nested failure fails the outer conversion.
			if(bDevinf)
			{
					// embedded WBXML device info document
					ConvertWBXML devConvert = new ConvertWBXML();
					XmlDoc doc = devConvert.ConvertToXmlDoc(pData);
					if(doc == null || doc.getRootElement() == null)
						return false;
					current.addElement(doc.getRootElement());
			}
			else if(m_bVxxAsUnicode)
			{
				// An odd byte count cannot form UTF-16 pairs, so the bytes are stored as binhex
				// and marked with a coding attribute.
				if(pData.length%2!=0)
				{	
					current.addAttr("coding","binhex");
					current.setCDATABinHexValue(pData);
				}else{
					String result = byte2XStringW(pData);
					current.setCDATAValue(result);	
				}
			}
			else{
				// Anything else is stored one char per byte.
				current.setCDATAValue(byte2StringA(pData));
			}
        }
        else{
        	// Opaque data with no open element fails the conversion.
        	ret = false;
        }
		return ret;
	}
	
	protected String getTagName(int nTag)
	{
		return m_XMLToken.getTokenTag(nTag);
	}
	
	protected String getNewCodePageStr()
	{
		// Returns null for any document id and code page pair not listed below.
		String strRet = null;
		switch(m_nDocID)
		{
			case WBXML_IMT_SYNCML11:
				switch(m_nCodePageID)
				{
				case 0:
					strRet = "syncml:SYNCML1.1";
					break;
				case 1:
					strRet = "syncml:metinf";
					break;
				}
				break;
			case WBXML_IMT_SYNCML12:
				switch(m_nCodePageID)
				{
				case 0:
					strRet = "syncml:SYNCML1.2";
					break;
				case 1:
					strRet = "syncml:metinf";
				}
				break;
			case WBXML_IMT_DEVINF11:
				switch(m_nCodePageID)
				{
				case 0:
					strRet = "syncml:devinf";
					break;
				}
				break;
			case WBXML_IMT_DEVINF12:
				switch(m_nCodePageID)
				{
				case 0:
					strRet = "syncml:devinf";
					break;
				}
				break;
			}
		return strRet;
	}

	protected boolean ParseTagContent(int nTag)
	{
		boolean bExistAttr = false;
		boolean bExistContent = false;
		int nRealTag = nTag;
		// Bit 0x80 flags attributes, bit 0x40 flags content, and the low six bits index the tag;
		// for example 0x6D has content set and tag 0x2D.
		if((nTag&0x80) == 0x80)
		{
			bExistAttr = true;
		}
		if((nTag&0x40) == 0x40)
		{
			bExistContent = true;
		}
		nRealTag = nTag & 0x3F; // strip attribute and content flags
		String strTag = getTagName(nRealTag);
		
		// The attribute flag is only logged, and no attribute bytes are read here.
		if(bExistAttr)
		{
			Logger.pld("wbxml", "convert->ParseTagContent");
		}

		XmlElement ele = new XmlElement(strTag);
		ele.setNameSpace(m_nCodePageID);
		// The new element becomes a child of the top element; with an empty stack it becomes the
		// root and always gets xmlns.
		if(m_EleStack.size()>0)
		{
			XmlElement current = m_EleStack.lastElement();
			if(current.getNameSpace()!=ele.getNameSpace()) // code page changed: declare its namespace
				ele.addAttr("xmlns", m_strCodePageStr);
			ele.setParentElement(current);
			current.addElement(ele);
		}
		else{
			ele.setParentElement(null);
			ele.addAttr("xmlns", m_strCodePageStr);
			m_XMLDoc.setRootElement(ele);
		}
		// Only elements with content are pushed, because an element without content has no END
		// token to pop it.
		if(bExistContent)
		{
			m_EleStack.push(ele);
		}
		return true;
	}
	
	protected boolean ParseTag()
	{
		boolean ret = false;
		// One byte is read per call, and each handler reads any further bytes its token needs.
		int nTag = m_WBXMLBuffer.getByte();
		switch(nTag)
		{
			case WBXML_TAG_STR_I:
				ret = ParseStringA();
				break;
			case WBXML_TAG_SWITCHPAGE:
				ret = ParseSwitchPage();
				break;
			case WBXML_TAG_END:
				ret = ParseEndFlag();
				break;
			case WBXML_TAG_OPAQUE:
				ret = ParseOpaqueData();
				break;
			default:
				ret = ParseTagContent(nTag);
				break;
			
		}
		return ret;
	}
	protected boolean ParseWBXMLDocIDByStringTbl()
	{
		boolean ret = false;
		// Charset and string table are read for every document, but the table lookup happens only
		// when the header id was zero.
		if(!ParseWBXMLCharset()||!ParseWBXMLStringTbl())
			return ret;
		if(m_strTbl.size()>0)
		{
			if(m_nDocID==0)
			{
				if(m_nStringTblID < 0 || m_nStringTblID >= m_strTbl.size())
					return ret;
				String strDocType = m_strTbl.get(m_nStringTblID);
				// Spaces become underscores, and the name is then checked as a substring of each
				// known identifier in turn (SyncML 1.2, DevInf 1.2, SyncML 1.1, DevInf 1.1), with
				// the first match winning; "-//SYNCML//DTD SyncML 1.2//EN" maps to SyncML 1.2.
				strDocType = strDocType.replace(' ', '_');
				if("-//SYNCML//DTD_SyncML_1.2//EN".indexOf(strDocType, 0) >= 0)
				{
					m_nDocID = WBXML_IMT_SYNCML12;
				    m_XMLDoc.addDocType("SyncML","-//SYNCML//DTD_SyncML_1.2//EN","http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
					m_XMLToken = new SyncML12Token();
					m_strCodePageStr = "syncml:SYNCML1.2";
				}
				else if("-//SYNCML//DTD_DevInf_1.2//EN".indexOf(strDocType, 0) >= 0)
				{
					m_nDocID = WBXML_IMT_DEVINF12;
				    m_XMLDoc.addDocType("DevInf","-//SYNCML//DTD_DevInf_1.2//EN","http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
					m_XMLToken = new DevInf12Token();
					m_strCodePageStr = "syncml:devinf";
				}
				else if("-//SYNCML//DTD_SyncML_1.1//EN".indexOf(strDocType, 0) >= 0)
				{
					m_nDocID = WBXML_IMT_SYNCML11;
				    m_XMLDoc.addDocType("SyncML","-//SYNCML//DTD_SyncML_1.1//EN","http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
					m_XMLToken = new SyncML11Token();
					m_strCodePageStr = "syncml:SYNCML1.1";
				}
				else if("-//SYNCML//DTD_DevInf_1.1//EN".indexOf(strDocType, 0) >= 0)
				{
					m_nDocID = WBXML_IMT_DEVINF11;
				    m_XMLDoc.addDocType("DevInf","-//SYNCML//DTD_DevInf_1.1//EN","http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
					m_XMLToken = new DevInf11Token();
					m_strCodePageStr = "syncml:devinf";
				}
				else
					return ret;
			}
		}
		ret = true;
		return ret;
		
	}
	public XmlDoc ConvertToXmlDoc(byte[] cWBXMLDataStream)
	{
		XmlDoc doc = null;
		m_XMLDoc.clearContent();
		m_WBXMLBuffer.setData(cWBXMLDataStream);
		// Header fields must be parsed in this order, since each one starts where the last one
		// ended.
		if(!ParseWBXMLVersion()||!ParseWBXMLDocID()||!ParseWBXMLDocIDByStringTbl())
			return doc;
		while(m_WBXMLBuffer.getRemainSize()>0)
		{
			// Any failing token returns null and discards the partly built tree.
			if(!ParseTag())
				return doc;
		}
		// Returns this instance's own document, which the next call clears.
		return m_XMLDoc;
	}
	public String ConvertToXML(byte[] cWBXMLDataStream)
	{
		// Returns null on failure, otherwise the serialized XML text.
		XmlDoc doc = ConvertToXmlDoc(cWBXMLDataStream);
		if(doc == null)
			return null;
		return doc.getXmlString();
	}
}
