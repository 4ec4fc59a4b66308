/*
 * Reads contacts, calendar entries or SMS messages from a phone over a serial link, using AT
 * commands first and then OBEX-style GET requests. doTask runs the steps in order: it opens the
 * link, sends the AT sequence in setPhoneMode, opens the OBEX session with obexConnect, sends the
 * type announcement with obexPutType, runs one read routine chosen by contentType, then
 * disconnects. The read routines first ask for counts and then load data page by page through
 * obexGet, which hands each body chunk to handleData. handleData either forwards chunks unchanged
 * or cuts them into complete BEGIN/END records before passing them to the callback. The connection
 * ID from the connect response, the reused data packet and the record carry-over buffer are shared
 * between these methods.
 */
package com.lorritor;

import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.obex.ConnectPacket;
import com.lorritor.obex.IntegerHeader;
import com.lorritor.obex.ObexPacket;
import com.lorritor.obex.ValueHeader;
import com.lorritor.vcard.VxxParser;

import java.util.ArrayList;

public class SamMObexReadThread extends BaseReadThread {
	/**
	 * When false, logHexDump returns at once, so no packet bytes are logged.
	 */
	private boolean logEnabled = false;//for debug
	/**
	 * Holds the connect request and, after parseConnectHeader, the parsed connect response;
	 * obexGet, obexPutType and obexDisconnect read the 0xCB connection header from here, so
	 * obexConnect must succeed before any of them.
	 */
	private ConnectPacket commandPacket = new ConnectPacket();
	/**
	 * Reused for every request after connect: each method clears its headers, builds its request,
	 * and then parses the reply into the same object.
	 */
	private ObexPacket dataPacket = new ObexPacket();
	/**
	 * Set by obexGet when a final response has no end-of-body header; readContacts clears it
	 * before loading and skips its pause once it is set.
	 */
	private boolean receivedAllData = false;

	/**
	 * Tail of the last chunk that did not yet hold a complete record; handleData puts it in front
	 * of the next chunk, and null means nothing is carried over.
	 */
	private byte[] pendingBytes = null;

	public SamMObexReadThread(SyncSession connectionService) {
		super(connectionService);
	}

	// send connecting command
	private int obexConnect(String targetObexServer, String password) {
		// Returns 0 on success and non-zero on failure; an empty target string sends nothing and
		// returns 1.
		int iRet = 1;
		LorriTorLog.logInfo("SamMObexReadThread", "enter function Obex_Connect");

		if (targetObexServer.length() > 0) {
			commandPacket.clearHeaders();
			commandPacket.setOpcode((byte)0x80);//OP_CONNECT
			byte[] valueData = targetObexServer.getBytes();
			commandPacket.addValueHeader((byte)0x46, valueData);
			if (password.length() > 0) {
				valueData = password.getBytes();
				commandPacket.addValueHeader((byte)0x4A, valueData);
			}
			// A null or empty encoding is treated as a failure before any I/O.
			byte[] connectData = commandPacket
					.toBytes(true);
			if (connectData == null || connectData.length <= 0) {
				LorriTorLog.logInfo("SamMObexReadThread",
						"exit function Obex_Connect, function getObexPkgStream fails");
				return iRet;
			}

			ResponseBuffer responseBuffer = new ResponseBuffer();
			try {
				logHexDump("SamMObexReadThread", connectData);
				iRet = connection.sendData(connectData,
						20000);
				if (iRet != 0)
					return iRet;
				iRet = connection.receiveData(responseBuffer,
						20000);
				if (iRet != 0)
					return iRet;
				logHexDump("SamMObexReadThread", responseBuffer.data);
			} catch (QueryException e) {
				e.printStackTrace();
				LorriTorLog
						.logInfo("SamMObexReadThread",
								"exit function Obex_Connect, fail in sending or receiving data");
				return 1;
			}

			// Parsing the reply into commandPacket keeps the connection header that later requests
			// copy, so even a transport success is turned into 1 when this parse fails.
			if (commandPacket.parseConnectHeader(responseBuffer.data)) {
				LorriTorLog.logInfo("SamMObexReadThread",
						"exit function Obex_Connect, iRet = " + String.valueOf(iRet));
			} else {
				LorriTorLog.logInfo("SamMObexReadThread",
						"received data is incorrect");
				iRet = 1;
			}
		}

		return iRet;		
	}
	
