/*
 * Converts a SyncML or DevInf XML document into WBXML bytes, starting from a DOM parsed from a
 * string, from a DOM element, or from an XmlDoc/XmlElement tree. Each public entry point runs the
 * same chain: it resets the buffer, writes the version byte, writes the public document ID (which
 * also picks the starting token table), writes the charset and an empty string table, and then
 * encodes the root element recursively. Shared fields carry state along that chain. m_Buffer
 * collects the output. m_nDocID and m_nCodePageID choose which XMLToken subclass maps element
 * names to tag bytes. m_bCodePageChanged makes the next element write a code-page switch. If any
 * step returns false, the entry point returns null.
 */
package com.lorritor.wbxml;

import com.lorritor.xmlbuild.XmlDoc;
import com.lorritor.xmlbuild.XmlElement;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ConvertXML {
	/**
	 * Chooses how encodeOpaqueData(String, String) turns text into bytes: two bytes per char or
	 * binhex when true, a charset otherwise; encodeElement sets it again for each element that has
	 * content.
	 */
	protected boolean m_bVxxAsUnicode = true;
	/**
	 * Charset name passed to String.getBytes; null means UTF-8.
	 */
	protected String m_strFormat = null;
	protected org.w3c.dom.Document m_XmlDoc = null;
	protected org.w3c.dom.Element m_RootElement = null;
	protected DocumentBuilderFactory m_DocBldFactory = null;
	protected DocumentBuilder m_DocBld = null;
	/**
	 * Output buffer, created again with an initial size of 512 at the start of every conversion.
	 */
	protected BinArray m_Buffer = null;
	/**
	 * Document ID written into the header; it limits which token tables encodeSwitchCodepage and
	 * getNewCodePage can install, and 0 makes the first encodeSwitchCodepage call fail.
	 */
	protected int m_nDocID = 0;
	/**
	 * Current table that maps element names to tag bytes for the active code page.
	 */
	protected XMLToken m_XMLToken = new XMLToken();
	protected int m_nCharset = 106;
	protected int m_nCodePageID = 0;
	/**
	 * True means a code-page switch to m_nCodePageID must be written before the next element's
	 * tag; starting true gives the root element one.
	 */
	protected boolean m_bCodePageChanged = true;
	protected  XmlDoc m_XmlDocEx;
	protected XmlElement m_RootElementEx;	
	

	public void setVxxAsUnicode(boolean bAsUnicode) {
		m_bVxxAsUnicode = bAsUnicode;
	}
	protected boolean initEnv(String strXML) {
		try {
			m_DocBldFactory = DocumentBuilderFactory.newInstance();
			// Keep external entities out where the parser supports it
			try {
				// If the parser rejects either feature, the exception is swallowed and parsing
				// goes on with the parser's defaults.
				m_DocBldFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				m_DocBldFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			m_DocBld = m_DocBldFactory.newDocumentBuilder();

			m_XmlDoc = m_DocBld.parse(new InputSource(
					new StringReader(strXML)));
			m_RootElement = m_XmlDoc.getDocumentElement();

			m_Buffer = new BinArray(512);
		} catch (Exception e) {
			// A parse error prints a stack trace and returns false, so ConvertToWBXML(String)
			// returns null.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	protected boolean encodeWBXMLVersion() {
		// The first header byte; 0x02 is the WBXML 1.2 version number.
		m_Buffer.setByte((byte) 0x02);
		return true;
	}

	protected boolean encodePubDocID() {

		// The document needs a DOCTYPE with a public id, else the conversion fails.
		org.w3c.dom.DocumentType doctype = m_XmlDoc.getDoctype();
		String strPublicID = (doctype != null) ? doctype.getPublicId() : null;
		if (strPublicID == null)
			return false;
		// Resets to page 0 and marks a switch as pending, so the root tag is preceded by a switch
		// to page 0.
		m_bCodePageChanged = true;
		m_nCodePageID = 0;

		if (strPublicID.compareTo("-//SYNCML//DTD_SyncML_1.2//EN") == 0) {
			m_nDocID = 0x1201;
			m_XMLToken = new SyncML12Token();
		} else if (strPublicID.compareTo("-//SYNCML//DTD_DevInf_1.2//EN") == 0) {
			m_nDocID = 0x1203;
			m_XMLToken = new DevInf12Token();
		} else if (strPublicID.compareTo("-//SYNCML//DTD_SyncML_1.1//EN") == 0) {
			m_nDocID = 0x0FD3;
			m_XMLToken = new SyncML11Token();
		} else if (strPublicID.compareTo("-//SYNCML//DTD_DevInf_1.1//EN") == 0) {
			m_nDocID = 0x0FD4;
			m_XMLToken = new DevInf11Token();
		} else {
			// An unknown public ID still writes 0 and returns true; the conversion then fails in
			// encodeSwitchCodepage, which has no case for document ID 0.
			m_nDocID = 0;
		}

		m_Buffer.setInt32(m_nDocID);
		return true;
	}

	protected boolean encodeCharset() {
		m_Buffer.setInt32(m_nCharset);
		return true;
	}

	protected boolean encodeStrTbl() {
		// A string table length of 0 means every string is written inline by encodeStringAContent.
		m_Buffer.setInt32(0);
		return true;
	}

	protected boolean encodePubDocIDByStrTbl() {
		if (!encodeCharset() || !encodeStrTbl())
			return false;
		return true;
	}

	/**
	 * Writes the switch-page byte 0x00 and the page number, then installs the matching token
	 * table; only the SyncML documents have page 1 (MetInf), and any other pair returns false
	 * after both bytes are already in the buffer.
	 */
	protected boolean encodeSwitchCodepage() {
		m_Buffer.setByte((byte) 0);
		m_Buffer.setByte((byte) m_nCodePageID);
		switch (m_nDocID) {
		case 0x1201:// SyncML1.2
			switch (m_nCodePageID) {
			case 0:
				m_XMLToken = new SyncML12Token();
				break;
			case 1:
				m_XMLToken = new MetInf12Token();
				break;
			default:
				return false;
			}
			break;
		case 0x1203:// DevInf1.2
			switch (m_nCodePageID) {
			case 0:
				m_XMLToken = new DevInf12Token();
				break;
			default:
				return false;
			}
			break;
		case 0x0FD3:// SyncML1.1
			switch (m_nCodePageID) {
			case 0:
				m_XMLToken = new SyncML11Token();
				break;
			case 1:
				m_XMLToken = new MetInf11Token();
				break;
			default:
				return false;
			}
			break;
		case 0x0FD4:// DevInf1.1
			switch (m_nCodePageID) {
			case 0:
				m_XMLToken = new DevInf11Token();
				break;
			default:
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Maps an xmlns value, case-insensitively, to a page number and installs that page's token
	 * table as a side effect; for example, doc 0x1201 with "SYNCML:METINF" gives 1 and
	 * MetInf12Token, while any unmatched value, or any value under doc ID 0, gives 255.
	 */
	protected int getNewCodePage(String strCodePage) {
		int nret = 255;
		switch (m_nDocID) {
		case 0x1201:// SyncML1.2
			if (strCodePage.compareToIgnoreCase("syncml:SYNCML1.2") == 0) {
				nret = 0;
				m_XMLToken = new SyncML12Token();
			} else if (strCodePage.compareToIgnoreCase("syncml:metinf") == 0) {
				nret = 1;
				m_XMLToken = new MetInf12Token();
			}
			break;
		case 0x1203:// DevInf1.2
			if (strCodePage.compareToIgnoreCase("syncml:devinf") == 0) {
				nret = 0;
				m_XMLToken = new DevInf12Token();
			}
			break;
		case 0x0FD3:// SyncML1.1
			if (strCodePage.compareToIgnoreCase("syncml:SYNCML1.1") == 0) {
				nret = 0;
				m_XMLToken = new SyncML11Token();
			} else if (strCodePage.compareToIgnoreCase("syncml:metinf") == 0) {
				nret = 1;
				m_XMLToken = new MetInf11Token();
			}
			break;
		case 0x0FD4:// DevInf1.1
			if (strCodePage.compareToIgnoreCase("syncml:devinf") == 0) {
				nret = 0;
				m_XMLToken = new DevInf11Token();
			}
			break;
		}
		return nret;
	}

	/**
	 * Looks only at direct children, in document order, with no recursion into grandchildren.
	 */
	public static ArrayList<Node> getXMLNode(org.w3c.dom.Element ele,
			short nType) {
		ArrayList<Node> ret = new ArrayList<Node>();
		org.w3c.dom.NodeList lst = ele.getChildNodes();
		for (int i = 0; i < lst.getLength(); i++) {
			Node nd = lst.item(i);
			if (nd.getNodeType() == nType)
				ret.add(nd);
		}
		return ret;
	}

	/**
	 * Casts n to Element, so n must be an element; returns the first direct child element whose
	 * name matches ignoring case, or null.
	 */
	public static Node getXMLChildNode(Node n, String strName) {
		Node r = null;
		ArrayList<Node> list = getXMLNode((Element) n, Node.ELEMENT_NODE);
		int nCount = list.size();
		for (int i = 0; i < nCount; i++) {
			r = list.get(i);
			if (strName.compareToIgnoreCase(r.getNodeName()) == 0)
				return r;
		}
		return null;
	}

	/**
	 * Each text node is trimmed before joining, so text nodes " a " and "b" give "ab"; CDATA
	 * sections are read only when no non-blank text was found.
	 */
	public static String getXMLNodeValue(org.w3c.dom.Element ele) {
		String strRet = new String();
		ArrayList<Node> txtNodeList = getXMLNode(ele, Node.TEXT_NODE);
		for (int i = 0, nCount = txtNodeList.size(); i < nCount; i++) {
			org.w3c.dom.Node n = txtNodeList.get(i);
			String strVal = n.getNodeValue();
			strVal = strVal.trim();
			if (strVal.length() > 0)
				strRet += strVal;
		}
		if (strRet.length() > 0)
			return strRet;
		ArrayList<Node> cdataNodeList = getXMLNode(ele, Node.CDATA_SECTION_NODE);
		for (int i = 0; i < cdataNodeList.size(); i++) {
			org.w3c.dom.Node n = cdataNodeList.get(i);
			String strVal = n.getNodeValue();
			strVal = strVal.trim();
			if (strVal.length() > 0)
				strRet += strVal;
		}
		return strRet;
	}
	protected boolean encodeEleTag(int nTag) {

		m_Buffer.setByte(nTag);
		return true;
	}

	/**
	 * 0x03 marks an inline string, whose bytes setStringA then writes.
	 */
	protected boolean encodeStringAContent(String strValue) {
		try {
			byte[] binData;
			// With no m_strFormat set, UTF-8 is used, matching the declared charset.
			if (m_strFormat != null)
				binData = strValue.getBytes(m_strFormat);
			else
				binData = strValue.getBytes("UTF-8");

			m_Buffer.setByte((byte) 0x03);
			m_Buffer.setStringA(binData);

			return true;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return false;
	}

	// 将字符串强行转为 2 字节数组（适用于都是双字节字符的情况）
	protected byte[] StringToByteArray(String strValue) {
		// Low byte first: 'A' (0x0041) gives 41 00, and each char takes exactly two bytes, with
		// surrogate halves handled one by one.
		byte[] ret = new byte[strValue.length() * 2];
		for (int i = 0; i < strValue.length(); i++) {
			int c = strValue.charAt(i);
			ret[i * 2 + 1] = (byte) ((c & 0xFF00) >> 8 & 0xff);
			ret[i * 2] = (byte) (c & 0x00FF);
		}
		return ret;
	}

	protected boolean encodeOpaqueData(byte[] binData) {
		// 0xC3 marks opaque data, followed by the length via setInt32 and then the raw bytes.
		m_Buffer.setByte(0xc3);
		m_Buffer.setInt32(binData.length);
		m_Buffer.setBinData(binData);
		return true;
	}

	/**
	 * Each pair of hex digits becomes one byte, high digit first: "1f" gives 1 and 15, then 0x1F;
	 * digits may be upper or lower case.
	 */
	public static byte[] binHex2byte(String strData) {
		int c1, c2;
		byte[] ret = new byte[strData.length() / 2];
		for (int i = 0; i < strData.length(); i += 2) {
			c1 = (int) strData.charAt(i);
			c2 = (int) strData.charAt(i + 1);
			if (c1 <= '9')
				c1 = c1 - '0';
			else if (c1 <= 'F')
				c1 = c1 - 'A' + 10;
			else if (c1 <= 'f')
				c1 = c1 - 'a' + 10;

			if (c2 <= '9')
				c2 = c2 - '0';
			else if (c2 <= 'F')
				c2 = c2 - 'A' + 10;
			else if (c2 <= 'f')
				c2 = c2 - 'a' + 10;

			ret[i / 2] = (byte) (c1 << 4 | c2);
		}
		return ret;
	}

	protected boolean encodeOpaqueData(String strValue, String strCoding) {
		byte[] binData = null;
		try {

			// In two-byte mode, an empty or null coding uses two bytes per char, "binhex" decodes
			// hex, and any other coding leaves binData null, so the call returns false.
			if (m_bVxxAsUnicode) {
				if (strCoding == null || strCoding.length() <= 0)
					binData = StringToByteArray(strValue);
				else {
					if (strCoding.compareToIgnoreCase("binhex") == 0)
						binData = binHex2byte(strValue);
				}
			} else {
				if (m_strFormat != null)
					binData = strValue.getBytes(m_strFormat);
				else
					binData = strValue.getBytes("UTF-8");
			}

		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
		if (binData == null)
			return false;
		return encodeOpaqueData(binData);
	}

	/**
	 * True when the element has at least one direct CDATA child.
	 */
	protected boolean isCDATAType(Element ele) {
		ArrayList<org.w3c.dom.Node> txtNodeList = getXMLNode(ele,
				org.w3c.dom.Node.CDATA_SECTION_NODE);
		if (txtNodeList.size() <= 0)
			return false;

		return true;
	}

	protected boolean encodeElementEnd() {
		// 0x01 is the end marker that closes a tag written with the 0x40 content bit.
		m_Buffer.setByte((byte) 1);
		return true;
	}

	protected boolean encodeElement(org.w3c.dom.Element ele) {

		// Writes any pending switch first; this is how the root gets its page-0 switch and how the
		// sibling after a namespaced element gets its page back.
		if (m_bCodePageChanged) {
			m_bCodePageChanged = false;
			if (!encodeSwitchCodepage())
				return false;
		}

		boolean bCodePageChanged = false;
		// Saved so the page and token table can be restored once this subtree is done.
		XMLToken oldToken = m_XMLToken;
		int nOldCodePage = m_nCodePageID;
		String strCodePage = ele.getAttribute("xmlns");
		if (strCodePage != null && strCodePage.length() > 0) {
			int nNewCodePage = getNewCodePage(strCodePage);
			// An unrecognized xmlns fails the whole conversion; a value naming the current page
			// writes no switch.
			if (nNewCodePage == 255)
				return false;
			else if (nNewCodePage != nOldCodePage) {
				bCodePageChanged = true;
				m_nCodePageID = nNewCodePage;
				if (!encodeSwitchCodepage())
					return false;
			}
		}

		boolean bExistContent = false;
		boolean bExistChildNode = false;

		ArrayList<org.w3c.dom.Node> childNodeList = getXMLNode(ele,
				org.w3c.dom.Node.ELEMENT_NODE);
		String strValue = getXMLNodeValue(ele);

		if (childNodeList.size() > 0)
			bExistChildNode = true;
		if (strValue.length() > 0)
			bExistContent = true;

		int nTag = m_XMLToken.getTokenID(ele.getNodeName());

		// -1 means the name has no token on the current page, which fails the conversion.
		if (nTag == -1)
			return false;

		if (bExistChildNode || bExistContent) {
			// Sets the content bit when the element has children or text; an empty element is
			// written as a bare tag byte with no end marker.
			nTag |= 0x40;
		}

		if (!encodeEleTag(nTag))
			return false;

		if (bExistContent) {
			// Reset for each element, so only CDATA directly under an Item whose Meta/Type
			// contains "message" after its first character uses two bytes per char; for example,
			// "text/x-vmessage" has an index of 8, while the plain value "message" has index 0 and
			// does not count.
			m_bVxxAsUnicode = false;

			if (isCDATAType(ele)
					&& "Item".compareTo(ele.getParentNode().getNodeName()) == 0) {
				org.w3c.dom.Node p = ele.getParentNode();
				org.w3c.dom.Node m = getXMLChildNode(p, "Meta");
				if (m != null) {
					org.w3c.dom.Node t = getXMLChildNode(m, "Type");
					if (t != null) {
						String v = getXMLNodeValue((Element) t);
						if (v.toLowerCase().lastIndexOf("message") > 0)
							m_bVxxAsUnicode = true;
					}
				}

				String strCoding = ele.getAttribute("coding");
				if(!encodeOpaqueData(strValue, strCoding))
					return false;
			} else {

				// Everything else, including CDATA not directly under an Item, becomes an inline
				// string.
				if (!encodeStringAContent(strValue))
					return false;
			}
		}

		if (bExistChildNode) {
			boolean bNeedEncodeChild = true;
			// A Data element holding a DevInf child encodes the first such child as a separate
			// WBXML document, using a fresh converter and the DevInf ID of the same version
			// (0x0FD3 becomes 0x0FD4, 0x1201 becomes 0x1203), embeds it as opaque data, and skips
			// Data's other children.
			if ("Data".compareTo(ele.getNodeName()) == 0) {
				for (int i = 0, nCount = childNodeList.size(); i < nCount; i++) {
					org.w3c.dom.Element n = (Element) childNodeList.get(i);
					if ("DevInf".compareTo(n.getNodeName()) == 0) {
						bNeedEncodeChild = false;
						int nDocID;
						switch (m_nDocID) {
						case 0x0FD3: // syncml1.1
							nDocID = 0x0FD4;
							break;
						case 0x1201: // syncml1.2
							nDocID = 0x1203;
							break;
						default:
							return false;
						}
						ConvertXML devxml = new ConvertXML();
						byte[] devwbxml = devxml.ConvertToWBXML(n, nDocID);
						if (devwbxml == null || devwbxml.length < 1)
							return false;
						if(!encodeOpaqueData(devwbxml))
							return false;
						break;
					}
				}
			}
			if (bNeedEncodeChild) {
				for (int i = 0, nCount = childNodeList.size(); i < nCount; i++) {
					org.w3c.dom.Element n = (Element) childNodeList.get(i);
					if(!encodeElement(n))
						return false;
				}
			}
		}

		if (bExistChildNode || bExistContent) {
			if (!encodeElementEnd())
				return false;
		}

		// Restores the outer page and table and marks a switch as pending; for example, a Meta
		// element with xmlns syncml:metinf in SyncML 1.2 is preceded by 00 01, and the next
		// element after its end marker gets 00 00.
		if (bCodePageChanged) {
			m_nCodePageID = nOldCodePage;
			m_XMLToken = oldToken;
			m_bCodePageChanged = true;
		}
		return true;
	}

	/**
	 * Only stores the root and a new buffer; nDocID is not used here.
	 */
	public boolean initEnv(org.w3c.dom.Element rootEle, int nDocID) {
		try {
			m_RootElement = rootEle;

			m_Buffer = new BinArray(512);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Unknown IDs return false before anything is written; the value written comes from m_nDocID,
	 * which both callers set to nDocID before this runs.
	 */
	protected boolean encodePubDocID(int nDocID) {

		m_bCodePageChanged = true;
		m_nCodePageID = 0;
		switch (nDocID) {
		case 0x1201: // SyncML1.2
			m_XMLToken = new SyncML12Token();
			break;
		case 0x1203: // DevInf1.2
			m_XMLToken = new DevInf12Token();
			break;
		case 0x0FD3: // SyncML1.1
			m_XMLToken = new SyncML11Token();
			break;
		case 0x0FD4: // DevInf1.1
			m_XMLToken = new DevInf11Token();
			break;
		default:
			return false;
		}
		m_Buffer.setInt32(m_nDocID);
		return true;
	}

	public byte[] ConvertToWBXML(org.w3c.dom.Element ele, int nDocID) {
		// Set first, so encodePubDocID writes this ID and the Data/DevInf nesting can pick the
		// matching DevInf ID.
		m_nDocID = nDocID;
		boolean bret = initEnv(ele, nDocID) && encodeWBXMLVersion()
				&& encodePubDocID(nDocID) && encodePubDocIDByStrTbl()
				&& encodeElement(m_RootElement);
		if (bret)
			return m_Buffer.getData();
		else
			return null;
	}


	public boolean initEnvEx(XmlElement rootEle, int nDocID) {
		m_RootElementEx = rootEle;
		m_Buffer = new BinArray(512);
		return true;
	}
	
	/**
	 * The same chain as ConvertToWBXML(Element, int), applied to an XmlElement tree through
	 * encodeElementEx.
	 */
	public byte[] ConvertToWBXMLEx(XmlElement ele, int nDocID) {
		m_nDocID = nDocID;
		boolean bret = initEnvEx(ele, nDocID) && encodeWBXMLVersion()
				&& encodePubDocID(nDocID) && encodePubDocIDByStrTbl()
				&& encodeElementEx(m_RootElementEx);
		if (bret)
			return m_Buffer.getData();
		else
			return null;
	}
	
	/**
	 * The document ID and starting token table come from the DOCTYPE public ID rather than from a
	 * parameter.
	 */
	public byte[] ConvertToWBXML(String strXML) {
		boolean bret = initEnv(strXML) && encodeWBXMLVersion()
				&& encodePubDocID() && encodePubDocIDByStrTbl()
				&& encodeElement(m_RootElement);
		if (bret)
			return m_Buffer.getData();
		else
			return null;
	}
	
	protected boolean initXmlDocEnv(XmlDoc xmlDoc) {
		m_XmlDocEx = xmlDoc;
		m_RootElementEx = m_XmlDocEx.getRootElement();
		m_Buffer = new BinArray(512);
		return true;		
	}
	
	protected boolean encodeXmlDocPubDocID() {

		String strPublicID = m_XmlDocEx.getDocTypeString();
		m_bCodePageChanged = true;
		m_nCodePageID = 0;

		// Because of indexOf > 0, the ID must appear after the first character of the doctype
		// string, as it does inside a full DOCTYPE declaration; an unknown ID writes 0, and the
		// conversion later fails in encodeSwitchCodepage.
		if (strPublicID.indexOf("-//SYNCML//DTD_SyncML_1.2//EN") > 0) {
			m_nDocID = 0x1201;
			m_XMLToken = new SyncML12Token();
		} else if (strPublicID.indexOf("-//SYNCML//DTD_DevInf_1.2//EN") > 0) {
			m_nDocID = 0x1203;
			m_XMLToken = new DevInf12Token();
		} else if (strPublicID.indexOf("-//SYNCML//DTD_SyncML_1.1//EN") > 0) {
			m_nDocID = 0x0FD3;
			m_XMLToken = new SyncML11Token();
		} else if (strPublicID.indexOf("-//SYNCML//DTD_DevInf_1.1//EN") > 0) {
			m_nDocID = 0x0FD4;
			m_XMLToken = new DevInf11Token();
		} else {
			m_nDocID = 0;
		}

		m_Buffer.setInt32(m_nDocID);
		return true;
	}	
	
	/**
	 * Follows encodeElement step for step on an XmlElement tree, using findAttrValue, getValue,
	 * IsCDATA and getChild instead of DOM lookups.
	 */
	protected boolean encodeElementEx(XmlElement ele) {

		if (m_bCodePageChanged) {
			m_bCodePageChanged = false;
			if (!encodeSwitchCodepage())
				return false;
		}

		boolean bCodePageChanged = false;
		XMLToken oldToken = m_XMLToken;
		int nOldCodePage = m_nCodePageID;
		String strCodePage = ele.findAttrValue("xmlns");
		if (strCodePage != null && strCodePage.length() > 0) {
			int nNewCodePage = getNewCodePage(strCodePage);
			if (nNewCodePage == 255)
				return false;
			else if (nNewCodePage != nOldCodePage) {
				bCodePageChanged = true;
				m_nCodePageID = nNewCodePage;
				if (!encodeSwitchCodepage())
					return false;
			}
		}

		boolean bExistContent = false;
		boolean bExistChildNode = false;

		ArrayList<XmlElement> childNodeList = ele
				.getChildXmlElementList();
		String strValue = ele.getValue();

		// A null child list or null value counts as empty, so the element is written as a bare
		// tag.
		if (childNodeList != null && childNodeList.size() > 0)
			bExistChildNode = true;
		if (strValue != null && strValue.length() > 0)
			bExistContent = true;

		int nTag = m_XMLToken.getTokenID(ele.getName());

		if (nTag == -1)
			return false;

		if (bExistChildNode || bExistContent) {
			nTag |= 0x40;
		}

		if (!encodeEleTag(nTag))
			return false;

		if (bExistContent) {
			// As in encodeElement, two-byte opaque mode is used only for CDATA under an Item whose
			// Meta/Type contains "message" after its first character.
			m_bVxxAsUnicode = false;

			if (ele.IsCDATA()
					&& "Item".compareTo(ele.getParentElement().getName()) == 0) {
				XmlElement p = ele.getParentElement();
				XmlElement m = p.getChild("Meta");
				if (m != null) {
					XmlElement t = m.getChild("Type");
					if (t != null) {
						String v = t.getValue();
						if (v.toLowerCase().lastIndexOf("message") > 0)
							m_bVxxAsUnicode = true;
					}
				}

				String strCoding = ele.findAttrValue("coding");
				if(!encodeOpaqueData(strValue, strCoding))
					return false;
			} else {

				if (!encodeStringAContent(strValue))
					return false;
			}
		}

		if (bExistChildNode) {
			boolean bNeedEncodeChild = true;
			// A nested DevInf is converted by a fresh instance through ConvertToWBXMLEx and
			// embedded as opaque data, and Data's other children are skipped.
			if ("Data".compareTo(ele.getName()) == 0) {
				for (int i = 0, nCount = childNodeList.size(); i < nCount; i++) {
					XmlElement n = childNodeList.get(i);
					if ("DevInf".compareTo(n.getName()) == 0) {
						bNeedEncodeChild = false;
						int nDocID;
						switch (m_nDocID) {
						case 0x0FD3: // syncml1.1
							nDocID = 0x0FD4;
							break;
						case 0x1201: // syncml1.2
							nDocID = 0x1203;
							break;
						default:
							return false;
						}
						ConvertXML devxml = new ConvertXML();
						byte[] devwbxml = devxml.ConvertToWBXMLEx(n, nDocID);
						if (devwbxml == null || devwbxml.length < 1)
							return false;
						if(!encodeOpaqueData(devwbxml))
							return false;
						break;
					}
				}
			}
			if (bNeedEncodeChild) {
				for (int i = 0, nCount = childNodeList.size(); i < nCount; i++) {
					XmlElement n = childNodeList.get(i);
					if(!encodeElementEx(n))
						return false;
				}
			}
		}

		if (bExistChildNode || bExistContent) {
			if (!encodeElementEnd())
				return false;
		}

		// Restores the outer page and table and marks a switch as pending, so the next element
		// written switches back.
		if (bCodePageChanged) {
			m_nCodePageID = nOldCodePage;
			m_XMLToken = oldToken;
			m_bCodePageChanged = true;
		}
		return true;
	}	
	
	/**
	 * The document ID comes from the XmlDoc's doctype string, and each step must succeed,
	 * otherwise the result is null.
	 */
	public byte[] ConvertXmlDoc2WBXML(XmlDoc xmlDoc) {
		boolean bret = initXmlDocEnv(xmlDoc) && encodeWBXMLVersion()
				&& encodeXmlDocPubDocID() && encodePubDocIDByStrTbl()
				&& encodeElementEx(m_RootElementEx);
		if (bret)
			return m_Buffer.getData();
		else
			return null;
	}
}
