package com.lorritor.sync;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lorritor.ThreadCallback;
import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.IntegerHeader;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ValueHeader;
import com.lorritor.syncml.WbxmlCodec;
import com.lorritor.syncml.WbxmlEncoder;
import com.lorritor.xml.BinaryText;
import com.lorritor.xml.XmlDocument;

public class SyncMLClient {
	protected Context							context				= null;					// the Context used to load syncml.config.xml from the assets/ dir
	protected String							profileName			= null;			// the name of the sync profile from which settings are retrieved
	//
	// customization parameters
	protected String							deviceCategory		= "motorola";			// the device category
	protected String							protocolVersion		= "1.1";				// the protocol version
	protected boolean							supportsMoreData		= true;					// true if "moredata" is supported -- default true
	protected boolean							supportsNumberOfChange	= true;					// true if "numberofchange" is supported -- default true
	protected int								maxPkgSize			= (1024*2);				// the max size of a package we can hold
	protected int								maxObjSize			= (1024*1024);			// the max size of an object
	protected String							contentType			= "text/v-card";		// the content type
	protected boolean							includeCtcap			= false;				// true if we should include the ctcap node
	protected String							syncMlGuid			= "00001103-0000-1000-8000-00805f9b34fb";
	/**
	 * Used as the writer's maximum length, which caps the size of each outgoing PUT chunk.
	 */
	protected int								maxObexPkgSize		= (1024*2);				// the max size of the obex package we will send .. used for chunking outgoing data
	protected String							obexConnectTarget	= "SYNCML-SYNC";			// the target of the OBEX connect
	protected boolean							supportsMaxPkgSize	= true;
	protected boolean							supportsMaxObjSize	= true;
	protected String							alertStatus			= "200";
	/**
	 * Set by setPutData() and read from dataOffset onward by nextPutObjectChunk(); it is never
	 * cleared after the last chunk.
	 */
	protected byte[]							pendingData			= null;					// if we are sending multiple chunks of data, this is where we store the data
	protected int								dataOffset			= 0;						// when sending chunks we need to track where we are in the data
	protected String							syncmlFormat			= "";
	//
	protected SyncMlEvents							session				= new SyncMlEvents();	// where the SyncML is processed
	protected ConnectPacket						writer				= new ConnectPacket();	// we use this to build the connect request and parse its response
	protected ObexPacket							reader				= new ObexPacket();		// we use this to build the other OBEX requests and parse their responses
	/**
	 * Shared by sending and receiving: set by nextPutObjectChunk() and by
	 * handleGetObjectResponse().
	 */
	protected boolean							lastChunk			= false;
	protected boolean							hasPendingAck		= false;
	protected ArrayList							dataChunks			= new ArrayList();
	protected byte								responseCode			= 0;