	private int obexGet(String obexType, byte[] apData, boolean bGetCount, ResponseBuffer pResData) throws CancelException {
		// Sends a GET with the connection ID, a type header and the apData parameters, then keeps
		// sending bare GETs until a finishing response arrives. In count mode the body bytes are
		// joined into pResData.data; otherwise each chunk goes to handleData and pResData is
		// unused, which is why callers pass null.
		int iRet = 1;
		LorriTorLog.logInfo("SamMObexReadThread", "enter function Obex_Get");
		ResponseBuffer responseBuffer = new ResponseBuffer();

		dataPacket.clearHeaders();
		dataPacket.setOpcode((byte)0x03);
		IntegerHeader connectionValue = (IntegerHeader) commandPacket.findHeader((byte)0xCB);//connection Value
		dataPacket.addIntegerHeader((byte)0xCB, connectionValue.getValue());

		byte[] valueData = obexType.getBytes();
		dataPacket.addValueHeader((byte)0x42, valueData);

		dataPacket.addValueHeader((byte)0x4C, apData);

		byte[] getData = dataPacket.serialize(
				0, true);

		if (getData == null || getData.length <= 0) {
			return iRet;
		}
		
		// gcountData keeps chunks in arrival order; getLen is only summed once, just before the
		// loop breaks.
		int getLen = 0;
		byte m_oper = 0;
		ArrayList<byte[]> gcountData = new ArrayList<byte[]>();
		while(true)
		{
			// a state of 0 means the task was cancelled
			if (state == 0) {
				errorCode = 4;
				throw new CancelException();
			}

			try {
				logHexDump("SamMObexReadThread", getData);
				iRet = connection.sendData(getData,
						20000);
				if (iRet != 0)
					return iRet;
				iRet = connection.receiveData(responseBuffer,
						20000);
				if (iRet != 0)
					return iRet;
				logHexDump("SamMObexReadThread", responseBuffer.data);
			} catch (QueryException e) {
				e.printStackTrace();
				return 1;
			}

			if (dataPacket.parseResponse(responseBuffer.data, 0)) {
				boolean isFinished = false;				
				m_oper = dataPacket.getOpcode();
				// The high bit is masked off, so 0x20 and 0xA0 both end the transfer and 0x10/0x90
				// ask for another GET; any other code ends the call with 1.
				if((m_oper & 0x7F) == 0x20) {
					isFinished = true;
				} else if((m_oper & 0x7F) == 0x10) {
					isFinished = false;
				} else {
					byte byteErrCode = m_oper;
					LorriTorLog.logInfo("SamMObexReadThread", "byteErrCode = " + String.valueOf(byteErrCode));
					return 1;
				}
	
				// A response may carry a body header, an end-of-body header or both, and each one
				// is handled in that order.
				ValueHeader bodyObj = (ValueHeader) dataPacket.findHeader((byte)0x48);// body
				if (bodyObj != null) {
					if (bGetCount) {
						gcountData.add(bodyObj.getData());
					} else {
						byte[] receivedData = bodyObj.getData();
						handleData(receivedData);
					}
				}

				// bodyObj now refers only to the end-of-body header, so the finished check below
				// looks at that header alone.
				bodyObj = (ValueHeader) dataPacket.findHeader((byte)0x49);// end of body
				if (bodyObj != null) {
					if (bGetCount) {
						gcountData.add(bodyObj.getData());
					} else {
						byte[] receivedData = bodyObj.getData();
						handleData(receivedData);
					}
				}
	
				if (isFinished) {
					if(bodyObj == null) {
						receivedAllData = true;
					}

					// Example: chunks of 3 and 5 bytes give getLen 8, copied at offsets 0 and 3.
					if (bGetCount) {
						int arrCount = gcountData.size();
	
						for (int i = 0; i < arrCount; i++) {
							getLen += gcountData.get(i).length;
						}
						pResData.data = new byte[getLen];
	
						int copyPos = 0;
						for (int i = 0; i < arrCount; i++) {
							System.arraycopy(gcountData.get(i), 0,
									pResData.data, copyPos, gcountData.get(i).length);
							copyPos += gcountData.get(i).length;
						}

						gcountData.clear();	
					}
					
					break;
				}

				//Get the next packet
				dataPacket.clearHeaders();
				dataPacket.setOpcode((byte)0x03);
				getData = dataPacket.serialize(0,
						true);
				
				if (getData == null
						|| getData.length <= 0) {
					LorriTorLog.logWarn("SamMObexReadThread", "fail in packing getting command");
					return iRet;
				}
			} else {
				return 1;
			}			
		}

		LorriTorLog.logInfo("SamMObexReadThread", "exit function Obex_Get, iRet = " + String.valueOf(iRet));

		return iRet;
	}

