/*
 * Builds and parses the packets of an object exchange that fetches a JSON info object of type
 * x-bt/info. The caller sends buildConnectRequest and passes the reply to checkConnectResponse. It
 * then calls buildGetObjectRequest and loops on getObjectPacket and parseGetObjectResponse until
 * isFinalPacket is true. After that, collectPayload joins the body and parseInfoResponse reads it.
 * obexConnect keeps the parsed connect reply, whose header -53 is copied into every later request,
 * and payloadChunks gathers body pieces across replies.
 */
package com.lorritor.bluetooth;

import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.IntegerHeader;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ValueHeader;
import com.lorritor.xml.BinaryText;

public class ObexInfoClient {
	private final String CONTENT_TYPE = "x-bt/info";
	private String platform = "";
	/**
	 * Stays true unless a complete info object sets it otherwise; an unparsable reply leaves the
	 * previous value.
	 */
	boolean hasMessagePackage = true;
	protected ConnectPacket obexConnect = new ConnectPacket();
	protected ObexPacket obexSession = new ObexPacket();
	protected boolean objectComplete = false;
	protected ArrayList payloadChunks = new ArrayList();
	protected byte lastOpcode = 0;

	ObexInfoClient() {
	}
	/**
	 * Every key is required, so the first missing or unconvertible one throws and leaves platform
	 * empty. The JSON platform value is only logged; the field is set to the constant "android".
	 */
	private void parseInfo(JSONObject jsoninfo) {
		this.platform = "";
		hasMessagePackage = true;
		try {
			String model = jsoninfo.getString("model");
			String product = jsoninfo.getString("product");
			String manufacture = jsoninfo.getString("manufacture");
			String device = jsoninfo.getString("device");
			String brand = jsoninfo.getString("brand");
			Integer version = jsoninfo.getInt("version");
			Integer dmiver = jsoninfo.getInt("transferver");
			String platform = jsoninfo.getString("platform");
			// Boolean.valueOf gives true only for "true" in any letter case; any other text gives
			// false.
			hasMessagePackage = Boolean.valueOf(jsoninfo
					.getString("hasmessagepackage"));

			LorriTorLog.logInfo("DetectAndroidInfo", "model: " + model 
					+ "\n product: " + product 
					+ "\n manufacture: " + manufacture 
					+ "\n device: " + device 
					+ "\n brand: " + brand 
					+ "\n version: " + version 
					+ "\n platform: " + platform
					+ "\n dmiver: " + dmiver
					+ "\n hasMessagePackage: " + hasMessagePackage);

			this.platform = "android";

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getPlatform(){
		return platform;
	}
	public boolean checkConnectResponse(byte[] responseBuffer) {
		if (responseBuffer == null || responseBuffer.length < 3)
			return false;
		BinaryText.logBytes("setConnectResponseStream", responseBuffer);
		boolean parsed = obexConnect.parseConnectHeader(responseBuffer);
		lastOpcode = obexConnect.getOpcode();
		return parsed;
	}

	/**
	 * Each byte is cast to one char, so ASCII text passes through unchanged, but multi-byte
	 * characters are not decoded as such.
	 */
	public String bytesToString(byte[] responseBuffer) {
		StringWriter result = new StringWriter();
		for (int i = 0; i < responseBuffer.length; i++) {
			result.append((char)responseBuffer[i]);
		}
		return result.toString();
	}

	public byte[] buildConnectRequest() {
		obexConnect.clearHeaders();
		obexConnect.setOpcode((byte) -128);
		obexConnect.addValueHeader((byte) 70, new byte[] { 102, 117, 116,
				117, 114, 101, 100, 105, 97, 108, 46, 32, 111, 98, 101, 120 });
		byte requestBuffer[] = obexConnect.toBytes(true);
		BinaryText.logBytes("getConnectStream", requestBuffer);
		return requestBuffer;
	}

	public boolean parseInfoResponse(byte[] responseBody) {
		String result = bytesToString(responseBody);
		boolean bParseJSON = true;

		try {
			JSONObject jsoninfo = new JSONObject(result);	
			parseInfo(jsoninfo);
		} catch (JSONException e1) {
			bParseJSON = false;
		}

		return bParseJSON;
	}

	public byte[] buildDisconnectRequest() {
		obexSession.clearHeaders();
		obexSession.setOpcode((byte) -127);
		// Header -53 is read from obexConnect, and the connect request carries only header 70, so
		// this depends on checkConnectResponse having parsed it first.
		IntegerHeader h1 = (IntegerHeader) obexConnect
				.findHeader((byte) -53);
		obexSession.addIntegerHeader(
				(byte) -53, h1.getValue());
		byte[] requestBuffer = obexSession.serialize(0, true);
		BinaryText.logBytes("setDisconnectResponseStream", requestBuffer);
		return requestBuffer;
	}

	/**
	 * Always returns true; resetting the flag and chunk list lets the same instance fetch another
	 * object.
	 */
	public boolean buildGetObjectRequest()
	{
		objectComplete = false;
		payloadChunks.clear();
		obexSession.clearHeaders();
		obexSession.setOpcode((byte) 3);
		IntegerHeader h1 = (IntegerHeader) obexConnect
				.findHeader((byte) -53);
		obexSession.addIntegerHeader(
				(byte) -53, h1.getValue());
		obexSession.addValueHeader((byte) 66,
				CONTENT_TYPE.getBytes());
		return true;
	}

	public boolean parseGetObjectResponse(byte[] responseBuffer) {
		if (responseBuffer == null || responseBuffer.length < 3) {
			return false;
		}
		BinaryText.logBytes("setGetObjectResponseStream", responseBuffer);
		boolean parsed = obexSession.parseResponse(responseBuffer, 0);
		lastOpcode = obexSession.getOpcode();
		if (!parsed) {
			return false;
		}

		// Only the low seven bits are compared. -96 masks to 32 and ends the object, -112 masks to
		// 16 and asks for more, and any other value fails the parse.
		if ((lastOpcode & 0x7F) == 32) {
			objectComplete = true;
		} else if ((lastOpcode & 0x7F) == 16) {
			objectComplete = false;
		} else {
			System.err.print(lastOpcode);
			return false;
		}

		// Headers 72 and 73 are each appended when present, in that order, so the chunk list
		// follows the order of the replies.
		ValueHeader val;
		val = (ValueHeader) obexSession.findHeader((byte) 72);
		if (null != val) {
			payloadChunks.add(val.getData());		
		}

		val = (ValueHeader) obexSession.findHeader((byte) 73);
		if (null != val) {
			payloadChunks.add(val.getData());
		}

		// For the next round the request keeps only header -53, dropping the type header sent in
		// the first request.
		if (!objectComplete) {
			obexSession.clearHeaders();
			obexSession.setOpcode((byte) 3);
			IntegerHeader h1 = (IntegerHeader) obexConnect
					.findHeader((byte) -53);
			obexSession.addIntegerHeader(
					(byte) -53, h1.getValue());
		}

		return true;
	}

	public boolean isFinalPacket() {
		return objectComplete;
	}

	public byte[] getObjectPacket() {
		byte[] requestBuffer = obexSession.serialize(0, true);
		BinaryText.logBytes("getGetObjectStream", requestBuffer);
		return requestBuffer;
	}

	/**
	 * Concatenates the chunks in arrival order, so chunks of 10 and 5 bytes give a 15-byte array,
	 * then empties the list. With no chunks it returns an empty array.
	 */
	public byte[] collectPayload() {
		int chunks = payloadChunks.size();
		int offset = 0;
		int bodyLength = 0;
		for (int i = 0; i < chunks; i++) {
			bodyLength += ((byte[]) payloadChunks.get(i)).length;
		}

		byte[] buffer = new byte[bodyLength];
		offset = 0;
		for (int i = 0; i < chunks; i++) {
			System.arraycopy(payloadChunks.get(i), 0, buffer, offset,
					((byte[]) payloadChunks.get(i)).length);
			offset += ((byte[]) payloadChunks.get(i)).length;
		}
		payloadChunks.clear();
		return buffer;
	}

}
