/*
 * Runs OBEX client exchanges (connect, disconnect, put, get, set path) over a BluetoothCommHelper,
 * each step a send and a receive allowed timeout*6. requestBuilder holds the connect request and
 * its parsed response, from which every other operation reads the connection-id header 0xCB, so
 * obexConnect should succeed first. The other operations share packetBuilder, which
 * getPacketBuilder exposes so a caller can pre-add headers that obexPut and obexGet keep when
 * their flag is false. Put, get and set path poll the callback from setInterface and throw
 * CancelException at task state 0. Results are 0 on success, 1 on local failure, else the
 * transport's or parser's code.
 */
package com.lorritor.obex;

import com.lorritor.CancelException;
import com.lorritor.ThreadCallback;
import com.lorritor.bluetooth.BluetoothCommHelper;
import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.log.LorriTorLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ObexWrapper {

	/**
	 * Log tag; the constructor replaces it only with a non-empty value.
	 */
	private String tag = "ObexWrapper";
	/**
	 * Passed as the enabled flag to every logHexDump call this class makes.
	 */
	private boolean logEnabled = true;
    
    private ConnectPacket requestBuilder = new ConnectPacket();
	private ObexPacket packetBuilder = new ObexPacket();
    
    private BluetoothCommHelper transport = null;
    private int timeout = 20000;
	private ThreadCallback connectionInterface = null;

	public ObexWrapper(String tag, BluetoothCommHelper transport, int timeout) {
		if (tag != null && tag.length() > 0) {
			this.tag = tag;
		}
		this.transport = transport;
		this.timeout = timeout;
	}
	
	/** 以十六进制形式打印二进制数据	 **/
	static public void logHexDump(boolean enabled, String tag,byte[] binData,int begin,int end){
		if (enabled){
			LorriTorLog.logDebug(tag, "Begin");
		
			// Only null data and an end past the array are rejected; end is exclusive.
			if (binData == null || end > binData.length)
			{
				LorriTorLog.logDebug(tag, "Printing data is invalid, " + ((binData == null)? "binData == null" : "end > binData.length"));
				LorriTorLog.logDebug(tag, "End");
				return;
			}
		
			// x is one line's hex column, three characters per byte (two digits and a space) for
			// 16 bytes; y is the matching 16-character text column. Both start as spaces so a
			// short last line is padded.
			char[] x = new char[48];
			char[] y = new char[16];
			for (int p = 0; p < x.length; p ++)
			{
				x[p] = 0x20;
			}
			for (int p = 0; p < y.length; p ++)
			{
				y[p] = 0x20;
			}
			int j = 0;
			boolean k = false;
			int high = 0;
			int lower = 0;
			int i = 0;
		
			for(i = begin;  i < end;  ++i)
			{
				// Splits the byte into its two hex digits; masking with 0x0f removes the sign
				// extension of negative bytes.
				high = (byte)(binData[i]>>4)&0x0f;
				lower = binData[i]&0x0F;
				// j counts bytes from 1, so (j-1)%16 is the slot in the current line; e.g. the
				// 18th byte lands in slot 1, hex characters 3 to 5.
				j = j + 1;
				k = false;
				if (high <= 9)
				{
					x[((j-1)%16) * 3 + 0] = (char)(high + '0');
				}
				else
				{
					x[((j-1)%16) * 3 + 0] = (char)(high - 10 + 'A');
				}
				
				if (lower <= 9)
				{
					x[((j-1)%16) * 3 + 1] = (char)(lower + '0');
				}
				else
				{
					x[((j-1)%16) * 3 + 1] = (char)(lower - 10 + 'A');
				}
				
				x[((j-1)%16) * 3 + 2] = 0x20;

				// Because byte is signed, values 0x80 to 0xFF are negative and print as '.' along
				// with bytes below 0x1e.
				if (binData[i] >= 0x1e)
				{
					y[((j-1)%16)] = (char)binData[i];
				}
				else
				{
					y[((j-1)%16)] = '.';
				}

				// After every 16th byte the line is logged and both columns reset; k records that
				// nothing is pending.
				if ((j % 0x10) == 0)
				{
					LorriTorLog.logDebug(tag, String.valueOf(x) + String.valueOf(y));
					for (int p = 0; p < x.length; p ++)
					{
						x[p] = 0x20;
					}
					for (int p = 0; p < y.length; p ++)
					{
						y[p] = 0x20;
					}
					k = true;
				}
			}
			// Logs the partial last line; with an empty range this logs one line of spaces.
			if (!k)
			{
				LorriTorLog.logDebug(tag, String.valueOf(x) + String.valueOf(y));
			}
			LorriTorLog.logDebug(tag, "End");
		}
	}
	/** C 转换通过 十六进制规则	**/
	private byte[] hexStringToBytes(String hexString) {
		// Expects an even-length string; each pair of hex digits of either case becomes one byte,
		// e.g. "4a0F" gives {0x4A, 0x0F}.
		byte[] ret = new byte[hexString.length()/2];
		for (int i = 0; i < hexString.length(); i += 2) {
			int high = hexString.charAt(i);
			int lower = hexString.charAt(i + 1);
			if (high <= '9') {
				high = (high - '0');
			} else if (high <= 'F') {
				high = (high - 0x41 + 10);
			} else if (high <= 'f') {
				high = (high - 0x61 + 10);
			}

			if (lower <= '9') {
				lower = (lower - '0');
			} else if (lower <= 'F') {
				lower = (lower - 0x41 + 10);
			} else if (lower <= 'f') {
				lower = (lower - 0x61 + 10);
			}
			ret[i / 2] = (byte) ((high << 4) | lower);
		}
		return ret;
	}
    
	/**
	 * Turns a string into little-endian UTF-16 followed by a two-byte zero terminator, the form
	 * sent in byte-sequence header 0x01. An empty string gives an empty array; null comes back if
	 * encoding fails or yields no more than two bytes, and callers treat null as failure.
	 */
	private byte[] toUnicodeBytes(String s) {
		byte[] byteStr = null;
		if (s.length() == 0) {
			byteStr = new byte[0];
		} else {
			try {
				// Java's UTF-16 encoder writes a two-byte byte-order mark, then big-endian units;
				// the copy skips the mark, leaving the last two slots of the same-size array zero
				// as the terminator.
				byte[] encoded = s.getBytes("UNICODE");
				if (encoded.length > 2) {
					byte x;
					byte[] newByteStr = new byte[encoded.length];
					System.arraycopy(encoded, 2, newByteStr, 0,encoded.length - 2);

					// Swapping each byte pair makes the units little-endian; e.g. "A" encodes as
					// FE FF 00 41 and ends as 41 00 00 00.
					for (int i = 0; i < newByteStr.length - 1; i++, i++) {
						x = newByteStr[i];
						newByteStr[i] = newByteStr[i + 1];
						newByteStr[i + 1] = x;
					}
					newByteStr[newByteStr.length - 2] = 0x00;
					newByteStr[newByteStr.length - 1] = 0x00;
					byteStr = newByteStr;
				}
			} catch (UnsupportedEncodingException e) {
				LorriTorLog.logErrorWithThrowable(tag, e.getMessage(), e.getCause());
			}
		}
		return byteStr;
	}

	/** DisConnect **/
	public int obexDisconnect(String callerId) {
		
		int iRet = 0;
		LorriTorLog.logPerformance(tag + ": " + "enter function Obex_DisConnect");
		
		ResponseBuffer responseBuffer = new ResponseBuffer();
		// Reconstruct request packets.
		packetBuilder.clearHeaders();
		packetBuilder.setOpcode((byte) 0x81);
		//connection-id;
		IntegerHeader connectionIdHeader = (IntegerHeader)requestBuilder.findHeader((byte)0xCB);
		packetBuilder.addIntegerHeader((byte)0xCB, connectionIdHeader.getValue());
		// callerId must be non-null; it is sent in header 0x4A using the platform default charset.
		byte[] idBytes = callerId.getBytes();
		packetBuilder.addValueHeader((byte)0x4A, idBytes);
		// Built as a final packet (second argument true); the response is parsed into
		// packetBuilder, and this method itself does not inspect the response code.
		byte[] request = packetBuilder.serialize(0, true);
		if (request != null && request.length > 0) {
			try {
				logHexDump(logEnabled, tag,request, 0, request.length);
				iRet = transport.sendData(request, timeout * 6);
				if (iRet != 0) {
					return iRet;
				}
				iRet = transport.receiveData(responseBuffer, timeout * 6);
				if (iRet != 0) {
					return iRet;
				}
				logHexDump(logEnabled, tag,responseBuffer.data, 0,responseBuffer.data.length);

			} catch (QueryException e) {
				// Transport exceptions are reduced to return code 1.
				e.printStackTrace();
				iRet = 1;
				return iRet;
			}
			
			if (!packetBuilder.parseResponse(responseBuffer.data, 0)) {
				iRet = 1;
			} else {
				LorriTorLog.logPerformance(tag + ": " + "exit function Obex_DisConnect, iRet = " + String.valueOf(iRet));
			}
		} else {
			iRet = 1;
		}
		return iRet;
	}

	/**
	 * Builds the connect request in requestBuilder from a hex target id and an optional caller id,
	 * sends it, and lets parseConnectHeader read the response into requestBuilder, where later
	 * operations find the connection id. Returns 0, 1 on build, I/O or parse failure, or the
	 * transport's code.
	 */
	public int obexConnect(String targetIdHex, String callerId) {

		int iRet = 0;
		LorriTorLog.logPerformance(tag + ": " + "enter function Obex_Connect");
		
		// Clearing first keeps a reconnect from carrying headers over from the previous connect.
		requestBuilder.clearHeaders();
		// set the opcode.
		requestBuilder.setOpcode((byte) 0x80);

		//Add header of "target"
		byte[] target = hexStringToBytes(targetIdHex);
		requestBuilder.addValueHeader((byte)0x46, target);

		// Add "caller id" header.
		if (callerId.length() > 0) {
			byte[] callerIdBytes = callerId.getBytes();
			requestBuilder.addValueHeader((byte)0x4A, callerIdBytes);
		}

		//Now convert the packet data to a byte array.
		byte[] request = requestBuilder.toBytes(true);
		
		if (request != null && request.length > 0) {
			
			ResponseBuffer responseBuffer = new ResponseBuffer();
			try {
				logHexDump(logEnabled, tag, request, 0, request.length);
				iRet = transport.sendData(request, timeout * 6);
				if (iRet != 0) {
					return iRet;
				}
				iRet = transport.receiveData(responseBuffer, timeout * 6);
				if (iRet != 0) {
					return iRet;
				}
				logHexDump(logEnabled, tag,responseBuffer.data, 0,responseBuffer.data.length);
			} catch (QueryException e) {
				e.printStackTrace();
				iRet = 1;
				LorriTorLog.logPerformance(tag + ": " + "exit function Obex_Connect, fail in sending or receiving data");
				return iRet;
			}
			
			if (!requestBuilder.parseConnectHeader(responseBuffer.data)) {
				LorriTorLog.logPerformance(tag + ": " + "received data is incorrect");
				iRet = 1;
			} else {
				LorriTorLog.logPerformance(tag + ": " + "exit function Obex_Connect, iRet = " + String.valueOf(iRet));
			}
		} else {
			LorriTorLog.logPerformance(tag + ": " + "exit function Obex_Connect, function getObexPkgStream fails");
			iRet = 1;
		}
		return iRet;
	}
	
	/**
	 * Sends buffer.data from offset onward as a PUT split into packets that fit
	 * requestBuilder.getMaxLength(). The first packet carries any pre-added headers, the
	 * connection id, optional name, type and description, the object length (the whole buffer's
	 * length, regardless of offset) and a body chunk; later packets carry only a body chunk, and
	 * the last uses end-of-body 0x49. Each packet waits for its response, and a failed parse stops
	 * with 1.
	 */
	public int obexPut(boolean addHeader,String caller,String type,String desc,ResponseBuffer buffer,int offset) throws CancelException {
		
		int iRet = 0;
		LorriTorLog.logPerformance(tag + ": " + "enter function Obex_Put");

		ResponseBuffer responseBuffer = new ResponseBuffer();
		// With addHeader false, headers the caller already put into packetBuilder stay and go out
		// in the first packet.
		if (addHeader) {
			packetBuilder.clearHeaders();
		}
		// set the opcode to PUT.
		packetBuilder.setOpcode((byte) 0x02);
		// Add the connection-id.
		IntegerHeader connectionIdHeader = (IntegerHeader) requestBuilder.findHeader((byte) 0xCB);
		packetBuilder.addIntegerHeader((byte) 0xCB, connectionIdHeader.getValue());

		// Add obex header
		int length = 8;
		if (!addHeader) {
			// Pre-added headers are measured by serializing now and subtracting those same 8
			// bytes.
			byte[] existing = packetBuilder.serialize(0, false);
			if (existing != null) {
				length += existing.length - 8;
			}
		}
		if (caller != null && caller.length() > 0) {
			byte[] callerId = toUnicodeBytes(caller);
			if (callerId == null) {
				iRet = 1;
				return iRet;
			}
			packetBuilder.addByteSequenceHeader((byte) 0x01, callerId);
			// Value and byte-sequence headers cost 3 bytes (identifier plus 2-byte length) on top
			// of their data; integer headers cost 5.
			length += 3 + callerId.length; 
		}
		if (type != null && type.length() > 0){
			byte []callerType = type.getBytes() ;
			// The type goes out with a trailing zero byte, so "text" becomes 5 bytes and adds 8 to
			// length.
			byte[] nameNull = new byte[callerType.length + 1];
			System.arraycopy(callerType, 0, nameNull, 0, callerType.length);
			nameNull[callerType.length] = 0x00;
			packetBuilder.addValueHeader((byte) 0x42, nameNull);
			length += 3 + nameNull.length;
		}
		if (desc != null && desc.length() > 0) {
			byte[] des = desc.getBytes();
			packetBuilder.addValueHeader((byte) 0x4A, des);
			length += 3 + des.length;
		}
		// Add object length
		packetBuilder.addIntegerHeader((byte)0xc3, buffer.data.length);
		length += 5;
		
		// Send data to the target.
		byte[] request;
		boolean isFirst = true;
		do{
			// state 0 means the operation was cancelled
			if (connectionInterface.getTaskState() == 0) {
				throw new CancelException();
			}
			byte bodyNum = 0x48;
			byte[] data = null;
			if (isFirst) {
				// The first chunk fills what the headers leave, minus 3 for the body header; later
				// packets hold only the 3-byte prefix and the body header, hence 6. E.g. max 1024
				// with length 20 gives a first chunk of 1001 bytes and later ones of 1018.
				data = new byte[requestBuilder.getMaxLength() - 3 - length];
			} else {
				data = new byte[requestBuilder.getMaxLength() - 6];
			}
			isFirst = false;

			// The chunk is cut to what remains, and reaching the end switches to the end-of-body
			// header and a final packet; an empty buffer sends one packet with an empty
			// end-of-body header.
			if (data.length + offset > buffer.data.length) {
				data = new byte[buffer.data.length - offset];
			}
			System.arraycopy(buffer.data, offset, data, 0, data.length);
			offset += data.length;
			if (offset >= buffer.data.length) {
				bodyNum = (byte) 0x49;
			}
			packetBuilder.addValueHeader(bodyNum, data);
			
			request = packetBuilder.serialize(0, (bodyNum == (byte) 0x49));

			if (request != null && request.length > 0) {
				try {
					logHexDump(logEnabled, tag,request, 0, request.length);
					iRet = transport.sendData(request, timeout * 6);
					if (iRet != 0) {
						return iRet;
					}
					iRet = transport.receiveData(responseBuffer, timeout * 6);
					if (iRet != 0) {
						return iRet;
					}
					logHexDump(logEnabled, tag,responseBuffer.data, 0,responseBuffer.data.length);
				} catch (QueryException e) {
					e.printStackTrace();
					iRet = 1;
					return iRet;
				}
				if (!packetBuilder.parseResponse(responseBuffer.data, 0)) {
					iRet = 1;
					return iRet;
				}
				// After each acknowledged packet the headers are cleared so the next one carries
				// only its body chunk.
				packetBuilder.clearHeaders();
				packetBuilder.setOpcode((byte) 0x02);
				if (offset >= buffer.data.length) {
					packetBuilder.clearHeaders();
					iRet = 0;
					LorriTorLog.logPerformance(tag + ": " + "exit function Obex_Put, iRet = " + String.valueOf(iRet));
					break;
				}
			} else {
				iRet = 1;
				break;
			}
		}while(true);
		return iRet;
	}

	/** GET **/
	public int obexGet(boolean addflag,String filename,String type,String desc,ResponseBuffer out,PacketParser parser) throws CancelException {

		// Sends a GET with the connection id and optional name, type and description, then keeps
		// sending connection-id-only requests until a final response arrives. Body (0x48) and
		// end-of-body (0x49) data either stream to parser.parse2, where 4 means cancel and other
		// nonzero codes are returned, or, with no parser, are collected and joined into out.data
		// at the end.
		int iRet = 0;
		LorriTorLog.logPerformance(tag + ": " + "enter function Obex_Get");

		ResponseBuffer responseBuffer = new ResponseBuffer();
		
		// Reconstruct request packets.
		if (addflag) {
			packetBuilder.clearHeaders();
		}
		// set the opcode to Get.
		packetBuilder.setOpcode((byte) 0x03);
		IntegerHeader connectionIdHeader = (IntegerHeader)requestBuilder.findHeader((byte)0xCB);
		packetBuilder.addIntegerHeader((byte)0xCB, connectionIdHeader.getValue());
		
		if (filename != null && filename.length() > 0) {
			byte[] callerId = toUnicodeBytes(filename);
			if (callerId == null) {
				iRet = 1;
				return iRet;
			}
			packetBuilder.addByteSequenceHeader((byte) 0x01, callerId);
		}
		if(type != null && type.length() >0 ) {
			byte []callerType = type.getBytes();
			byte[] nameNull = new byte[callerType.length + 1];
			System.arraycopy(callerType, 0, nameNull, 0, callerType.length);
			nameNull[callerType.length] = 0x00;
			packetBuilder.addValueHeader((byte) 0x42, nameNull);
		}
		if (desc != null && desc.length() > 0) {
			byte[] des = desc.getBytes();
			packetBuilder.addValueHeader((byte)0x4A, des);
		}
		// Now convert the packet data to a byte array.
		byte[] request = packetBuilder.serialize(0, true);
		if (request != null && request.length > 0) {
			List<byte[]> bodyBuffer = new ArrayList<byte[]>();
			boolean isFirst = true;
			do{
				// state 0 means the operation was cancelled
				if (connectionInterface.getTaskState() == 0) {
					throw new CancelException();
				}
				try {
					logHexDump(logEnabled, tag,request, 0, request.length);
					iRet = transport.sendData(request, timeout * 6);
					if (iRet != 0) {
						return iRet;
					}
					iRet = transport.receiveData(responseBuffer, timeout * 6);
					if (iRet != 0) {
						return iRet;
					}
					logHexDump(logEnabled, tag,responseBuffer.data, 0,responseBuffer.data.length);
				} catch (QueryException e) {
					e.printStackTrace();
					iRet = 1;
					return iRet;
				}
				
				if (!packetBuilder.parseResponse(responseBuffer.data,0)) {
					iRet = 1;
					return iRet;
				}
				
				boolean isFinalPacket = true;
				byte opcode = packetBuilder.getOpcode();
				// The top bit of the response opcode is masked off; low bits 0x20 end the
				// transfer, 0x10 leads to another request, and any other code fails with 1.
				if ((opcode & 0x7F) == 0x20) {
					isFinalPacket = true;
				} else if ((opcode & 0x7F) == 0x10) {
					isFinalPacket = false;
				} else {
					LorriTorLog.logPerformance(tag + ": " + "byteErrCode = " + String.valueOf(opcode));
					iRet = 1;
					return iRet;
				}
				
				byte data[] = null;
				
				// A response may carry a body header, an end-of-body header, both or neither;
				// present ones are handled body first.
				ValueHeader bodyHeader = (ValueHeader) packetBuilder.findHeader((byte)0x48);
				if (bodyHeader != null) {
					if (parser != null) {
						// isFirst is true only while handling the first response.
						iRet = parser.parse2(isFirst, isFinalPacket, bodyHeader.getData());
						if (iRet == 4) {
							throw new CancelException();
						} else if (iRet != 0) {
							return iRet;
						}
					} else {
						data = bodyHeader.getData(); 
						bodyBuffer.add(data);
					}
				}
				
				ValueHeader bodyEndHeader = (ValueHeader) packetBuilder.findHeader((byte)0x49);
				if(bodyEndHeader !=null){
					if (parser != null) {
						iRet = parser.parse2(isFirst, isFinalPacket, bodyEndHeader.getData());
						if (iRet == 4) {
							throw new CancelException();
						} else if (iRet != 0) {
							return iRet;
						}
					} else {
						data = bodyEndHeader.getData(); 
						bodyBuffer.add(data);
					}
				}
				
				isFirst = false;
				if (isFinalPacket) {
				    if (parser == null) {
						// Joins the collected chunks in arrival order, e.g. chunks of 1000 and 234
						// bytes give a 1234-byte out.data; with a parser, out is left untouched.
						int totalLength = 0;
						int bodyBufferSize = bodyBuffer.size();
						for(int i=0;i<bodyBufferSize;i++){
							totalLength += bodyBuffer.get(i).length;
						}
						out.data = new byte[totalLength];
						int destPos=0;
						for(int j=0;j<bodyBufferSize;j++)
						{
							System.arraycopy(bodyBuffer.get(j), 0, out.data, destPos, bodyBuffer.get(j).length);
							destPos += bodyBuffer.get(j).length;
						}
						bodyBuffer.clear();
					}
				    LorriTorLog.logPerformance(tag + ": " + "exit function Obex_Get, iRet = " + String.valueOf(iRet));
					break;
				}
				
				if (connectionInterface.getTaskState() == 0) {
					throw new CancelException();
				}
				// Follow-up requests carry only the connection id; name, type and description went
				// in the first request alone.
				packetBuilder.clearHeaders();
				packetBuilder.setOpcode((byte) 0x03);
				packetBuilder.addIntegerHeader((byte)0xCB, connectionIdHeader.getValue());
				
				request = packetBuilder.serialize(0, true);
				if (request == null || request.length<=0) {
					iRet = 1;
					LorriTorLog.logPerformance(tag + ": " + "fail in packing getting command");
					break;
				}
			}while(true);
		} else {
			iRet = 1;
		}
		return iRet;
	}

	/** 获取 obex packager**/
	public ObexPacket getPacketBuilder(){
		// Returns the shared builder itself, so headers the caller adds reach the next obexPut or
		// obexGet called with its flag false.
		return packetBuilder;
	}

	/**
	 * Must be called before obexPut, obexGet or obexSetPath, which call getTaskState on this
	 * callback.
	 */
	public void setInterface(ThreadCallback connectionInterface) {
		LorriTorLog.logDebug(tag, "ObexWrapper SetInterface: " + connectionInterface);
		this.connectionInterface = connectionInterface;		
	}

	/**
	 * Sends a set-path request with an empty name, then one per non-empty segment of pathname
	 * split on '/', each with the connection id and optional caller id; e.g. "/a//b/" sends the
	 * empty-name request, then "a", then "b". Any failed send, receive or parse returns at once;
	 * cancellation is checked only after the first response.
	 */
	public int obexSetPath(String pathname,String callerId) throws CancelException {
		
		LorriTorLog.logPerformance(tag + ": " + "enter function Obex_SetPath");
		
		int iRet = 0;
		ResponseBuffer responseBuffer = new ResponseBuffer();
		IntegerHeader connectionIdHeader = (IntegerHeader) requestBuilder
				.findHeader((byte) 0xCB);
		
		packetBuilder.clearHeaders();
		packetBuilder.setOpcode((byte) 0x85);
		packetBuilder.addIntegerHeader((byte) 0xCB, connectionIdHeader
				.getValue());
		// The empty name becomes a byte-sequence header with no data.
		byte[] name = "".getBytes();
		
		packetBuilder.addByteSequenceHeader((byte) 0x01, name);
		// Add "callerId" header.
		if (callerId.length() > 0) {
			byte[] callerIdb = callerId.getBytes();
			packetBuilder.addValueHeader((byte) 0x4A, callerIdb);
		}
		byte[] request = packetBuilder.serialize(0, true);
		if (request != null && request.length > 0) {
			// insert two bytes (0x02, 0x00) after the packet length.
			byte[] req = new byte[request.length + 2];
			System.arraycopy(request, 0, req, 0, 1);
			System.arraycopy(request, 3, req, 5, request.length - 3);
			req[1] = (byte) ((req.length & 0xFF00) >> 8 & 0xff);
			req[2] = (byte) (req.length & 0x00FF);
			req[3] = 0x02;
			req[4] = 0x00;
			
			try {
				logHexDump(logEnabled, tag, req, 0, req.length);
				iRet = transport.sendData(req, timeout * 6);
				if (iRet != 0) {
					return iRet;
				}
				iRet = transport.receiveData(responseBuffer, timeout * 6);
				if (iRet != 0) {
					return iRet;
				}
				logHexDump(logEnabled, tag,responseBuffer.data, 0,responseBuffer.data.length);
			} catch (QueryException e) {
				e.printStackTrace();
				iRet = 1;
				return iRet;
			}
			// Parse the response.
			if (!packetBuilder.parseResponse(responseBuffer.data, 0)) {
				iRet = 1;
			} else {
				if(connectionInterface.getTaskState() == 0) {
					throw new CancelException();
				}
				
				// continually set path.
				String[] pathInfo = pathname.split("/");
				for( int i = 0;i<pathInfo.length;i++){
					if(pathInfo[i].length() > 0){
						packetBuilder.clearHeaders();
						packetBuilder.setOpcode((byte) 0x85);
						packetBuilder.addIntegerHeader((byte) 0xCB, connectionIdHeader.getValue());
						// Segments use the same little-endian, zero-terminated form as names
						// elsewhere; null fails with 1.
						byte[] pathName = toUnicodeBytes(pathInfo[i]);
						if (pathName == null) {
							iRet = 1;
							return iRet;
						}
						packetBuilder.addByteSequenceHeader((byte) 0x01, pathName);
						if (callerId.length() > 0) {
							byte[] callerIdB = callerId.getBytes();
							packetBuilder.addValueHeader((byte) 0x4A, callerIdB);
						}
						byte[] requestData = packetBuilder.serialize(0, true);
						
						if (requestData != null && requestData.length > 0) {
							// insert two bytes (0x02, 0x00) after the packet length.
							byte[] req2 = new byte[requestData.length + 2];
							System.arraycopy(requestData, 0, req2, 0, 1);
							System.arraycopy(requestData, 3, req2, 5, requestData.length - 3);
							req2[1] = (byte) ((req2.length & 0xFF00) >> 8 & 0xff);
							req2[2] = (byte) (req2.length & 0x00FF);
							req2[3] = 0x02;
							req2[4] = 0x00;
							
							try {
							logHexDump(logEnabled, tag, req2, 0, req2.length);	
							iRet = transport.sendData(req2, timeout * 6);
							if (iRet != 0) {
								return iRet;
							}
							iRet = transport.receiveData(responseBuffer, timeout * 6);
							if (iRet != 0) {
								return iRet;
							}
							logHexDump(logEnabled, tag,responseBuffer.data, 0,responseBuffer.data.length);
							} catch (QueryException e) {
								e.printStackTrace();
								iRet = 1;
								return iRet;
							}
							if (!packetBuilder.parseResponse(
									responseBuffer.data, 0)) {
								iRet = 1;
								return iRet;
							}
						} else {
							iRet = 1;
							return iRet;
						}
					}
				}
				LorriTorLog.logPerformance(tag + ": " + "exit function Obex_SetPath, iRet = " + String.valueOf(iRet));
			}
		} else {
			iRet = 1;
		}
		return iRet;
	}
}