	/**
	 * Retries only when sendData or receiveData returns a non-zero status; a QueryException stops
	 * at once with 1. The last status is returned, and a tryTime of 0 returns 1 without sending.
	 */
	private int sendWithRetry(byte[] sendData, ResponseBuffer responseBuffer, int timeOut, int tryTime) {
		int iRet = 1;
		while (tryTime-- > 0) {
			try {
				logHexDump("SamMObexReadThread", sendData);
				iRet = connection.sendData(sendData, timeOut);
				if (iRet != 0) {
					continue;
				}

				iRet = connection.receiveData(responseBuffer, timeOut);
				if (iRet != 0) {
					continue;
				}
				logHexDump("SamMObexReadThread", responseBuffer.data);
				return iRet;
			} catch (QueryException e) {
				e.printStackTrace();
				LorriTorLog.logInfo("SamMObexReadThread", "Exception during calling Send_Recv");
				iRet = 1;
				return iRet;
			}
		}

		return iRet;
	}

	/**
	 * Plain byte-by-byte search for the pattern's default-charset bytes within data[startIdx,
	 * dataLength); it returns the first match index, or -1 for no match or an empty pattern.
	 */
	private int indexOfString(byte[] data, int dataLength, String sPattern,
			int startIdx) {

		int iFindIdx = -1;
		if (sPattern.length() == 0)
			return iFindIdx;

		byte[] byte_pattern = sPattern.getBytes();

		for (int i = startIdx; i + byte_pattern.length <= dataLength; i++) {
			boolean bFind = true;
			for (int j = 0; j < byte_pattern.length; j++) {
				if (data[i + j] != byte_pattern[j]) {
					bFind = false;
					break;
				}
			}

			if (bFind) {
				iFindIdx = i;
				break;
			}
		}

		return iFindIdx;
	}
	
	/**
	 * The length argument is an end index, not a count: bytes startIndex through length-1 are
	 * kept.
	 */
	private void savePending(byte[] data, int startIndex, int length) {
		int pendingSize = length - startIndex;
		pendingBytes = new byte[pendingSize];
		System.arraycopy(data, startIndex, pendingBytes, 0, pendingSize);
	}
	
	/**
	 * Sends one PUT that holds the connection ID and a type header, and succeeds only if both the
	 * transport and the reply parse succeed.
	 */
	private int obexPutType(String obexType) {
		int iRet = 1;
		LorriTorLog.logInfo("SamMObexReadThread", "enter function Obex_PutType");
		ResponseBuffer responseBuffer = new ResponseBuffer();

		dataPacket.clearHeaders();
		dataPacket.setOpcode((byte)0x02);
		IntegerHeader connectionValue = (IntegerHeader) commandPacket.findHeader((byte)0xCB);//connection Value
		dataPacket.addIntegerHeader((byte)0xCB, connectionValue.getValue());

		byte[] valueData = obexType.getBytes();
		dataPacket.addValueHeader((byte)0x42, valueData);

		byte[] getData = dataPacket.serialize(0, true);

		if (getData == null || getData.length <= 0) {
			LorriTorLog.logInfo("SamMObexReadThread",
					"exit function Obex_PutType, function getObexPkgStream fails");
			return iRet;
		}

		try {
			logHexDump("SamMObexReadThread", getData);
			iRet = connection.sendData(getData,
					20000);
			if (iRet != 0)
				return iRet;
			iRet = connection.receiveData(responseBuffer,
					20000);
			if (iRet != 0)
				return iRet;
			logHexDump("SamMObexReadThread", responseBuffer.data);
		} catch (QueryException e) {
			e.printStackTrace();
			LorriTorLog
					.logInfo("SamMObexReadThread",
							"exit function Obex_PutType, fail in sending or receiving data");
			return 1;
		}

		if (dataPacket.parseResponse(responseBuffer.data, 0)) {
			LorriTorLog.logInfo("SamMObexReadThread",
					"exit function Obex_PutType, iRet = " + String.valueOf(iRet));
		} else {
			LorriTorLog.logInfo("SamMObexReadThread",
					"received data is incorrect");
			iRet = 1;
		}

		return iRet;		
	}
	
