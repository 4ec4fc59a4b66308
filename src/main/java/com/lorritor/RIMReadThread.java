/*
 * Runs one sync session with a device over a Bluetooth connection: open the port, perform a
 * scripted handshake, locate a named database, stream its records to the callback, then send
 * closing frames. doTask drives these steps in that order and stops at the first nonzero result
 * code, which it keeps in errorCode. Every exchange goes through sendFrame and receiveFrame, which
 * share lastSent so that a timed-out reply triggers a resend. findDatabaseAccess and selectModule
 * fill accessCode, moduleKey and recordCount during initConnection, and readPhoneData needs those
 * values, so initConnection must succeed first.
 */
package com.lorritor;

import com.lorritor.bluetooth.QueryException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.bluetooth.UiException;
import com.lorritor.data.SyncSession;
import com.lorritor.log.LorriTorLog;
import com.lorritor.rim.RIMParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RIMReadThread extends BaseReadThread {

	private final static String TAG = "RIMReadThread";

	/**
	 * Sent after each handled reply; receiveFrame also checks whether a reply starts with this
	 * byte to shift its header offset by one.
	 */
	private final static byte[] ACK_FRAME = new byte[]{ 0x06 };
	private final static byte[] EMPTY_FRAME = new byte[]{};
	private final static byte[] END_FRAME = new byte[]{};

	/**
	 * Set by findDatabaseAccess from the entry named "Database Access" and placed in the read
	 * request built by readPhoneData.
	 */
	private byte accessCode = 0x00;
	private byte[] moduleKey = new byte[]{ 0x00, 0x00 };
	/**
	 * Set by selectModule from the matched entry; bounds the receive loop in readPhoneData and
	 * scales its progress.
	 */
	private int recordCount = 0x00;
	private boolean hexDumpEnabled = true;
	/**
	 * Null until the first send, so receiveFrame makes no resends before then.
	 */
	private byte[] lastSent = null;

	public RIMReadThread(SyncSession session)
	{
		super(session);
	}
	
	/**
	 * Receives a response, resending the last frame up to three times on failure,
	 * and joins multi-part (0x60) frames until the final (0x40) part arrives.
	 */
	private int receiveFrame(ResponseBuffer buffer){
		int def = 1, i, flag, frameLength, total = 0;
		List<byte[]> data = new ArrayList<byte[]>();
		try {
			do {
				int retryCount = 0x00;
				flag = 0x00;
				frameLength = 0x00;
				// Post-increment means a break only once previousCount reaches 3, so a silent
				// device gets three resends and four receive attempts.
				while ((def = connection.receiveData(buffer, 10000)) != 0 && lastSent != null){
					int previousCount = retryCount++;
					if(previousCount >= 3)
						break;
					sendFrame(lastSent);
				}
				if(def == 0){
					LorriTorLog.logInfo(TAG, "\nRecv");
					dumpBytes(TAG, buffer.data);
				} else {
					checkResult(def, 1);
					return def;
				}
				// Replies of eight bytes or fewer skip parsing and are returned unchanged.
				if(buffer.data.length > 0x07){
					// the payload header starts one byte later when the frame begins with an ACK
					int z = 0x03;
					if(buffer.data[0x00] == 0x06)
						z = 0x04;
					if((int)buffer.data[z] == 0x60){
						sendFrame(ACK_FRAME);
						flag = 0x01;
					}
					if((int)buffer.data[z] == 0x60 || (int)buffer.data[z] == 0x40){
						// Big-endian length from bytes z+2 and z+3; for example 0x01, 0x2C gives
						// 300. Byte z+1 is skipped and the payload starts at z+4.
						frameLength = ((int)buffer.data[z + 0x02] << 0x08) & 0xFF00 |((int)buffer.data[z + 0x03] & 0x00FF);
						// A declared length longer than the bytes actually present counts as
						// failure.
						if(frameLength > buffer.data.length - (z + 0x04)){
							checkResult(def = 1, 1);
							return def;
						}
						total += frameLength;
						byte[] any = new byte[frameLength];
						System.arraycopy(buffer.data, z + 0x04, any, 0x00, frameLength);
						data.add(any);
					}
					if((int)buffer.data[z] == 0x40){
						// On the final part, buffer.data becomes all parts joined in arrival
						// order; parts of 5 and 3 bytes give one 8-byte array.
						buffer.data = new byte[total];
						for(i = 0x00, total = 0x00; i < data.size(); i ++){
							byte[] val = data.get(i);
							System.arraycopy(val, 0x00, buffer.data, total, val.length);
							total += val.length;
						}

					}
				}
			} while(flag == 0x01);
		} catch (Exception e) {
			e.printStackTrace();
			checkResult(def = 1, 1);
		}
		return def;
	}
	
	/**
	 * Logs the bytes as a hex dump, sixteen bytes per line.
	 */
	private void dumpBytes(final String tag_, final byte[] data_){
		if(hexDumpEnabled){
		
			LorriTorLog.logDebug(tag_, "Begin");
		
			final int GroupLength = 16;
			char[] hex = new char[GroupLength * 3];
			char[] ascii = new char[GroupLength];
			for(int i = 0; i < hex.length; i ++)
				hex[i] = ' ';
			for(int i = 0; i < ascii.length; i ++)
				ascii[i] = ' ';
			boolean endFlag = false;

			for(int x = 0; x < data_.length; x ++){
				// The mask removes sign extension, so 0xAF gives left 0x0A, printed 'A', and right
				// 0x0F, printed 'F'.
				int left = (byte)(data_[x] >> 0x04) & 0x0F;
				int right = data_[x] & 0x0F;
				int pos = x % GroupLength;
				if(left <= 0x09){
					left += '0';
					hex[pos * 3] = (char)left;
				} else {
					left += 'A' - 0x0A;
					hex[pos * 3] = (char)left;
				}
				if(right <= 0x09){
					right += '0';
					hex[pos * 3 + 0x01] = (char)right;
				} else {
					right += 'A' - 0x0A;
					hex[pos * 3 + 0x01] = (char)right;
				}
				hex[pos * 3 + 0x02] = ' ';
				
				// Bytes from 0x80 up are negative in Java and therefore print as '.'.
				if(data_[x] >= 0x1E){
					ascii[pos] = (char)data_[x];
				} else {
					ascii[pos] = '.';
				}
				
				// endFlag records whether the last byte closed a 16-byte line, so a trailing
				// partial line is printed only once; empty data prints one blank line.
				if((x + 1) % GroupLength == 0){
					LorriTorLog.logDebug(tag_, String.valueOf(hex) + String.valueOf(ascii));
					for(int i = 0; i < hex.length; i ++)
						hex[i] = ' ';
					for(int i = 0; i < ascii.length; i ++)
						ascii[i] = ' ';
					endFlag = true;
				} else {
					endFlag = false;
				}
			}
			
			if(endFlag == false){
				LorriTorLog.logDebug(tag_, String.valueOf(hex) + String.valueOf(ascii));
			}
			
			LorriTorLog.logDebug(tag_, "End");
		
		}
	}
	
	/**
	 * Sends a frame and remembers it so that it can be resent.
	 */
	private int sendFrame(final byte[] data_){
		int def = 1;
		try {
			LorriTorLog.logInfo(TAG, "\nSend");
			dumpBytes(TAG, data_);
			// Recorded before sending, so receiveFrame can resend it even if this send fails.
			lastSent = data_;
			def = connection.sendData(data_, 20000);
			if(def != 0){
				checkResult(def, 1);
			}
		} catch (QueryException e) {
			e.printStackTrace();
			checkResult(def = 1, 1);
		}
		return def;
	}
	
	
	/**
	 * True when the reply has at least 16 bytes and byte 14 or byte 15 is nonzero; initConnection
	 * then returns 105.
	 */
	private boolean hasMoreData(final byte[] data)
	{
		return data.length >= 0x10 && (data[0x0E] != 0x00 || data[0x0F] != 0x00);
	}
	
	
	/**
	 * Each entry is a length byte s, a code byte, then s name bytes, so the next entry starts at
	 * idx + 2 + s. Parsing stops when a name would run past the end. Returns 0 once a name matches
	 * and 1 otherwise.
	 */
	private int findDatabaseAccess(final byte[] data_)
	{
		int def = 0x01;

		// entries are: name length, code, name
		for(int idx = 0, i, k; ; ){
			if(data_.length <= idx)
				break;
			k = idx + 0x01;
			int s = data_[idx] & 0xFF;
			if(data_.length <= (k + s)){
				break;
			}
			i = k + 0x01;
			byte j = data_[k];
			String c = "";
			try {
				c = new String(data_, i, s, "UTF-8");
				if(c.compareTo("Database Access") == 0x00){
					accessCode = j;
					def = 0x00;
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			idx = i + s;
		}

		return def;
	}
	
	/**
	 * Looks up the database entry matching the current content type.
	 */
	private int selectModule(final byte[] data_){
		int name = 0x01, i = 0x06, moduleNameLength;
		String moduleName = "";

		if(contentType == 0){
			moduleName = "Address Book";
		} else if(1 == contentType){
			moduleName = "Calendar";
		} else if(2 == contentType){
			moduleName = "SMS Messages";
		} else if(3 == contentType){
			moduleName = "Browser Bookmarks";
		} else {
			LorriTorLog.logInfo(TAG, "wrong module type: " + String.valueOf(contentType));
			return name;
		}
		while(data_.length >= i + 0x10){
			byte typeKey1 = data_[i + 0x00], typeKey2 = data_[i + 0x01];
			// Low byte first, so 0x2C at i+7 and 0x01 at i+8 give 300 records.
			int entryCount = ((int)data_[i + 0x08] << 0x08) & 0xFF00 | (int)data_[i + 0x07] & 0x00FF;
		
			moduleNameLength = (int)data_[i + 0x0D] & 0xFF;
			if(moduleNameLength > 0 && data_.length >= i + 0x10 + moduleNameLength){
				String s = "";
				try {
					s = new String(data_, i + 0x10, moduleNameLength - 1, "UTF-8");
					if(s.compareTo(moduleName) == 0x00){
						moduleKey[0x00] = typeKey1;
						moduleKey[0x01] = typeKey2;
						recordCount = entryCount;
						RIMParser.setDeviceType(typeKey2, typeKey1);
						name = 0x00;
						break;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			i += 0x02 + moduleNameLength + 0x10;
		}
		return name;
	}
	
	
	/**
	 * Retries connectFirstUuid every two seconds while state is nonzero. The first five failures
	 * are logged and the sixth is rethrown. If state drops to 0, the method throws
	 * CancelException.
	 */
	private void openPort() throws UiException, ATException{
		int i = 0;
		while(state != 0){
			try{
				LorriTorLog.logInfo(TAG, "OpenPort");
				connectFirstUuid();

				LorriTorLog.logInfo(TAG, "succeed in opening port");

				return;
			}catch (Exception e) {
				if(i < 0x05)
					e.printStackTrace();
				else
					throw e;
			}catch (UiException e) {
				if(i < 0x05)
					e.printStackTrace();
				else
					throw e;
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i ++;
		}
		throw new CancelException();
	}
	
	
	private int initConnection() throws UiException, ATException
	{
		int def = 0;
		ResponseBuffer buffer = new ResponseBuffer();
		int i = 0;
		boolean b = true;
		// Waits for a greeting whose fourth byte is 0xC1. On failure it closes the port, waits,
		// and reopens; the sixth failed greeting leaves with b false and the method returns 1.
		while(true){
			if(state == 0)
				throw new CancelException();

			b = true;
			
			// wait for the device greeting, reopening the port on failure
			if(receiveFrame(buffer) != 0 || buffer.data == null || buffer.data.length < 0x04 || buffer.data[0x03] != (byte)0xC1)
				b = false;

			if(b == false){
				LorriTorLog.logInfo(TAG, "close port");
				closeBluetooth(false);

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	
				openPort();
				if(i < 0x05)
					i ++;
				else
					break;
			} else {
				break;
			}
		}

		if(b == false)
			return 1;
		if((def = sendFrame(new byte[] {})) != 0)
			return def;

		if((def = sendFrame(new byte[] {})) != 0)
			return def;
		if((def = receiveFrame(buffer)) != 0)
			return def;

		// Read before the ACK exchange below overwrites buffer; the 105 result is returned only
		// after that exchange.
		b = hasMoreData(buffer.data);
		// Each request and checked reply is followed by an ACK, an empty frame and a receive whose
		// results are not checked.
		sendFrame(ACK_FRAME);

		sendFrame(EMPTY_FRAME);
		receiveFrame(buffer);

		if(b)
			return 105;

		if((def = sendFrame(new byte[] {})) != 0)
			return def;
		if((def = receiveFrame(buffer)) != 0)
			return def;
		// Parsed before the following receive replaces buffer.data.
		if((def = findDatabaseAccess(buffer.data)) != 0x00)
			return def;
		sendFrame(ACK_FRAME);

		sendFrame(EMPTY_FRAME);
		receiveFrame(buffer);
	
		if((def = sendFrame(wrapFrame(new byte[]{}))) != 0)
			return def;
		if((def = receiveFrame(buffer)) != 0)
			return def;
		sendFrame(ACK_FRAME);

		sendFrame(EMPTY_FRAME);
		receiveFrame(buffer);

		if((def = sendFrame(wrapFrame(new byte[]{}))) != 0)
			return def;
		if((def = receiveFrame(buffer)) != 0)
			return def;
		sendFrame(ACK_FRAME);

		sendFrame(EMPTY_FRAME);
		receiveFrame(buffer);

		if((def = sendFrame(wrapFrame(new byte[]{}))) != 0)
			return def;
		if((def = receiveFrame(buffer)) != 0)
			return def;
		sendFrame(ACK_FRAME);

		sendFrame(EMPTY_FRAME);
		receiveFrame(buffer);

		if((def = sendFrame(wrapFrame(new byte[] {}))) != 0)
			return def;
		if((def = receiveFrame(buffer)) != 0)
			return def;
		sendFrame(ACK_FRAME);

		sendFrame(EMPTY_FRAME);
		// Must run before the next receiveFrame, which overwrites the module list held in buffer.
		if((def = selectModule(buffer.data)) != 0x00)
			return def;
		receiveFrame(buffer);

		if((def = sendFrame(wrapFrame(new byte[]{}))) != 0)
			return def;
		def = receiveFrame(buffer);
		return def;
	}

	/**
	 * Requests the selected database and passes each record to the callback.
	 */
	private int readPhoneData()
	{
		int def = 0, i = 0;
		boolean cancelled = false;
		ResponseBuffer buffer = new ResponseBuffer();
		try {
			// Carries accessCode and both moduleKey bytes; wrapFrame overwrites the last two bytes
			// with the CRC.
			if((def = sendFrame(wrapFrame(new byte[]{ 0x40, accessCode, 0x00, 0x03, 0x4F, moduleKey[0], moduleKey[1], 0x00, 0x00 }))) != 0)
				return def;
			// One reply per record. With recordCount 0 the loop is skipped and only the trailing
			// receive runs.
			while(i ++ < recordCount){
				if((def = receiveFrame(buffer)) != 0)
					return def;

				sendFrame(ACK_FRAME);
				// A cancel sends END_FRAME, still performs the trailing receive, then is turned
				// into result 4.
				if(state == 0){
					sendFrame(END_FRAME);
					cancelled = true;
					break;
				}

				sendFrame(EMPTY_FRAME);
				callback.onData(buffer.data);

				// Progress runs from 8 to 70 with integer division; for 10 records, record 5 gives
				// 8 + 31 = 39.
				sendProgress(8 + i * 62 / recordCount);
 			}
			receiveFrame(buffer);
			if(cancelled)
				throw new CancelException();
		} catch (CancelException e) {
			e.printStackTrace();
			def = 4;
		}
		return def;
	}

	/**
	 * Only the two request and reply pairs are checked; the closing ACK exchange cannot change the
	 * result.
	 */
	private int disconnectRim(){
		int def = 0;
		ResponseBuffer buffer = new ResponseBuffer();
		
		if((def = sendFrame(wrapFrame(new byte[]{}))) != 0)
			return def;
		if((def = receiveFrame(buffer)) != 0)
			return def;
		
		if((def = sendFrame(wrapFrame(new byte[]{}))) != 0)
			return def;
		if((def = receiveFrame(buffer)) != 0)
			return def;
			
		sendFrame(ACK_FRAME);

		sendFrame(EMPTY_FRAME);
		receiveFrame(buffer);

		return def;
	}

	/**
	 * Feeds one byte into a CRC-16 using the reflected polynomial 0x8408.
	 */
	int crcUpdate(int accu, byte update_byte) {
		int crc = accu;
		crc = crc ^ (update_byte & 0xFF);
		for (int i = 0; i < 8; i++) {
			if ((crc & 1) == 1) {
				crc = (crc >> 1) ^ 0x8408;
			} else {
				crc = (crc >> 1);
			}
		}
		return crc;
	}

	/**
	 * Starts at 0xAE9E, covers data[0] up to endPos exclusive, then XORs the result with 0x07F0.
	 */
	int computeCrc(byte[] data, int endPos) {
		int startCrc = 0xAE9E;
		int crc = startCrc;
		for (int i = 0; i < endPos; i++) {
			crc = crcUpdate(crc, data[i]);
		}
		crc ^= 0x07F0;
		return crc;
	}

	/**
	 * Installs a FrameMatcher bound to this thread as the connection's data checker; doTask calls
	 * it after openPort and before any receive.
	 */
	protected void ensureDefaultSmsApp()
	{
		connection.setDataChecker(new FrameMatcher(this));
	}

	/**
	 * errorCode stays 1 until the port is open and the thread is not stopped. Each later stage
	 * runs only when the previous one returned 0, and the disconnect result is only logged. A
	 * UiException sets retryPending and 103, a cancel sets 4, and other exceptions set 1. The port
	 * is closed after any of these outcomes.
	 */
	@Override
	protected void doTask()
	{
		LorriTorLog.logDebug(TAG, "enter DoComm");

		errorCode = 1;

		try
		{
			if (state == 0)
			{
				throw new CancelException();
			}

			openPort();

			ensureDefaultSmsApp();

			if (this.isStopped())
			{
				throw new CancelException();
			}
			else
			{
				errorCode = 0;
			}

			LorriTorLog.logInfo(TAG, "begin to initialize rim connection");
			errorCode = initConnection();
			LorriTorLog.logInfo(TAG, "res = " + String.valueOf(errorCode));

			if (errorCode == 0)
			{
				LorriTorLog.logInfo(TAG, "begin to read phone data");
				errorCode = readPhoneData();
				LorriTorLog.logInfo(TAG, "res = " + String.valueOf(errorCode));
			}

			if (errorCode == 0)
			{
				LorriTorLog.logInfo(TAG, "begin to disconnect rim connection");
				LorriTorLog.logInfo(TAG, "res = " + String.valueOf(disconnectRim()));
			}
		}catch(UiException e)
		{
			retryPending = true;
			reportError(1);
			errorCode = 103;
		}catch (CancelException e)
		{
			LorriTorLog.logDebug(TAG, "Cancel Msg!!!");
			errorCode = 4;
		}catch (Exception e) {
			e.printStackTrace();
			reportError(1);
			errorCode = 1;
		}

		LorriTorLog.logDebug(TAG, "Close port");
		closeBluetooth(false);
		LorriTorLog.logInfo(TAG, "ThreadErrorCode = " + String.valueOf(errorCode));

		LorriTorLog.logDebug(TAG, "exit DoComm");
	}

	/**
	 * Writes the CRC into the last two bytes of the body and adds the frame header and trailer.
	 */
	byte[] wrapFrame(byte[] bodyFrame) {
		int crc = computeCrc(bodyFrame, bodyFrame.length - 2);
		bodyFrame[bodyFrame.length - 2] = (byte) (crc & 0xFF);
		bodyFrame[bodyFrame.length - 1] = (byte) ((crc >> 8) & 0xFF);
		byte[] newFrame = new byte[bodyFrame.length + 6];
		newFrame[0] = (byte) 0xD9;
		newFrame[1] = (byte) 0xAE;
		newFrame[2] = (byte) 0xFB;
		System.arraycopy(bodyFrame, 0, newFrame, 3, bodyFrame.length);
		newFrame[newFrame.length - 3] = (byte) 0xBF;
		newFrame[newFrame.length - 2] = (byte) 0xEA;
		newFrame[newFrame.length - 1] = (byte) 0x9D;

		return newFrame;
	}
}
