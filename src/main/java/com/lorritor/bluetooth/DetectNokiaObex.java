/*
 * Queries a phone's model name over OBEX. It builds connect, get and disconnect request packets as
 * byte arrays and parses the peer's replies, and the caller moves the bytes. The connect reply is
 * kept in m_ObexConPkg, and its 0xCB header value is copied into later requests, so
 * setConnectResponseStream must have parsed a reply before initGetCapabilityObject or
 * getDisconnectStream run. The capability object is fetched by alternating getGetObjectStream and
 * setGetObjectResponseStream until IsObexFinished is true, with body chunks collected in m_Buffer.
 * getResult joins those chunks, and setCapabilityObject pulls out the Model text that
 * GetPhoneModel then returns.
 */
package com.lorritor.bluetooth;

import com.lorritor.obex.OBEX_CON_PKG;
import com.lorritor.obex.OBEX_HEADER_D;
import com.lorritor.obex.OBEX_HEADER_W;
import com.lorritor.obex.OBEX_PKG;
import com.lorritor.wbxml.ConvertXML;
import com.lorritor.xmlbuild.XmlCDATA;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DetectNokiaObex
{
	private final String pcsuite_capability_type = "x-obex/capability";
	private final String pcsuite_who = "PC Suite";

	/**
	 * Stays empty until setCapabilityObject finds a Model element.
	 */
	private String sModel = "";
	/**
	 * Holds the connect request and, after setConnectResponseStream, the peer's connect reply,
	 * whose 0xCB header the later requests reuse.
	 */
	protected OBEX_CON_PKG m_ObexConPkg;
	/**
	 * Shared by the disconnect request and every get request; each set...ResponseStream call
	 * parses the reply into it, replacing what it held.
	 */
	protected OBEX_PKG m_ObexPkg;//connect to peer
	protected boolean m_bObexFinished;
	/**
	 * Body chunks in arrival order; initGetCapabilityObject and getResult both clear it.
	 */
	protected ArrayList<byte[]> m_Buffer;
	/**
	 * Last response code byte read from the peer, with the high bit included.
	 */
	protected byte m_nObexErrCode;

	DetectNokiaObex()
	{
		m_ObexConPkg = new OBEX_CON_PKG();
		m_ObexPkg = new OBEX_PKG();
		m_bObexFinished = false;
		m_Buffer = new ArrayList<byte[]>();
		m_nObexErrCode = 0;
	}

	public String GetPhoneModel()
	{
		return sModel;
	}

	public byte[] getConnectPCSuiteStream()
	{
		byte[] pcsuite_target = {(byte) 0xF9, (byte) 0xEC, 0x7B, (byte) 0xC4,
								 (byte) 0x95, 0x3C, 0x11, (byte) 0xD2,
								 (byte) 0x98, 0x4E, 0x52, 0x54, 0x00,
								 (byte) 0xDC, (byte) 0x9E, 0x09};

		m_ObexConPkg.freeHeader();
		m_ObexConPkg.setCommand((byte) 0x80);
		m_ObexConPkg.addHeader((byte) 0x46, pcsuite_target);
		m_ObexConPkg.addHeader((byte) 0x4A, pcsuite_who.getBytes());
		byte[] ret = m_ObexConPkg.getObexPkgStream(true);
		XmlCDATA.LogBinData("getConnectStream", ret);
		return ret;
	}

	public boolean setConnectResponseStream(byte[] RespStream)
	{
		boolean ok = true;
		// A reply shorter than 3 bytes is rejected without parsing, which leaves m_ObexConPkg and
		// the error code untouched.
		if (RespStream != null && RespStream.length >= 3)
		{
			XmlCDATA.LogBinData("setConnectResponseStream", RespStream);
			ok = m_ObexConPkg.setObexPkgStream(RespStream);
			m_nObexErrCode = m_ObexConPkg.getCommand();
		} else
		{
			ok = false;
		}
		return ok;
	}

	public byte[] getDisconnectStream()
	{
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte) 0x81);
		// The cast value comes from the 0xCB header stored by setConnectResponseStream, so a
		// connect reply must already be parsed.
		OBEX_HEADER_D conid = (OBEX_HEADER_D) m_ObexConPkg
				.getHeader((byte) 0xCB);
		m_ObexPkg.addHeader((byte) 0xCB, conid.getValue());

		byte[] ret = m_ObexPkg.getObexPkgStream(0, true);
		XmlCDATA.LogBinData("setDisconnectResponseStream", ret);
		return ret;
	}

	public boolean setDisconnectResponseStream(byte[] RespStream)
	{
		boolean success = false;
		if (RespStream != null && RespStream.length >= 3)
		{
			XmlCDATA.LogBinData("setDisconnectResponseStream", RespStream);
			success = m_ObexPkg.setObexPkgStream(RespStream, 0);
			m_nObexErrCode = m_ObexPkg.getCommand();
		}
		return success;
	}

	public boolean initGetCapabilityObject()
	{
		// Resetting the finished flag and the buffer lets the same instance fetch again without
		// leftovers from an earlier transfer.
		m_bObexFinished = false;
		m_Buffer.clear();
		m_ObexPkg.freeHeader();
		m_ObexPkg.setCommand((byte) 0x03);
		OBEX_HEADER_D conid = (OBEX_HEADER_D) m_ObexConPkg
				.getHeader((byte) 0xCB);
		m_ObexPkg.addHeader((byte) 0xCB, conid.getValue());
		m_ObexPkg.addHeader((byte) 0x42, pcsuite_capability_type.getBytes());
		m_ObexPkg.addHeader((byte) 0x4A, pcsuite_who.getBytes());
		return true;
	}

	/**
	 * Turns each byte into one char with no charset decoding, so byte 0x41 becomes 'A';
	 * setCapabilityObject hands the result straight to the XML parser.
	 */
	public String Byte2String(byte[] obj)
	{
		StringWriter strRet = new StringWriter();
		for (int i = 0; i < obj.length; i++)
		{
			strRet.append((char) obj[i]);
		}
		return strRet.toString();
	}

	public boolean setCapabilityObject(byte[] objCapability)
	{
		String strXML = Byte2String(objCapability);
		boolean bRet = false;
		try
		{
			DocumentBuilderFactory DocBldFactory = DocumentBuilderFactory.newInstance();
			try
			{
				// the capability object comes from the peer device, so external entities are not loaded
				DocBldFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				DocBldFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e)
			{
				// feature not supported by this parser
			}
			DocumentBuilder DocBld = DocBldFactory.newDocumentBuilder();
			Document XmlDoc = DocBld.parse(new InputSource(new StringReader(strXML)));
			// Looks at the element nodes ConvertXML.getXMLNode returns for the root; the first one
			// named General, in any letter case, that has a Model child supplies the model and
			// ends the search with true.
			ArrayList<Node> nod = ConvertXML.getXMLNode(XmlDoc.getDocumentElement(), Node.ELEMENT_NODE);
			Node eleGeneral = null;
			Node sn = null;
			for (int i = 0, nSize = nod.size(); i < nSize; i++)
			{
				eleGeneral = (Node) nod.get(i);
				if (eleGeneral.getNodeName().compareToIgnoreCase("General") != 0)
					continue;
				sn = ConvertXML.getXMLChildNode(eleGeneral, "Model");
				if (sn != null)
				{
					sModel = ConvertXML.getXMLNodeValue((Element) sn);
					return true;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// bRet is never set, so reaching this line means no model was found or parsing threw, and
		// the result is false.
		return bRet;
	}

	public boolean IsObexFinished()
	{
		return m_bObexFinished;
	}

	public byte[] getGetObjectStream()
	{
		byte[] ret = m_ObexPkg.getObexPkgStream(0, true);
		XmlCDATA.LogBinData("getGetObjectStream", ret);
		return ret;
	}

	public boolean setGetObjectResponseStream(byte[] RespStream)
	{
		boolean success = false;
		if (RespStream != null && RespStream.length >= 3)
		{
			XmlCDATA.LogBinData("setGetObjectResponseStream", RespStream);
			boolean parsed = m_ObexPkg.setObexPkgStream(RespStream, 0);
			// The code is stored before the parse result is checked, so a failed parse still
			// updates m_nObexErrCode.
			m_nObexErrCode = m_ObexPkg.getCommand();
			if (parsed)
			{
				// 0x20: success, 0x10: continue
				if ((m_nObexErrCode & 0x7F) == 0x20)
				{
					m_bObexFinished = true;
				} else if ((m_nObexErrCode & 0x7F) == 0x10)
				{
					m_bObexFinished = false;
				} else
				{
					// Any other code is printed and false is returned before anything is added to
					// the buffer.
					System.err.print(m_nObexErrCode);
					return success;
				}
				// Both body headers are appended when present, body first, so getResult joins the
				// bytes in arrival order.
				OBEX_HEADER_W body = (OBEX_HEADER_W) m_ObexPkg.getHeader((byte) 0x48);
				if (body != null)
				{
					m_Buffer.add(body.getValue());
				}
				OBEX_HEADER_W dbody = (OBEX_HEADER_W) m_ObexPkg.getHeader((byte) 0x49);
				if (dbody != null)
				{
					m_Buffer.add(dbody.getValue());
				}
				if (!m_bObexFinished)
				{
					// A continuation request carries only the 0xCB header; the type and who
					// headers that initGetCapabilityObject added are not sent again.
					m_ObexPkg.freeHeader();
					m_ObexPkg.setCommand((byte) 0x03);
					OBEX_HEADER_D conid = (OBEX_HEADER_D) m_ObexConPkg
							.getHeader((byte) 0xCB);
					m_ObexPkg.addHeader((byte) 0xCB, conid.getValue());
				}
				success = true;
			}
		}
		return success;
	}

	public byte[] getResult()
	{
		// Works in two passes: it sums the chunk lengths, then copies each chunk at a running
		// offset; chunks of 3 and 5 bytes give an 8-byte array with the second chunk copied at
		// offset 3.
		int nLen = 0;
		int nCount = m_Buffer.size();
		for (int i = 0; i < nCount; i++)
		{
			nLen += ((byte[]) m_Buffer.get(i)).length;
		}
		byte[] ret = new byte[nLen];
		nLen = 0;
		for (int i = 0; i < nCount; i++)
		{
			System.arraycopy(m_Buffer.get(i), 0, ret, nLen, ((byte[]) m_Buffer
					.get(i)).length);
			nLen += ((byte[]) m_Buffer.get(i)).length;
		}
		// Because the buffer is cleared here, a second call returns an empty array until more
		// chunks arrive.
		m_Buffer.clear();
		return ret;
	}

}
