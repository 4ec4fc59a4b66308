/*
 * Runs a SyncML exchange with a phone over OBEX. It loads per-device settings from an XML asset,
 * builds connect, put, get, select-service and disconnect requests as byte arrays, and parses the
 * peer's replies. Each get...Stream call produces a request, and the matching set...ResponseStream
 * call takes the answer back. writer holds the connect packet and, once the connect response is
 * parsed, the connection id that every later request copies, so connect must succeed first. reader
 * is reused for all other requests, and SyncML payloads go through processSyncML, which decodes
 * WBXML, lets engine build the reply and re-encodes it.
 */
package com.lorritor.sync;

import android.content.Context;
import android.content.res.AssetManager;

import com.lorritor.ThreadCallback;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.IntegerHeader;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ValueHeader;
import com.lorritor.xml.BinaryText;
import com.lorritor.xml.XmlDocument;
import com.lorritor.syncml.WbxmlCodec;
import com.lorritor.syncml.WbxmlEncoder;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SyncMLClient2
{
	protected Context context = null;
	protected String configName = null;

	protected String category = "nokia";
	protected String version = "1.2";
	protected boolean supportMoreData = true;
	protected boolean supportNumberOfChange = true;
	protected int maxPkgSize = 2048;
	protected int maxObjSize = 1048576;
	protected String contentType = "text/v-card";
	protected boolean includeCtcap = false;

	/**
	 * Payload of the select-service put; filled from hex text in the config or by
	 * parseSerialNumber, and read by getSelectServiceStream.
	 */
	protected byte[] serverObject = null;
	protected String guid = "00000002-0000-1000-8000-0002ee000002";
	protected int channel = 0;

	/**
	 * Copied into writer by loadConfig; getPutObjectStream sizes each chunk from writer's maximum
	 * length, not from this field directly.
	 */
	protected int maxObexPkgSize = 2048;
	protected String obexConnectTarget = "SYNCML-SYNC";
	protected String obexSelectServiceType = "application/vnd.syncml.ds.notification";
	protected String obexContentType = "application/vnd.syncml+wbxml";

	protected String pcsuiteWho = "PC Suite";
	protected String pcsuiteCapabilityType = "x-obex/capability";
	protected byte[] pcsuiteTarget = null;

	protected String sessionTag = "";
	protected boolean supportMaxPkgSize = true;
	protected boolean supportMaxObjSize = true;
	protected String alertStatus = "200";

	/**
	 * Object being uploaded and the count of its bytes already placed in packets; reset by
	 * startPutObject and advanced by getPutObjectStream.
	 */
	protected byte dataBuffer[] = null;
	protected int dataOffset = 0;

	/**
	 * Format string that parseSerialNumber fills with the device serial number to build
	 * serverObject.
	 */
	protected String syncmlFormat = "";
	protected boolean finalElementEveryMsg = true;

	protected ThreadCallback listener = null;

	protected SyncMLParser engine = new SyncMLParser();

	/**
	 * writer keeps the connect exchange and its connection id header for the whole session, while
	 * reader is cleared and rebuilt for every other request.
	 */
	protected ConnectPacket writer = new ConnectPacket();
	protected ObexPacket reader = new ObexPacket();
	/**
	 * Set when the last chunk of a put has been built, or when a get response reports success.
	 */
	protected boolean complete = false;
	protected boolean last_chunk = false;
	/**
	 * Body data gathered across successive get responses until collectResponseData joins it.
	 */
	protected ArrayList responseChunks = new ArrayList();
	/**
	 * Opcode byte of the most recently parsed response.
	 */
	protected byte lastStatus = 0;

	public void setSyncChannel(int chan)
	{
		engine.getState().setMaxMsgSize(chan);
	}

	public void setContext(Context ctx)
	{
		context = ctx;
	}

	/**
	 * The listener is also handed to engine, so SyncML parsing reports to the same callback.
	 */
	public void setListener(ThreadCallback listener)
	{
		LorriTorLog.logDebug("SyncML_NOK", "SyncML_NOK SetInterface: " + listener);
		this.listener = listener;
		engine.setSyncInterface(listener);
	}

	/**
	 * Reads the asset syncml.config.xml, takes the child of the root whose tag equals type, copies
	 * each recognised setting into the fields and then pushes them into engine and writer.
	 * configName is recorded before parsing, so it is non-null afterwards even when false is
	 * returned. Fields are not reset first, so values from an earlier call stay unless
	 * overwritten.
	 */
	public boolean loadConfig(String type)
	{
		configName = type;
		InputStream input = null;
		try
		{
			AssetManager asset_manager = context.getResources().getAssets();

			input = asset_manager.open("syncml.config.xml");
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(input);

			Element root = doc.getDocumentElement();
			// Only the section named by type is read; a missing section yields false before any
			// field changes.
			Node node = WbxmlEncoder.findChild(root, type);
			if (node == null)
				return false;

			ArrayList list = WbxmlEncoder.getChildrenOfType((Element)node,Node.ELEMENT_NODE);
			if(null == list)
				return false;

			int size = list.size();
			for(int i=0; i<size; i++)
			{
				node = (Node)list.get(i);
				if(node == null)
					continue;
				String temp = node.getNodeName();
				// Tags are matched ignoring case; unrecognised tags are skipped.
				if("category".compareToIgnoreCase(temp) == 0)
				{
					category = WbxmlEncoder.getText((Element)node);
				}
				else if("version".compareToIgnoreCase(temp) == 0)
				{
					version = WbxmlEncoder.getText((Element)node);
				}
				else if("not_support_more_data".compareToIgnoreCase(temp) == 0)
				{
					// The presence of a not_support_* element alone clears the flag; its text is
					// ignored.
					supportMoreData = false;
				}
				else if("not_support_number_of_change".compareToIgnoreCase(temp) == 0)
				{
					supportNumberOfChange = false;
				}
				else if("not_support_max_pkg_size".compareToIgnoreCase(temp) == 0)
				{
					supportMaxPkgSize = false;
				}
				else if("not_support_max_obj_size".compareToIgnoreCase(temp) == 0)
				{
					supportMaxObjSize = false;
				}
				else if("max_pkg_size".compareToIgnoreCase(temp) == 0)
				{
					String tt = WbxmlEncoder.getText((Element)node);
					// Non-numeric text throws NumberFormatException, which the catch below turns
					// into false.
					maxPkgSize = Integer.parseInt(tt);
				}
				else if("max_obj_size".compareToIgnoreCase(temp) == 0)
				{
					String tt = WbxmlEncoder.getText((Element)node);
					maxObjSize = Integer.parseInt(tt);
				}
				else if("content".compareToIgnoreCase(temp) == 0)
				{
					contentType = WbxmlEncoder.getText((Element)node);
				}
				else if("syncml_server_object".compareToIgnoreCase(temp) == 0)
				{
					String text = WbxmlEncoder.getText((Element)node);
					serverObject = WbxmlEncoder.hexToBytes(text);
				}
				else if("sync_ml_guid".compareToIgnoreCase(temp) == 0)
				{
					guid = WbxmlEncoder.getText((Element)node);
				}
				else if("sync_ml_channel".compareToIgnoreCase(temp) == 0)
				{
					String tt = WbxmlEncoder.getText((Element)node);
					channel = Integer.parseInt(tt);
				}
				else if("max_obex_pkg_size".compareToIgnoreCase(temp) == 0)
				{
					String tt = WbxmlEncoder.getText((Element)node);
					maxObexPkgSize = Integer.parseInt(tt);
				}
				else if("obex_connect_target".compareToIgnoreCase(temp) == 0)
				{
					obexConnectTarget = WbxmlEncoder.getText((Element)node);
				}
				else if("obex_select_service_type".compareToIgnoreCase(temp) == 0)
				{
					obexSelectServiceType = WbxmlEncoder.getText((Element)node);
				}
				else if("obex_content_type".compareToIgnoreCase(temp) == 0)
				{
					obexContentType = WbxmlEncoder.getText((Element)node);
				}
				else if("alert_status".compareToIgnoreCase(temp) == 0)
				{
					alertStatus = WbxmlEncoder.getText((Element)node);
				}
				else if("include_ctcap".compareToIgnoreCase(temp) == 0)
				{
					// Presence alone turns this on; no element turns it off.
					includeCtcap = true;
				}
				else if("pcsuite_who".compareToIgnoreCase(temp) == 0)
				{
					pcsuiteWho = WbxmlEncoder.getText((Element)node);
				}
				else if("pcsuite_target".compareToIgnoreCase(temp) == 0)
				{
					String text = WbxmlEncoder.getText((Element)node);
					pcsuiteTarget = WbxmlEncoder.hexToBytes(text);
				}
				else if("pcsuite_capability_type".compareToIgnoreCase(temp) == 0)
				{
					pcsuiteCapabilityType = WbxmlEncoder.getText((Element)node);
				}
				else if("syncml_format".compareToIgnoreCase(temp) == 0)
				{
					syncmlFormat = WbxmlEncoder.getText((Element)node);
				}
				else if("final_element_every_msg".compareToIgnoreCase(temp) == 0)
				{
					String text = WbxmlEncoder.getText((Element)node);
					// Boolean.valueOf yields true only for "true" in any letter case; any other
					// text gives false.
					finalElementEveryMsg = Boolean.valueOf(text);
				}
			}

			// Reached only after every element parsed, so a failure part-way leaves engine and
			// writer unconfigured while some fields are already changed.
			engine.setIncludeCTCap(includeCtcap);
			engine.setStatusCode(alertStatus);
			engine.setForceFinal(finalElementEveryMsg);

			engine.getState().setSupportsEvents(supportMoreData);
			engine.getState().setSupportsContacts(supportNumberOfChange);
			engine.getState().setMaxMsgSize(maxPkgSize);
			engine.getState().setMaxObjSize(maxObjSize);
			engine.getState().setSessionId(contentType);
			engine.getSession().setFilter(contentType);
			engine.getState().setFinished(supportMaxPkgSize);
			engine.getState().setInProgress(supportMaxObjSize);

			writer.setMaxLength(maxObexPkgSize);
			// OBEX version 1.0
			writer.setVersion((byte) 16);

		}
		catch(Exception exception)
		{
			return false;
		}
		finally
		{
			// The asset stream is closed on every path, and a failure to close is ignored.
			if (input != null)
			{
				try { input.close(); } catch (Exception e) { }
			}
		}

		return true;
	}

	public boolean setConnectResponseStream(byte[] stream)
	{
		// An OBEX response carries at least an opcode byte and a two-byte length, so anything
		// shorter is rejected unparsed.
		if(null == stream || (stream.length < 3))
			return false;

		BinaryText.logBytes("setConnectResponseStream", stream);
		// Parsed into writer rather than reader, so the connection id header sent by the peer is
		// stored where every later request looks it up.
		boolean result = writer.parseConnectHeader(stream);
		lastStatus = writer.getOpcode();
		return result;
	}

	public byte[] getConnectStream()
	{
		// Returns null until setContext and loadConfig have run.
		if (null == context || null == configName)
			return null;

		byte[] stream;
		// Headers are cleared first so repeated calls do not pile up target headers.
		writer.clearHeaders();
		// OBEX connect
		writer.setOpcode((byte) -128);

		byte[] target = obexConnectTarget.getBytes();
		// target header
		writer.addValueHeader((byte) 70, target);

		stream = writer.toBytes(true);

		BinaryText.logBytes("getConnectStream", stream);

		return stream;
	}

	public boolean setDisconnectResponseStream(byte[] stream)
	{
		if ((stream == null) || (stream.length < 3))
		{
			return false;
		}

		BinaryText.logBytes("setDisconnectResponseStream", stream);

		boolean result = reader.parseResponse(stream, 0);
		lastStatus = reader.getOpcode();
		return result;
	}

	/**
	 * Same connect request, but with pcsuiteTarget as target plus a who header.
	 */
	public byte[] getPcSuiteConnectStream()
	{
		if (null == context || null == configName)
			return null;

		byte[] stream;
		writer.clearHeaders();
		writer.setOpcode((byte) -128);
		// target and who headers
		writer.addValueHeader((byte) 70, pcsuiteTarget);
		writer.addValueHeader((byte) 74, pcsuiteWho.getBytes());

		stream = writer.toBytes(true);

		BinaryText.logBytes("getConnectStream", stream);

		return stream;
	}

	public boolean setSelectServiceResponseStream(byte[] stream)
	{
		if ((null == stream) || (stream.length < 3))
		{
			return false;
		}

		BinaryText.logBytes("setSelectServiceResponseStream", stream);

		boolean result = reader.parseResponse(stream, 0);
		lastStatus = reader.getOpcode();
		return result;
	}

	/**
	 * Copies the connection id from writer, so setConnectResponseStream must have stored one.
	 */
	public byte[] getDisconnectStream()
	{
		reader.clearHeaders();
		// OBEX disconnect
		reader.setOpcode((byte) -127);

		// connection id header
		IntegerHeader hd = (IntegerHeader)writer.findHeader((byte) -53);
		reader.addIntegerHeader((byte) -53, hd.getValue());

		byte[] text = obexConnectTarget.getBytes();
		reader.addValueHeader((byte) 70, text);

		byte[] stream = reader.serialize(0, true);

		BinaryText.logBytes("setDisconnectResponseStream", stream);

		return stream;
	}

	/**
	 * Only prepares the first packet's headers; no bytes are produced until getPutObjectStream.
	 * The length header carries the full object size and appears only in this first packet.
	 */
	public void startPutObject(byte[] data)
	{
		complete = false;
		dataBuffer = data;
		dataOffset = 0;
		reader.clearHeaders();
		// OBEX put
		reader.setOpcode((byte) 2);

		IntegerHeader hd = (IntegerHeader)writer.findHeader((byte) -53);
		reader.addIntegerHeader((byte) -53, hd.getValue());

		byte[] target = obexContentType.getBytes();
		// type and length headers
		reader.addValueHeader((byte) 66, target);
		reader.addIntegerHeader((byte) -61, data.length);
	}

	/**
	 * Sends the whole of serverObject in one final put with an end-of-body header, so it has to
	 * fit in a single packet.
	 */
	public byte[] getSelectServiceStream()
	{
		reader.clearHeaders();
		reader.setOpcode((byte) 2);

		IntegerHeader hd = (IntegerHeader)writer.findHeader((byte) -53);
		reader.addIntegerHeader((byte) -53, hd.getValue());

		byte[] target = obexSelectServiceType.getBytes();
		reader.addValueHeader((byte) 66, target);
		reader.addIntegerHeader((byte) -61, serverObject.length);
		// end-of-body header
		reader.addValueHeader((byte) 73, serverObject);

		byte[] stream = reader.serialize(0, true);
		BinaryText.logBytes("getSelectServiceStream", stream);
		return stream;
	}

	public boolean setPutObjectResponseStream(byte[] stream)
	{
		if ((stream == null) || (stream.length < 3))
		{
			return false;
		}

		BinaryText.logBytes("setPutObjectRespStream", stream);

		// On a failed parse neither lastStatus nor the headers change.
		boolean result = reader.parseResponse(stream, 0);
		if (result)
		{
			lastStatus = reader.getOpcode();
			// While chunks remain, headers are rebuilt for the next put with connection id and
			// type but no length header; once complete, the upload buffer is released.
			if (!complete)
			{
				reader.clearHeaders();
				reader.setOpcode((byte) 2);
				IntegerHeader hd = (IntegerHeader)writer.findHeader((byte) -53);
				reader.addIntegerHeader((byte) -53, hd.getValue());
				byte[] mime = obexContentType.getBytes();
				reader.addValueHeader((byte) 66, mime);
			}
			else
			{
				dataBuffer = null;
			}
		}
		return result;
	}

	/**
	 * Fills the rest of the packet with the next slice of dataBuffer. avail is the maximum length
	 * minus the header bytes so far minus the body header's own three bytes. With a maximum of
	 * 2048 and 40 header bytes, avail is 2005, so a 3000-byte object goes out as a 2005-byte body
	 * and then, after fresh headers, the remaining 995 bytes as end-of-body.
	 */
	public byte[] getPutObjectStream()
	{
		int length = reader.getLength();
		// less the 3-byte body header
		int avail = writer.getMaxLength() - length - 3;
		// Returns null when the headers alone leave no room for even one data byte.
		if (avail < 1)
			return null;

		int left = dataBuffer.length - dataOffset;
		if (avail >= left)
		{
			complete = true;
			byte[] tmp = new byte[left];
			System.arraycopy(dataBuffer, dataOffset, tmp, 0, left);
			dataOffset += left;
			// end-of-body header
			reader.addValueHeader((byte) 73, tmp);
		}
		else
		{
			byte[] tmp = new byte[avail];
			System.arraycopy(dataBuffer, dataOffset, tmp, 0, avail);
			dataOffset += avail;
			complete = false;
			// body header
			reader.addValueHeader((byte) 72, tmp);
		}

		// The final bit is set only on the packet holding the last slice.
		byte[] stream = reader.serialize(0, complete);
		BinaryText.logBytes("getPutObjectStream", stream);

		return stream;
	}

	public String bytesToString(byte[] data)
	{
		StringWriter buffer = new StringWriter();
		for (int i = 0; i < data.length; i++)
		{
			buffer.append((char) data[i]);
		}
		return buffer.toString();
	}

	public boolean isFinished()
	{
		return engine.getState().getResultCode() == 40;
	}

	/**
	 * Prepares a get for obexContentType; the packet is produced later by getGetObjectStream.
	 */
	public boolean startGetObject()
	{
		complete = false;
		responseChunks.clear();
		reader.clearHeaders();
		// OBEX get
		reader.setOpcode((byte) 3);
		IntegerHeader hd = (IntegerHeader)writer.findHeader((byte) -53);
		reader.addIntegerHeader((byte) -53, hd.getValue());
		byte[] data = obexContentType.getBytes();
		reader.addValueHeader((byte) 66, data);
		return true;
	}

	/**
	 * Parses the bytes as XML, looks under each General element for an SN child, formats its text
	 * with syncmlFormat and WBXML-encodes the result into serverObject. Returns false on parse
	 * errors or when no serial number is found.
	 */
	public boolean parseSerialNumber(byte[] stream)
	{

		String nokiaSyncML = bytesToString(stream);
		Node pchild;
		String serialNum;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			StringReader sr = new StringReader(nokiaSyncML);
			InputSource is = new InputSource(sr);
			Document rootNode = builder.parse(is);
			Element child = rootNode.getDocumentElement();
			ArrayList maBuddy = WbxmlEncoder.getChildrenOfType(child, Node.ELEMENT_NODE);
			int size = maBuddy.size();
			for (int i = 0; i < size; i++)
			{
				Node node = (Node) maBuddy.get(i);
				String temp = node.getNodeName();
				if ("General".compareToIgnoreCase(temp) == 0)
				{
					pchild = WbxmlEncoder.findChild(node, "SN");
					if (pchild != null)
					{
						serialNum = WbxmlEncoder.getText((Element) pchild);
						if (serialNum != null)
						{
							// String.format puts the serial number where syncmlFormat places its
							// first specifier.
							String server = new String(String.format(syncmlFormat, serialNum));
							serverObject = WbxmlCodec.encodeString(server);
							if (serverObject != null)
								return true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Same get as startGetObject but asks for pcsuiteCapabilityType and adds a who header.
	 */
	public boolean startPcSuiteCapability()
	{
		complete = false;
		responseChunks.clear();
		reader.clearHeaders();
		reader.setOpcode((byte) 3);
		IntegerHeader hd = (IntegerHeader)writer.findHeader((byte) -53);
		reader.addIntegerHeader((byte) -53, hd.getValue());
		reader.addValueHeader((byte) 66, pcsuiteCapabilityType.getBytes());
		// who header
		reader.addValueHeader((byte) 74, pcsuiteWho.getBytes());
		return true;
	}

	public boolean setGetObjectResponseStream(byte[] stream)
	{
		if ((stream == null) || (stream.length < 3))
		{
			return false;
		}

		BinaryText.logBytes("setGetObjectResponseStream", stream);

		boolean result = reader.parseResponse(stream, 0);
		lastStatus = reader.getOpcode();
		if (result)
		{
			// success ends the transfer, continue asks for more
			if ((lastStatus & 0x7F) == 32)
			{
				complete = true;
			}
			else if ((lastStatus & 0x7F) == 16)
			{
				complete = false;
			}
			else
			{
				// Any other status returns false, and reader keeps the parsed response instead of
				// a new request.
				System.err.print(lastStatus);
				return false;
			}
			// A response may carry a body chunk, an end-of-body chunk, both or neither; whatever
			// is present is appended in that order.
			ValueHeader hd = (ValueHeader)reader.findHeader((byte) 72);
			if (hd != null)
			{
				responseChunks.add(hd.getData());
			}
			hd = (ValueHeader)reader.findHeader((byte) 73);
			if (hd != null)
			{
				responseChunks.add(hd.getData());
			}
			if (!complete)
			{
				// Follow-up gets carry only the connection id.
				reader.clearHeaders();
				reader.setOpcode((byte) 3);
				IntegerHeader id = (IntegerHeader)writer.findHeader((byte) -53);
				reader.addIntegerHeader((byte) -53, id.getValue());
			}
		}

		return result;
	}

	public boolean isComplete()
	{
		return complete;
	}

	/**
	 * Returns null when configuration is missing, the bytes are not decodable WBXML, or engine
	 * produces no reply document.
	 */
	public byte[] processSyncML(byte[] stream)
	{
		byte[] data;
		data = null;
		XmlDocument input;
		LorriTorLog.logDebug("SyncML_NOK", "ParseSyncML in");
		if (null == context || null == configName)
			return null;

		input = WbxmlCodec.decode(stream);
		if (null == input)
			return null;

		XmlDocument out = engine.parseDocument(input);
		if (null == out)
			return null;

		data = WbxmlCodec.encode(out);

		return data;
	}

	public byte[] getGetObjectStream()
	{
		// Serialises whatever reader holds, so call it after startGetObject,
		// startPcSuiteCapability or a non-final setGetObjectResponseStream.
		byte[] stream = reader.serialize(0, true);
		BinaryText.logBytes("getGetObjectStream", stream);
		return stream;
	}

	/**
	 * Sums the chunk sizes, then copies each chunk in arrival order; chunks of 3 and 5 bytes give
	 * an 8-byte array, and no chunks give an empty array. The list is cleared afterwards.
	 */
	public byte[] collectResponseData()
	{
		int count = responseChunks.size();
		int len = 0;
		for (int i = 0; i < count; i++)
		{
			len += ((byte[])(responseChunks.get(i))).length;
		}
		byte[] data = new byte[len];
		int offset = 0;
		for (int i = 0; i < count; i++)
		{
			System.arraycopy(responseChunks.get(i), 0, data, offset, ((byte[])(responseChunks.get(i))).length);
			offset += ((byte[]) (responseChunks.get(i))).length;
		}
		responseChunks.clear();
		return data;
	}

	public int getSyncState()
	{
		return engine.getState().getMaxMsgSize();
	}
}
