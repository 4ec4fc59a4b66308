/*
 * A SyncML client that swaps in a fresh contacts session and new OBEX packet objects, and whose
 * processIncoming decodes a WBXML message, lets that session answer it and re-encodes the reply
 * compactly.
 */
package com.lorritor.sync;

import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.ObexPacket;
import com.lorritor.xml.XmlDocument;
import com.lorritor.syncml.WbxmlCodec;

import java.util.ArrayList;

public class SyncMLObexClient extends SyncMLClient
{

	public SyncMLObexClient()
	{
		session = new SyncMlContacts();
		writer = new ConnectPacket();
		reader = new ObexPacket();
		lastChunk = false;
		hasPendingAck = false;
		dataChunks = new ArrayList();
		responseCode = 0;
	}

	@Override
	public byte[] processIncoming(byte[] stream)
	{
		byte[] data;
		data = null;
		if (null == context || null == profileName)
			return null;

		XmlDocument in = WbxmlCodec.decode(stream);
		if (null == in)
			return null;

		XmlDocument out = session.parseDocument(in);
		if (null == out)
			return null;

		data = WbxmlCodec.encodeCompact(out);

		return data;
	}
}