	/**
	 * For content types other than 2, joins any carried-over bytes with the new chunk and sends
	 * every complete begin-to-end record to the callback. Bytes before a begin marker are skipped,
	 * and an incomplete tail is kept in pendingBytes for the next call.
	 */
	private void handleData(byte[] receivedData) {
		if(contentType != 2) {
			int receivedLength = receivedData.length;
			if(pendingBytes != null) {
				int totalLength = receivedLength + pendingBytes.length;
				byte[] tempBytes = new byte[totalLength];
				System.arraycopy(pendingBytes, 0, tempBytes, 0, pendingBytes.length);
				System.arraycopy(receivedData, 0, tempBytes, 
						pendingBytes.length, receivedLength);
				
				pendingBytes = null;
				receivedData = tempBytes;
				receivedLength = totalLength;
			}
			
			String beginValue;
			String endValue;
			// contentType 1 selects calendar markers; every other value except 2 uses card
			// markers.
			if(contentType == 1) {
				beginValue = "BEGIN:VCALENDAR";
				// The end marker includes the newline before it, so it matches only at the start
				// of a line; the search for it starts after the begin marker.
				endValue = "\nEND:VCALENDAR";
			}
			else
			{
				beginValue = "BEGIN:VCARD";
				endValue = "\nEND:VCARD";
			}
			
			int startIndex = 0;
			while(startIndex < receivedLength) {
				int beginIndex = indexOfString(receivedData, receivedLength, beginValue, startIndex);
				int endIndex;
				if(beginIndex == -1) {
					// No further begin marker, so everything from startIndex on, including any
					// bytes after the last record, is carried over.
					savePending(receivedData, startIndex, receivedLength);
					break;
				} else {
					endIndex = indexOfString(receivedData, receivedLength, endValue, 
							beginIndex + beginValue.length());
					if (endIndex == -1) {
						savePending(receivedData, startIndex, receivedLength);
						break;
					}					
				}

				// The record ends right after the end marker. Example: with
				// "BEGIN:VCARD…\nEND:VCARD\r\nBEGIN…" the first record stops before "\r\n", and
				// the next search starts at that "\r\n".
				startIndex = endIndex + endValue.length();
				
				int recordLength = startIndex - beginIndex;
				byte[] sendData = new byte[recordLength];
				System.arraycopy(receivedData, beginIndex, sendData, 0, recordLength);	
				
				callback.onData(sendData);
			}
		} else {
			// SMS data is passed on unchanged, with no record splitting.
			callback.onData(receivedData);
		}		
	}
	
