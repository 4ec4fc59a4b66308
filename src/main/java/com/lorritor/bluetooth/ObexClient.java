/*
 * Builds and parses the byte packets of a connect, get and disconnect exchange through
 * ConnectPacket and ObexPacket, and pulls a Model name from the capability XML returned by the
 * remote side. The caller sends buildConnectRequest and passes the reply to parseConnectResponse,
 * after which connectCodec holds the 0xCB header that every later request copies.
 * buildCapabilityRequest primes packetCodec. The caller then loops on buildGetObjectRequest and
 * parseGetObjectResponse until isFinalPacket is true, joins the body and passes it to
 * parseModelName.
 */
package com.lorritor.bluetooth;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.IntegerHeader;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ValueHeader;
import com.lorritor.syncml.WbxmlEncoder;
import com.lorritor.xml.BinaryText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ObexClient
{
	private final String capabilityType = "x-obex/capability";
	private final String serviceName = "PC Suite";
	private String modelName = "";
	protected ConnectPacket connectCodec;
	protected ObexPacket packetCodec;
	protected boolean finalPacket;
	protected ArrayList bodyChunks;
	protected byte lastResponseCode;

	ObexClient()
	{
		connectCodec = new ConnectPacket();
		packetCodec = new ObexPacket();
		finalPacket = false;
		bodyChunks = new ArrayList();
		lastResponseCode = 0;
	}

	public String getModelName()
	{
		return modelName;
	}

	/**
	 * Needs at least 3 bytes; shorter or null input returns false and leaves lastResponseCode
	 * unchanged.
	 */
	public boolean parseConnectResponse(byte data[])
	{
		boolean bResult = false;
		if(null != data && data.length >= 3)
		{
			BinaryText.logBytes("setConnectResponseStream", data);
			bResult = connectCodec.parseConnectHeader(data);
			lastResponseCode = connectCodec.getOpcode();
		}
		return bResult;
	}

	/**
	 * Maps one byte to one char, so only ASCII keeps its value; a byte such as 0xE9 is
	 * sign-extended to the char U+FFE9.
	 */
	public String bytesToString(byte[] data)
	{
		StringWriter result = new StringWriter();
		for (int i = 0; i < data.length; i++)
		{
			result.append((char) data[i]);
		}
		return result.toString();        
	}

	/**
	 * Clears connectCodec first so repeated calls do not stack headers; 1 << 7 gives opcode 0x80.
	 */
	public byte[] buildConnectRequest()
	{
		connectCodec.clearHeaders();
		connectCodec.setOpcode((byte) (1 << 7));
		connectCodec.addValueHeader((byte) 70, new byte[]
				{ (byte) 0xf9, (byte) 0xec, 0x7b, (byte) 0xc4, (byte) 0x95, 0x3c, 0x11, (byte) 0xd2,
				(byte) 0x98, 0x4e, 0x52, 0x54, 0x00, (byte) 0xdc, (byte) 0x9e, 0x09,
				});
		connectCodec.addValueHeader((byte) 74, serviceName.getBytes());
		byte[] connectStream = connectCodec.toBytes(true);
		BinaryText.logBytes("getConnectStream", connectStream);
		return connectStream;

	}

	/**
	 * Returns true only when the root has a child element named General, matched ignoring case,
	 * that has a Model child; the first such match sets modelName. Malformed XML is caught and
	 * gives false.
	 */
	public boolean parseModelName(byte data[])
	{
		String strXml = null;
		strXml = bytesToString(data);
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not needed to read the capability object
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e)
			{
				// the parser does not support these features
			}
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(new StringReader(strXml)));
			Element root = doc.getDocumentElement();

			//get children
			ArrayList nodes = WbxmlEncoder.getChildrenOfType(root,Node.ELEMENT_NODE);
			for(int i = 0,n = nodes.size();i < n;++i)
			{
				Node child = (Node)nodes.get(i);
				if(child.getNodeName().compareToIgnoreCase("General") == 0)
				{
					Node nodeChild = WbxmlEncoder.findChild(child, "Model");
					if(null != nodeChild)
					{
						Element elementModelName = (Element)nodeChild;
						modelName = WbxmlEncoder.getText(elementModelName);
						return true;
					}
				}
			}
		} catch (Exception e)
		{       
			e.printStackTrace();
		}  
		return false;
	}

	/**
	 * Needs parseConnectResponse to have left a 0xCB header in connectCodec, because its value is
	 * copied into this request.
	 */
	public byte[] buildDisconnectRequest()
	{
		packetCodec.clearHeaders();
		packetCodec.setOpcode((byte) 0x81);
		IntegerHeader header = (IntegerHeader) connectCodec.findHeader((byte) 0xCB);
		packetCodec.addIntegerHeader((byte) 0xCB, header.getValue());
		byte[] disconnectStream = packetCodec.serialize(0, true);
		BinaryText.logBytes("setDisconnectResponseStream", disconnectStream);
		return disconnectStream;
	}

	/**
	 * Only prepares packetCodec and resets the body state; the bytes come from
	 * buildGetObjectRequest. Always returns true.
	 */
	public boolean buildCapabilityRequest()
	{
		finalPacket = false;
		bodyChunks.clear();
		packetCodec.clearHeaders();
		packetCodec.setOpcode((byte) 3);
		IntegerHeader header = (IntegerHeader) connectCodec.findHeader((byte) 0xCB);
		packetCodec.addIntegerHeader((byte) 0xCB, header.getValue());
		packetCodec.addValueHeader((byte) 66, capabilityType.getBytes());
		packetCodec.addValueHeader((byte) 74, serviceName.getBytes());
		return true;
	}

	/**
	 * Returns true when the packet parsed and carried one of the two codes handled below. After
	 * masking the high bit, 32 marks the last packet and 16 one with more to follow; for example
	 * 0x90 masks to 16. Headers 72 and 73 both add body bytes, in that order.
	 */
	public boolean parseGetObjectResponse(byte data[])
	{
		boolean result = false;
		if(null != data && data.length >= 3)
		{
			BinaryText.logBytes("setGetObjectResponseStream", data);
			boolean parsed = packetCodec.parseResponse(data, 0);
			lastResponseCode = packetCodec.getOpcode();
			if (parsed)
			{
				// handle this packet
				if ((lastResponseCode & 0x7F) == 32)
				{
					finalPacket = true;
				}
				else if ((lastResponseCode & 0x7F) == 16)
				{
					finalPacket = false;
				}
				else
				{
					// Any other code is printed and returns false without changing finalPacket or
					// the body.
					System.err.print(lastResponseCode);
					return result;
				}
				ValueHeader vh = (ValueHeader) packetCodec.findHeader((byte) 72);
				if (vh != null)
				{
					bodyChunks.add(vh.getData());
				}
				vh = (ValueHeader) packetCodec.findHeader((byte) 73);
				if (vh != null)
				{
					bodyChunks.add(vh.getData());
				}
				// if it's intermediate, send another request to get more
				if (!finalPacket)
				{
					packetCodec.clearHeaders();
					packetCodec.setOpcode((byte) 3);
					IntegerHeader header = (IntegerHeader) connectCodec.findHeader((byte) 0xCB);
					packetCodec.addIntegerHeader((byte) 0xCB, header.getValue());
				}
				result = true;
			}
		}
		return result;
	}

	public boolean isFinalPacket()
	{
		return finalPacket;
	}

	/**
	 * Serializes whatever packetCodec holds: the first request after buildCapabilityRequest, or a
	 * follow-up after each non-final response.
	 */
	public byte[] buildGetObjectRequest()
	{
		byte[] getObjectStream = packetCodec.serialize(0, true);
		BinaryText.logBytes("getGetObjectStream", getObjectStream);
		return getObjectStream;
	}

	/**
	 * Sums the chunk lengths, then copies the chunks in arrival order; for example, chunks of 3
	 * and 5 bytes give 8. The list is cleared, so a second call returns an empty array.
	 */
	public byte[] joinBodyChunks()
	{
		// join all the body chunks together
		int size = 0;
		int n = bodyChunks.size();
		for (int i = 0; i < n; ++i)
		{
			size += ((byte[]) bodyChunks.get(i)).length;
		}
		byte[] bytes = new byte[size];
		int copied = 0;
		for (int i = 0; i < n; ++i)
		{
			System.arraycopy(bodyChunks.get(i), 0, bytes, copied, ((byte[]) bodyChunks.get(i)).length);
			copied += ((byte[]) bodyChunks.get(i)).length;
		}
		bodyChunks.clear();
		return bytes;
	}
}