	/**
	 * CONSTRUCTOR
	 */
	public SyncMLClient() {
		super();
	} /* ******************************************************************************************************************************************* */

	
	/**
	 * Sets the timeout value for the sync session.
	 *
	 * @param	newTimeout		(Input) - The timeout value for the session.
	 */
	public void setTimeout(int newTimeout) {
		session.getState().setMode(newTimeout);
	} /* ******************************************************************************************************************************************* */

	
	/**
	 * Sets the callback that receives each item the phone sends.
	 */
	public void setListener(ThreadCallback listener) {
		session.setSyncInterface(listener);
	} /* ******************************************************************************************************************************************* */

	
	/**
	 * setContext()
	 * <br>
	 * Sets the application context, which is used to load resources from assets/ 
	 * @param newContext
	 */
	public void setContext(Context newContext) {
		context = newContext;
	} /* ******************************************************************************************************************************************* */
	
	
	/**
	 * loadConfig()
	 * <br>
	 * Loads the sync configuration for the specified profile from the config file.
	 * 
	 * @param	newProfile - The name of the profile to load settings from
	 * 
	 * @return	true if we successfully loaded the profile settings, otherwise false
	 */
	public boolean loadConfig(String newProfile) {
		// The profile name is kept even if loading fails, so buildConnectRequest() and
		// processIncoming() still proceed after a failed load.
		profileName = newProfile;
		boolean					output				= false;
		InputStream fis = null;
		try {
			fis = context.getResources().getAssets().open("syncml.config.xml");
			
			DocumentBuilderFactory dbf			= DocumentBuilderFactory.newInstance();
			Document doc						= dbf.newDocumentBuilder().parse(fis);
			Element rootNode					= doc.getDocumentElement();
			Node profNode					= WbxmlEncoder.findChild(rootNode,newProfile);
			// Element names are matched ignoring case, and unknown elements are skipped. The
			// not_support_* and include_ctcap flags can only be switched on by this loop, never
			// back off, so loading a second profile keeps earlier settings.
			if (profNode != null) {
				ArrayList children			= WbxmlEncoder.getChildrenOfType((Element)profNode,Node.ELEMENT_NODE);
				if (children != null) {
					int count				= children.size();
					for (int i=0;i<count;++i) {
						Node cur				= (Node)children.get(i);
						if (cur != null) {
							String name		= cur.getNodeName();
							if ("category".compareToIgnoreCase(name)==0) {
								deviceCategory = WbxmlEncoder.getText((Element)cur);
							}
							else if ("version".compareToIgnoreCase(name)==0) {
								protocolVersion = WbxmlEncoder.getText((Element)cur);
							}
							else if ("not_support_more_data".compareToIgnoreCase(name)==0) {
								supportsMoreData = false;
							}
							else if ("not_support_number_of_change".compareToIgnoreCase(name)==0) {
								supportsNumberOfChange = false;
							}
							else if ("not_support_max_pkg_size".compareToIgnoreCase(name)==0) {
								supportsMaxPkgSize = false;
							}
							else if ("not_support_max_obj_size".compareToIgnoreCase(name)==0) {
								supportsMaxObjSize = false;
							}
							else if ("max_pkg_size".compareToIgnoreCase(name)==0) {
								// A non-numeric value throws, which lands in the catch below:
								// false is returned and none of the settings are pushed to the
								// session or writer.
								maxPkgSize		= Integer.parseInt(WbxmlEncoder.getText((Element)cur));
							}
							else if ("max_obj_size".compareToIgnoreCase(name)==0) {
								maxObjSize		= Integer.parseInt(WbxmlEncoder.getText((Element)cur));
							}
							else if ("content".compareToIgnoreCase(name)==0) {
								contentType		= WbxmlEncoder.getText((Element)cur);
							}
							else if ("sync_ml_guid".compareToIgnoreCase(name)==0) {
								syncMlGuid		= WbxmlEncoder.getText((Element)cur);
							}
							else if ("max_obex_pkg_size".compareToIgnoreCase(name)==0) {
								maxObexPkgSize	= Integer.parseInt(WbxmlEncoder.getText((Element)cur));
							}
							else if ("obex_connect_target".compareToIgnoreCase(name)==0) {
								obexConnectTarget = WbxmlEncoder.getText((Element)cur);
							}
							else if ("alert_status".compareToIgnoreCase(name)==0) {
								alertStatus 	= WbxmlEncoder.getText((Element)cur);
							}
							else if ("include_ctcap".compareToIgnoreCase(name)==0) {
								includeCtcap	= true;
							}
							else if ("syncml_format".compareToIgnoreCase(name)==0) {
								syncmlFormat = WbxmlEncoder.getText((Element)cur);
							}
						}
					}
					//
					// now push it all to the parser
					session.setIncludeCTCap(includeCtcap);
					session.setStatusCode(alertStatus);
					
					session.getState().setSupportsEvents(supportsMoreData);
					session.getState().setSupportsContacts(supportsNumberOfChange);
					session.getState().setMaxMsgSize(maxPkgSize);
					session.getState().setMaxObjSize(maxObjSize);
					session.getState().setSessionId(contentType);
					session.getState().setFinished(supportsMaxPkgSize);
					session.getState().setInProgress(supportsMaxObjSize);
					session.getState().setName(syncmlFormat);
					
					writer.setMaxLength(maxObexPkgSize);
					writer.setVersion((byte)0x10);
					
					//
					output		= true;
				}
			}
		}
		catch(Exception e) {

		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch(Exception e) {
				}
			}
		}
		return output;
	}
	
	
	/**
	 * handleConnectResponse()
	 * <br>
	 * Given a stream of data containing the bytes of a received OBEX connect response, parses it.
	 * 
	 * @param buffer	(Input) - The buffer to be parsed
	 * @return			true if the buffer was successfully parsed as an OBEX connect response, otherwise false
	 */
	public boolean handleConnectResponse(byte[] buffer) {
		boolean output				= false;
		// Anything under 3 bytes is rejected before parsing; an OBEX packet needs at least an
		// opcode plus a two-byte length.
		if ((buffer != null) && (buffer.length >= 3)) {
			BinaryText.logBytes("setConnectResponseStream", buffer);
			output					= writer.parseConnectResponse(buffer);
			responseCode				= writer.getOpcode();
		}
		return output;
	}
	
	/**
	 * buildConnectRequest()
	 * <br>
	 * Creates a request buffer to be sent to the phone to establish an Obex connection.
	 * @return	the connect request, or null if no context or profile is set
	 */
	public byte[] buildConnectRequest() {
		byte[] output				= null;
		if ((context != null) && (profileName != null)) {		
			//
			// now build the connect stream that we eventually pass to the phone
			writer.clearHeaders();
			writer.setOpcode((byte)0x20);		// final
			//
			IntegerHeader hdr1			= new IntegerHeader();
			hdr1.setValue(1);
			// This header value is stored in writer and copied into every GET request built by
			// handleGetObjectResponse().
			writer.addIntegerHeader((byte)0xcb, hdr1.getValue());
			//
			byte[] buff = obexConnectTarget.getBytes();
			writer.addValueHeader((byte)0x4a, buff);	// the OBEX connect target
			//
			output				= writer.toBytes(true);
			BinaryText.logBytes("getConnectStream", output);
		}		
		return output;
	} /* ******************************************************************************************************************************************* */
	
	
	/**
	 * buildGetObjectRequest()
	 * <br>
	 * Builds a request buffer for sending to the phone as part of an OBEX GET command, which requests the next
	 * chunk of data from the remote device.
	 * 
	 * @param opCode		(Input) - The op code for the OBEX get request
	 * 
	 * @return				the compiled Obex stream for submission
	 */
	public byte[] buildGetObjectRequest(byte opCode) {
		//
		reader.setOpcode(opCode);
		byte[] output				= reader.serialize(0, true);
		BinaryText.logBytes("getGetObjectStream", output);
		return output;
	}
	
	
	/**
	 * handleDisconnectResponse()
	 * <br>
	 * Given a stream of data containing the raw bytes of an OBEX disconnect request/response, 
	 * do some basic validation and return success if the buffer was of the correct format as an OBEX disconnect request.
	 * <br><br>
	 * This method will parse the disconnect request/response so we can ensure the proper opcode was returned from the device.
	 * 
	 * @param buffer		(Input) - The buffer to be parsed
	 * @return			true if the buffer was parsed and its opcode was 0x81, otherwise false
	 */
	public boolean handleDisconnectResponse(byte[] buffer) {
		boolean output				= false;
		if ((buffer != null) && (buffer.length >= 3)) {
			BinaryText.logBytes("setDisconnectResponseStream", buffer);
			// responseCode is updated even when parsing fails, but the result counts as success
			// only for opcode 0x81.
			boolean isSuccess		= reader.parseRequest(buffer,0);
			responseCode				= reader.getOpcode();
			if (responseCode == (byte)0x81) {
				output				= isSuccess;
			}
		}
		return output;
	}

	/**
	 * buildDisconnectRequest()
	 * <br>
	 * Builds the Disconnect request to send as an OBEX request to the phone.
	 * @return	the disconnect request
	 */
	public byte[] buildDisconnectRequest() {
		//
		reader.clearHeaders();
		reader.setOpcode((byte)0x20);	// final
		byte[] output		= reader.serialize(0, true);
		
		BinaryText.logBytes("setDisconnectResponseStream", output);
		return output;
	}

	/**
	 * setPutData()
	 * <br>
	 * Queues a buffer of data for chunking and subsequent eventual sending to the phone.  To send the data to the phone
	 * call nextPutObjectChunk() to retreive the request buffer for sending. 
	 * <br>
	 * Be sure to call isLastChunk() to determine if more data is available or not.
	 * 
	 * @param buffer		(Input) - The data we are to send to the phone.
	 */
	public void setPutData(byte[] buffer) {
		// Starts a new outgoing transfer: the offset is rewound and any headers still in reader
		// are dropped.
		lastChunk				= false;
		pendingData				= buffer;
		dataOffset				= 0;
		//
		reader.clearHeaders();
		reader.setOpcode((byte)0x10);			// default put is put and continue
	} /* ******************************************************************************************************************************************* */
	
	
	/**
	 * nextPutObjectChunk()
	 * <br>
	 * Retreives the next request buffer that needs to be sent to the phone in order to finish sending the pending data
	 * that was set via a call to setPutData().  After obtaining the buffer from this method, send it to the phone.
	 * <br>
	 * After sending the buffer, you will want to send the response back to us with a call to -> handlePutObjectResponse()
	 *
	 * If there is no room left in the package, this method will return a null object.
	 * 
	 * @return			either a buffer to send to the phone or null if there is no room
	 */
	public byte[] nextPutObjectChunk() {
		byte[] output		= null;
		//
		reader.clearHeaders();
		// Measured after clearHeaders(), so the room left does not depend on headers from the
		// previous chunk.
		int curLen			= reader.getLength();
		// The limit comes from writer's max length, which loadConfig() sets to maxObexPkgSize,
		// less the 3-byte body header.
		// With a limit of 2048, a current length of 3 and 3000 pending bytes, the first call sends
		// 2042 bytes and the second sends the last 958.
		int roomLeft			= writer.getMaxLength() - curLen - 3;
		if (roomLeft < 1) {
			//
			// we can stuff no more in this buffer according to the max size
			// so return null since we can't do anything else in here
		}
		else {
			//
			// determine how much pending data is left relative to the available room
			int pendingLen		= (pendingData.length - dataOffset);
			byte[] buffer		= null;
			//
			if (roomLeft >= pendingLen) {
				//
				// there is room for the remaining data, send it and set opcode to indicate last chunk
				lastChunk		= true;
				buffer			= new byte[pendingLen];
				System.arraycopy(pendingData, dataOffset, buffer, 0, pendingLen);
				dataOffset		+= pendingLen;
				
				reader.addValueHeader((byte)0x49, buffer);
				reader.setOpcode((byte)0x20);
			}
			else {
				//
				// there is not room for all of the remaining data, send as much as fits
				buffer			= new byte[roomLeft];
				System.arraycopy(pendingData, dataOffset, buffer, 0, roomLeft);
				dataOffset		+= roomLeft;
				lastChunk		= false;
				
				reader.addValueHeader((byte)0x48, buffer);
				reader.setOpcode((byte)0x10);
			}
			//
			output				= reader.serialize(0, true);
			BinaryText.logBytes("getPutObjectStream", output);
		}
		//
		return output;
	} /* ******************************************************************************************************************************************* */
	
	
	/**
	 * isSyncComplete()
	 * <br>
	 * Returns true if the parser state indicates that the sync operation has completed.
	 * @return	true if the sync is complete, otherwise false
	 */
	public boolean isSyncComplete() {
		// Compares against the parser's own state number; no other state counts as complete.
		return (session.getState().getResultCode() == 40);
	} /* ******************************************************************************************************************************************* */

	
	/**
	 * handlePutObjectResponse()
	 * <br>
	 * Given a stream of data containing the raw bytes of an OBEX put object request/response, 
	 * do some basic validation and return success if the buffer was of the correct format as an OBEX 
	 * put object/response.
	 * 
	 * @param buffer		(Input) - The buffer to be parsed
	 * @return			true if we believe the buffer was a valid OBEX response.  Not the same as a PUT OBEJCT response
	 */
	public boolean handlePutObjectResponse(byte[] buffer) {
		boolean output				= false;
		if ((buffer != null) && (buffer.length >= 3)) {
			BinaryText.logBytes("setPutObjectRespStream", buffer);
			output				= reader.parseRequest(buffer, 0);
			// Unlike the other handlers, this one leaves responseCode unchanged when parsing
			// fails.
			if (output) {
				responseCode			= reader.getOpcode();
			}
		}
		return output;
	}
	
	
	/**
	 * reset()
	 * <br>
	 * Resets the internal state so we can receive data from the phone again.
	 * @return	always true
	 */
	public boolean reset() {
		// Clears received chunks and the chunk flag only; pending outgoing data and its offset are
		// left as they are.
		boolean isReset				= false;
		lastChunk					= false;
		dataChunks.clear();
		reader.clearHeaders();
		isReset						= true;
		return isReset;
	}
	
	
	/**
	 * handleGetObjectResponse()
	 * <br>
	 * Given a stream of data containing the bytes of a received object chunk, 
	 * validate the stream and strip out the object data.
	 * 
	 * @param buffer		(Input) - The buffer to be parsed
	 * @return			true if the buffer was successfully parsed as a get object response, false otherwise
	 */
	public boolean handleGetObjectResponse(byte[] buffer) {
		boolean output				= false;
		if ((buffer != null) && (buffer.length >= 3)) {
			BinaryText.logBytes("setGetObjectResponseStream", buffer);
			boolean parsed			= reader.parseRequest(buffer, 0);
			responseCode				= reader.getOpcode();
			//
			if (parsed) {
				// a response code with the high bit set ends the object, a low part of 0x02 means more is coming
				if ((responseCode & 0xff80) == 0xff80) {
					lastChunk			= true;
				}
				else if ((responseCode & 0x7f) == 0x02) {
					lastChunk		= false;
				}
				else {
					//
					// unhandled or error
					System.err.print(responseCode);
					return output;
				}
				//
				// now grab the data-header and extract the data from it
				ValueHeader svh1		= (ValueHeader)reader.findHeader((byte)0x48);
				if (svh1 != null) {
					dataChunks.add(svh1.getData());
				}
				ValueHeader svh2		= (ValueHeader)reader.findHeader((byte)0x49);
				if (svh2 != null) {
					dataChunks.add(svh2.getData());
				}
				//
				// build the next request
				if (!lastChunk) {
					reader.clearHeaders();
					reader.setOpcode((byte)0x10);	// continue
					// This requires that buildConnectRequest() has already run, since that is what
					// put the 0xcb header into writer; without it this cast value is null and the
					// next line throws.
					IntegerHeader suppHdr	= (IntegerHeader)writer.findHeader((byte)0xcb);
					reader.addIntegerHeader((byte)0xcb, suppHdr.getValue());
				}
				else {
					//
					// build the final get
					reader.clearHeaders();
					reader.setOpcode((byte)0x20);	// final
					IntegerHeader suppHdr	= (IntegerHeader)writer.findHeader((byte)0xcb);
					reader.addIntegerHeader((byte)0xcb, suppHdr.getValue());
				}
				//
				output					= true;
			}
		}
		return output;
	}
	
	
	/**
	 * isLastChunk()
	 * <br>
	 * Returns true if the last chunk has been sent or received, false if not.
	 * 
	 * @return		true if this was the last chunk, false if not.
	 */
	public boolean isLastChunk() {
		return lastChunk;
	} /* ******************************************************************************************************************************************* */
	
	/**
	 * processIncoming()
	 * <br>
	 * Given a stream of data that constitutes the compiled SyncML information that we obtained from the phone, 
	 * process the data and step the SyncML state machine along until we obtain a response to send back.  If the output
	 * is null, we have processed the SyncML data and can move on.  If the output is not null, we send the data back to
	 * to the phone.
	 * 
	 * @param buffer		(Input) - The incoming ByteStream from the OBEX client
	 * @return			the output ByteStream to send back or null if we have nothing to send
	 */
	public byte[] processIncoming(byte[] buffer) {
		byte[] output				= null;
		if ((context != null) && (profileName != null)) {
			// Returns null when no context or profile is set, when decoding fails, or when the
			// session produces no reply.
			XmlDocument xmlIn		= WbxmlCodec.decode(buffer);
			if (xmlIn != null) {
				XmlDocument xmlOut	= session.parseDocument(xmlIn);
				if (xmlOut != null) {
					output			= WbxmlCodec.encode(xmlOut);
				}
			}
		}
		return output;
	} /* ******************************************************************************************************************************************* */
	
	
	/**
	 * logData()
	 * <br>
	 * Helper method that will log the specified buffer, useful for logging SyncML packages for debugging.
	 * 
	 * @param buffer			(Input) - the binary buffer to log.
	 */
	public void logData(byte[] buffer) {
		BinaryText.logBytes("Data",buffer);
	} /* ******************************************************************************************************************************************* */
	
	
	/**
	 * collectData()
	 * <Br>
	 * Returns the data that was collected during calls to handleGetObjectResponse() and clears the collected chunks.
	 * 
	 * @return	a buffer that holds the contents of any data that has been recieved or an empty buffer if there is none
	 */
	public byte[] collectData() {
		//
		// how much buffer do we need?
		int num			= dataChunks.size();
		int len			= 0;
		for (int i=0;i<num;++i) {
			len			+= ((byte[])dataChunks.get(i)).length;
		}
		//
		// allocate the buffer
		byte[] output	= new byte[len];
		int offset		= 0;
		for (int i=0;i<num;++i) {
			System.arraycopy(dataChunks.get(i), 0, output, offset,((byte[])dataChunks.get(i)).length);
			offset		+= ((byte[])dataChunks.get(i)).length;
		}
		//
		// clean up and return
		dataChunks.clear();
		return output;
	} /* ******************************************************************************************************************************************* */

}