	private int setPhoneMode() {
		// The response filter is installed before any AT command, so every reply in this phase
		// goes through it.
		connection.setDataChecker(new SamMObexResponseFilter(this));
		/* setting phone mode */
		int iRet = 1;
		ResponseBuffer responseBuffer = new ResponseBuffer();
		byte[] cmdData = "AT\r\n".getBytes();

		// AT and ATZ get six tries with a 5 s timeout each; CGMM and CGSN get one 20 s try, and
		// their replies are not inspected.
		iRet = sendWithRetry(cmdData, responseBuffer, 5000, 6);
		if (iRet != 0)
			return iRet;

		cmdData = "ATZ\r\n".getBytes();

		iRet = sendWithRetry(cmdData, responseBuffer, 5000, 6);
		if (iRet != 0)
			return iRet;

		cmdData = "AT+CGMM\r".getBytes();

		iRet = sendWithRetry(cmdData, responseBuffer, 20000, 1);
		if (iRet != 0)
			return iRet;

		cmdData = "AT+CGSN\r".getBytes();

		iRet = sendWithRetry(cmdData, responseBuffer, 20000, 1);
		if (iRet != 0)
			return iRet;

		cmdData = "AT+SYNCML=MOBEXSTART\r\n".getBytes();

		// Polls up to 20 times, 1 s apart, until the reply contains "OK\r\n". A transport error
		// stops polling with that status, and 20 replies without OK leave iRet at 1.
		int i = 20;
		while (i-- > 0)
		{
			iRet = sendWithRetry(cmdData, responseBuffer, 20000, 1);
			if (iRet != 0) {
				break;
			}

			if (new String(responseBuffer.data).indexOf("OK\r\n") != -1)
			{
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			iRet = 1;
		}

		return iRet;
	}
	
	private int readContacts() throws CancelException {
		LorriTorLog.logInfo("SamMObexReadThread", "enter function ReadContact");

		ResponseBuffer responseBuffer = new ResponseBuffer();

		// The count reply gives two big-endian 16-bit values; only the one in bytes 2–3 drives
		// loading.
		byte[] pkgComData = { 1 };

		int iRet = obexGet("m-obex/contacts/count", pkgComData, true, responseBuffer);

		if (iRet == 0) {

			// Example: reply bytes 01 2C 00 05 give phoneCount 300 and simCount 5.
			int phoneCount = ((0x0000FF00 & ((responseBuffer.data[0] << 8) & 0x0000FF00))
					| (0x000000FF & responseBuffer.data[1]));
			int simCount = ((0x0000FF00 & ((responseBuffer.data[2] << 8) & 0x0000FF00))
					| (0x000000FF & responseBuffer.data[3]));

			if (simCount > 0) {

				int iLoopCount = 0;

				byte[] commands = new byte[3];
				commands[0] = (byte) 1;

				receivedAllData = false;
				// Stops once the parser's entity counter reaches simCount, or after page index
				// 65535 has been requested.
				while (VxxParser.entityCount < simCount) {
					if (iLoopCount > 65535)
						break;

					// Command bytes are [1, page high byte, page low byte]; for page 258 this
					// gives [1, 1, 2].
					commands[2] = (byte) (iLoopCount & 0x000000FF);
					commands[1] = (byte) ((iLoopCount & 0x0000FF00) >> 8);
					// The 500 ms pause that follows is skipped once an obexGet has set
					// receivedAllData, and the loop never clears it again.
					iRet = obexGet("m-obex/contacts/load", commands, false, null);

					if (iRet != 0)
						return iRet;

					// give the phone time before the next load request
					if(receivedAllData == false)
					{
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					iLoopCount++;
				}
			}
			LorriTorLog.logInfo("SamMObexReadThread", "exit function ReadContact");
		}

		return iRet;		
	}
	
	private int readCalendar() throws CancelException {
		LorriTorLog.logInfo("SamMObexReadThread","enter function ReadCalendar");
		ResponseBuffer responseBuffer = new ResponseBuffer();

		// Each count is read only when the reply is long enough to hold it; missing counts stay 0.
		byte[] pkgComData = { (byte) 0xFF };

		int iRet = obexGet("m-obex/calendar/count", pkgComData, true, responseBuffer);

		if (iRet == 0) {
			int yearlyCount = 0;
			int monthlyCount = 0;
			int weeklyCount = 0;
			int dailyCount = 0;
			int normalCount = 0;
			int TMemoCount = 0;
			int todoCount = 0;
			// each entry takes four bytes; the count is in the last two
			if (responseBuffer.data.length >= 4) {
				yearlyCount = ((0x0000FF00 & ((responseBuffer.data[2] << 8) & 0x0000FF00))
						| (0x000000FF & responseBuffer.data[3]));
			}
			if (responseBuffer.data.length >= 8) {
				monthlyCount = ((0x0000FF00 & ((responseBuffer.data[6] << 8) & 0x0000FF00))
						| (0x000000FF & responseBuffer.data[7]));
			}
			if (responseBuffer.data.length >= 12) {
				weeklyCount = ((0x0000FF00 & ((responseBuffer.data[10] << 8) & 0x0000FF00))
						| (0x000000FF & responseBuffer.data[11]));
			}
			if (responseBuffer.data.length >= 16) {
				dailyCount = ((0x0000FF00 & ((responseBuffer.data[14] << 8) & 0x0000FF00))
						| (0x000000FF & responseBuffer.data[15]));
			}
			if (responseBuffer.data.length >= 20) {
				normalCount = ((0x0000FF00 & ((responseBuffer.data[18] << 8) & 0x0000FF00))
						| (0x000000FF & responseBuffer.data[19]));
			}
			if (responseBuffer.data.length >= 24) {
				TMemoCount = ((0x0000FF00 & ((responseBuffer.data[22] << 8) & 0x0000FF00))
						| (0x000000FF & responseBuffer.data[23]));
			}
			if (responseBuffer.data.length >= 28) {
				todoCount = ((0x0000FF00 & ((responseBuffer.data[26] << 8) & 0x0000FF00))
						| (0x000000FF & responseBuffer.data[27]));
			}

			// The schedule type is the array index plus one; slot 6 is fixed at 0 and also skipped
			// below.
			int[] pCount = { yearlyCount, monthlyCount, weeklyCount,
					dailyCount, normalCount, 0, TMemoCount, todoCount };

			byte scheduleTypes = 1;
			while (scheduleTypes <= 8) {
				if (6 == scheduleTypes
						|| pCount[(int) scheduleTypes - 1] <= 0) {
					scheduleTypes++;
					continue;
				}
				int iLoopCount = 0;
				byte[] commands = new byte[3];
				commands[0] = scheduleTypes;
				int iLength = 10;
				// Pages hold 10 entries, rounded up: 25 entries give 2 + 1 = 3 pages, and 30 give
				// exactly 3.
				int pageCount = (pCount[(int) scheduleTypes - 1] % iLength == 0)
						? pCount[(int) scheduleTypes - 1] / iLength
						: pCount[(int) scheduleTypes - 1] / iLength + 1;
				// Each load sends [type, page high, page low], and the page index restarts at 0
				// for each type.
				for (int i = 0; i < pageCount; i++) {
					commands[2] = (byte) (iLoopCount & 0x000000FF);
					commands[1] = (byte) ((iLoopCount & 0x0000FF00) >> 8);
					iRet = obexGet("m-obex/calendar/load", commands,
							false, null);

					if (iRet != 0)
						return iRet;

					iLoopCount++;
				}
				scheduleTypes++;
			}
			LorriTorLog.logInfo("SamMObexReadThread", "exit function ReadCalendar");
		}

		return iRet;		
	}
	
	private int readSms() throws CancelException {
		LorriTorLog.logInfo("SamMObexReadThread", "enter function ReadSms");

		ResponseBuffer responseBuffer = new ResponseBuffer();

		byte[] pkgComData = { (byte) 0x81, (byte) 0x08, (byte) 0x02,
				(byte) 0x02, 0x00, (byte) 0x00, 0x00, 0x01 };

		int fileType = 0;
		byte[] sms_beginflag = { (byte) 0x46, (byte) 0x44, (byte) 0x53,
				(byte) 0x41, (byte) 0x4D, (byte) 0x4D, (byte) 0x4F,
				(byte) 0x42, (byte) 0x45, (byte) 0x58, (byte) 0x53,
				(byte) 0x4D, (byte) 0x53, (byte) 0x42, (byte) 0x45,
				(byte) 0x47 };

		byte[] sms_endflag = { (byte) 0x46, (byte) 0x44, (byte) 0x53,
				(byte) 0x41, (byte) 0x4D, (byte) 0x4D, (byte) 0x4F,
				(byte) 0x42, (byte) 0x45, (byte) 0x58, (byte) 0x53,
				(byte) 0x4D, (byte) 0x53, (byte) 0x45, (byte) 0x4E,
				(byte) 0x44 };

		int[] SMSType = { 1, 0, 2, 3 };
		int iRet = 0;

		byte i = 0;
		// Each pass sets pkgComData[7] to 1, 2, 4, then 8, and SMSType[i] supplies the type byte
		// written into the marker frames.
		while (i < SMSType.length) {
			pkgComData[7] = (byte) (0x00000001 << i);
			iRet = obexGet("m-obex/sms/count", pkgComData, true, responseBuffer);

			if (iRet != 0)
				return iRet;
			// The total is a big-endian 32-bit value in reply bytes 20–23.
			long sms_total_count = (0xFF000000L & ((responseBuffer.data[20]) << 24))
					| (0x00FF0000 & ((responseBuffer.data[21]) << 16))
					| (0x0000FF00 & ((responseBuffer.data[22]) << 8))
					| (0x000000FF & (responseBuffer.data[23]));

			if (sms_total_count > 0) {
				// Marker frame of 23 bytes: 0xFD at both ends, the 16-byte flag at 1–16, type +
				// 0x90 at 17 (0x92 for i = 2) and the four count bytes at 18–21.
				byte[] temp = new byte[23];
				temp[22] = (byte) 0xFD;
				temp[0] = (byte) 0xFD;
				temp[17] = (byte) (SMSType[(int) i] + 0x90);
				System.arraycopy(responseBuffer.data, 20, temp, 18, 4);
				System.arraycopy(sms_beginflag, 0, temp, 1, sms_beginflag.length);
				callback.onData(temp);

				// The load passes null for the result, so responseBuffer still holds the count
				// reply, and the end frame below repeats the same count bytes.
				iRet = obexGet("m-obex/sms/load", pkgComData, false, null);

				if (iRet != 0)
					return iRet;

				temp = new byte[23];
				temp[22] = (byte) 0xFD;
				temp[0] = (byte) 0xFD;
				temp[17] = (byte) (SMSType[(int) i] + 0x90);
				System.arraycopy(responseBuffer.data, 20, temp, 18, 4);
				System.arraycopy(sms_endflag, 0, temp, 1, sms_endflag.length);
				callback.onData(temp);
			}
			i++;
		}
		LorriTorLog.logInfo("SamMObexReadThread", "exit function ReadSms");

		return iRet;		
	}

	protected int obexDisconnect(String password) {
		LorriTorLog
				.logInfo("SamMObexReadThread", "enter function Obex_DisConnect");

		// Returns 0 only when both the transport and the reply parse succeed; doTask does not
		// check the result.
		int iRet = 1;

		ResponseBuffer responseBuffer = new ResponseBuffer();

		dataPacket.clearHeaders();
		dataPacket
				.setOpcode((byte)0x81);
		IntegerHeader connectionValue = (IntegerHeader) commandPacket.findHeader((byte)0xCB);// connection
																		// Value
		dataPacket.addIntegerHeader((byte)0xCB, connectionValue.getValue());
		if (password.length() > 0) {

			byte[] valueData = password.getBytes();
			dataPacket.addValueHeader((byte)0x4A, valueData);
		}

		byte[] getData = dataPacket.serialize(
				0, true);

		if (getData == null || getData.length <= 0) {
			return iRet;
		}

		try {
			logHexDump("SamMObexReadThread", getData);
			iRet = connection.sendData(getData,
					20000);
			if (iRet != 0)
				return iRet;
			iRet = connection.receiveData(responseBuffer,
					20000);
			if (iRet != 0)
				return iRet;
			logHexDump("SamMObexReadThread", responseBuffer.data);
		} catch (QueryException e) {
			e.printStackTrace();
			return 1;
		}

		if (dataPacket.parseResponse(responseBuffer.data, 0)) {
			LorriTorLog.logInfo("SamMObexReadThread",
					"exit function Obex_DisConnect, iRet = " + String.valueOf(iRet));
		} else {
			iRet = 1;
		}

		return iRet;
	}
	
	protected void ensureDefaultSmsApp() {
		// Replaces the response filter installed in setPhoneMode, so the OBEX exchanges that
		// follow go through the other checker.
		connection.setDataChecker(new SamMObexLengthFilter(this));
	}
	
	public void logHexDump(String classname, byte[] bytes) {
		if (logEnabled == false)
			return;

		LorriTorLog.logDebug(classname, "Begin");
		// Each row shows 16 bytes as "HH " triples (48 chars), followed by a 16-character text
		// column.
		char[] destr = new char[(16 * 3)];
		char[] asc = new char[16];
		for (int i = 0; i < destr.length; i++)
			destr[i] = ' ';
		for (int i = 0; i < asc.length; i++)
			asc[i] = ' ';

		boolean last16Asc = true;
		for (int i = 0; i < bytes.length; i++) {
			int high4Bit = (bytes[i] >> 4) & 0x0F;
			int low4Bit = bytes[i] & 0x0F;
			int cur16TimeIndex = i % 16;

			if (high4Bit <= 9) {
				destr[cur16TimeIndex * 3] = (char) ('0' + high4Bit);
			} else {
				destr[cur16TimeIndex * 3] = (char) ('A' + (high4Bit - 10));
			}

			if (low4Bit <= 9) {
				destr[cur16TimeIndex * 3 + 1] = (char) ('0' + low4Bit);
			} else {
				destr[cur16TimeIndex * 3 + 1] = (char) ('A' + (low4Bit - 10));
			}

			destr[cur16TimeIndex * 3 + 2] = ' ';

			// The byte is signed, so values from 0x80 up are below 0x1E and are shown as '.'.
			if (bytes[i] >= 0x1E)
				asc[cur16TimeIndex] = (char) bytes[i];
			else
				asc[cur16TimeIndex] = '.';

			if (((i + 1) % 16) == 0) {
				last16Asc = false;
				LorriTorLog.logDebug(classname,
						String.valueOf(destr) + String.valueOf(asc));
				for (int j = 0; j < destr.length; j++)
					destr[j] = ' ';
				for (int j = 0; j < asc.length; j++)
					asc[j] = ' ';
			} else {
				last16Asc = true;
			}
		}

		// Prints the unfinished last row; with empty input it prints one blank row between Begin
		// and End.
		if (last16Asc == true) {
			LorriTorLog.logDebug(classname,
					String.valueOf(destr) + String.valueOf(asc));
		}

		LorriTorLog.logDebug(classname, "End");
	} 

	@Override
	protected void doTask() {
		// errorCode stays 0 unless a step fails or contentType has no matching case.
		errorCode = 0;
		try {

			LorriTorLog.logInfo("SamMObexReadThread", "Enter function DoComm");

			if (state == 0) {
				errorCode = 4;
				throw new CancelException();
			}

			LorriTorLog.logInfo("SamMObexReadThread", "OpenPort");
			
			connectFirstUuid();

			// Runs before ensureDefaultSmsApp swaps filters, so the AT replies are checked by the
			// response filter.
			int iRet = setPhoneMode();

			if (iRet != 0) {
				errorCode = iRet;
				LorriTorLog.logWarn("SamMObexReadThread",
						"Fail in setting phone mode.");
				return;
			}

			LorriTorLog.logInfo("SamMObexReadThread", "SetIsCompleted");

			ensureDefaultSmsApp();

			// Target "MOBEX" with no password; a failure ends the task before any data request.
			iRet = obexConnect("MOBEX", "");

			checkResult(iRet, 1);

			if (iRet != 0) {
				errorCode = iRet;
				LorriTorLog.logWarn("SamMObexReadThread",
						"fail in connecting obex server");
				return;
			}

			if (state == 0) {
				errorCode = 4;
				throw new CancelException();
			}

			iRet = obexPutType("m-obex/connection_packet");

			checkResult(iRet, 1);

			if (iRet != 0) {
				errorCode = iRet;
				LorriTorLog.logWarn("SamMObexReadThread",
						"Fail in setting phone mode");
				return;
			}

			if (state == 0) {
				errorCode = 4;
				throw new CancelException();
			}
			
			// Each reader's return status becomes the task's errorCode, where 0 means success.
			switch (contentType) {
			case 0:
				errorCode = readContacts();
				break;
			case 1:
				errorCode = readCalendar();
				break;
			case 2:
				errorCode = readSms();
				break;
			default:
				LorriTorLog.logInfo("SamMObexReadThread",
						"wrong moudle type");
				break;
			}

			// Sent even when the read failed, but not when an exception left the try block.
			obexDisconnect("");
			LorriTorLog.logInfo("SamMObexReadThread", "Exit function DoComm");
		} catch (UiException e) {
			// Marks the task for another attempt and reports it, using code 103, which differs
			// from the generic failure code 1.
			retryPending = true;
			reportError(1);
			errorCode = 103;
		} catch (CancelException e) {
			LorriTorLog.logDebug("SamMObexReadThread", "Cancel Msg!!!");
			errorCode = 4;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(1);
			errorCode = 1;
		} finally {
			// Runs on every exit path, including the early returns after failed steps and each
			// caught exception.
			closeBluetooth(false);
		}
	}
}
